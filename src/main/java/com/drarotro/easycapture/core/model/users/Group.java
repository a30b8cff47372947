/*
 * Models a user group: a name, a system flag and three lists of page, buyer and action rights,
 * with the id stored as a MongoDB ObjectId through Jongo. The annotated constructor builds it from
 * JSON, and the two-argument constructor creates a new group with empty lists. The contain methods
 * scan one list for an entry whose identifier string matches the argument. The add overloads
 * append through the getters, and only the buyer getter creates its list on demand.
 */
package com.drarotro.easycapture.core.model.users;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.model.users.Rights.ActionRight;
import com.drarotro.easycapture.core.model.users.Rights.BuyerRight;
import com.drarotro.easycapture.core.model.users.Rights.PageRight;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jongo.marshall.jackson.oid.MongoId;
import org.jongo.marshall.jackson.oid.MongoObjectId;

public class Group
{
	/**
	 * Held as a String in Java but marshalled as a Mongo ObjectId. The two-argument constructor
	 * leaves it null.
	 */
	@MongoObjectId
	@MongoId
	private String id;
	private String name;
	private boolean system;

	private List<PageRight> pageRights;
	private List<BuyerRight> buyerRights;
	private List<ActionRight> actionRights;

	/**
	 * Maps capitalized JSON property names and keeps each list exactly as passed, including null,
	 * so a missing array stays null here.
	 */
	@JsonCreator
	public Group(@JsonProperty("Id") String id, @JsonProperty("Name") String name,
			@JsonProperty("System") boolean system,
			@JsonProperty("PageRights") List<PageRight> pageRights,
			@JsonProperty("BuyerRights") List<BuyerRight> buyerRights,
			@JsonProperty("ActionRights") List<ActionRight> actionRights)
	{
		this.id = id;
		this.name = name;
		this.system = system;
		this.pageRights = pageRights;
		this.buyerRights = buyerRights;
		this.actionRights = actionRights;
	}

	/**
	 * No id is set, and all three lists start empty and mutable, so each add overload works
	 * immediately.
	 */
	public Group(String name, boolean system)
	{
		this.name = name;
		this.system = system;
		pageRights = new ArrayList<>();
		buyerRights = new ArrayList<>();
		actionRights = new ArrayList<>();
	}

	//====================================================================================================================
	//==   Check
	//====================================================================================================================
	public boolean containBuyerRight(String pID)
	{
		// A null list counts as holding no rights, so the method returns false instead of
		// throwing.
		if (buyerRights != null)
		{
			return buyerRights.stream().anyMatch(x -> x.getIdentifier().equals(pID));
		}
		return false;
	}

	public boolean containPageRight(PageRight.PAGE_RIGHT pID)
	{
		if (pageRights != null)
		{
			// The enum argument is compared by constant name, so constant X matches a stored
			// identifier "X". A null argument throws when name() is called.
			return pageRights.stream().anyMatch(x -> x.getIdentifier().equals(pID.name()));
		}
		return false;
	}

	public boolean containActionRight(ActionRight.ACTION_RIGHT pID)
	{
		if (actionRights != null)
		{
			return actionRights.stream().anyMatch(x -> x.getIdentifier().equals(pID.name()));
		}
		return false;
	}

	//====================================================================================================================
	//==   Getter Setter
	//====================================================================================================================

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public boolean isSystem()
	{
		return system;
	}

	public void getSystem(boolean system)
	{
		this.system = system;
	}

	public void setSystem(boolean system)
	{
		this.system = system;
	}

	public List<PageRight> getPageRights()
	{
		return pageRights;
	}

	public void setPageRights(List<PageRight> pageRights)
	{
		this.pageRights = pageRights;
	}

	public boolean add(PageRight pageRight)
	{
		return getPageRights().add(pageRight);
	}

	public boolean add(ActionRight actionRight)
	{
		return getActionRights().add(actionRight);
	}

	public List<BuyerRight> getBuyerRights()
	{
		// The created list is stored in the field, so later calls and add(BuyerRight) share it and
		// it never returns null.
		if (buyerRights == null)
		{
			buyerRights = new ArrayList<>();
		}
		return buyerRights;
	}

	public void setBuyerRights(List<BuyerRight> buyerRights)
	{
		this.buyerRights = buyerRights;
	}


	public boolean add(BuyerRight buyerRights)
	{
		return getBuyerRights().add(buyerRights);
	}

	public List<ActionRight> getActionRights()
	{
		return actionRights;
	}

	public void setActionRights(List<ActionRight> actionRights)
	{
		this.actionRights = actionRights;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (o == null || getClass() != o.getClass())
		{
			return false;
		}
		Group group = (Group) o;
		// List equality also depends on order. A group whose buyer list is null is not equal to
		// one with an empty list until getBuyerRights runs and fills it in.
		return system == group.system && Objects.equals(id, group.id) && Objects.equals(name, group.name)
				&& Objects.equals(pageRights, group.pageRights) && Objects.equals(buyerRights, group.buyerRights)
				&& Objects.equals(actionRights, group.actionRights);
	}

	@Override
	public int hashCode()
	{
		// Uses the same six fields as equals, so equal groups hash alike.
		return Objects.hash(id, name, system, pageRights, buyerRights, actionRights);
	}
}
