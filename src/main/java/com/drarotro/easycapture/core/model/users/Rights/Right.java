/*
 * Base type for the rights a group holds, each naming its target by an identifier. Jackson writes
 * a "type" property holding PageRight, BuyerRight or ActionRight and uses it on reading to rebuild
 * the matching subclass.
 */
package com.drarotro.easycapture.core.model.users.Rights;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Objects;

/**
 * A right given to a group of users, named by its identifier (a page, a buyer id, an action).
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
		@JsonSubTypes.Type(value = PageRight.class, name = "PageRight"),
		@JsonSubTypes.Type(value = BuyerRight.class, name = "BuyerRight"),
		@JsonSubTypes.Type(value = ActionRight.class, name = "ActionRight")
})
public abstract class Right
{
	@JsonProperty("Identifier")
	private String identifier;

	public Right(String identifier)
	{
		this.identifier = identifier;
	}

	@JsonProperty("Identifier")
	public String getIdentifier()
	{
		return identifier;
	}

	@Override
	public boolean equals(Object o)
	{
		// Two rights are equal only when they share both the concrete class and the identifier, so
		// a PageRight and a BuyerRight with the same identifier differ; hashCode includes the
		// class to stay consistent with this.
		return o != null && getClass() == o.getClass() && Objects.equals(identifier, ((Right) o).identifier);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(getClass(), identifier);
	}
}
