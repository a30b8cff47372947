/*
 * Base for users who log in with a hashed password and belong to groups whose rights decide which
 * buyers, pages, actions and document states they can reach. A right listed in a group acts as a
 * restriction: each access check passes as soon as one of the user's groups does not list it, so a
 * user with no groups passes none. getGroups creates the list on first use, and the access checks
 * depend on that. Both changePassword and checkPassword hash through generateSHA1.
 */
package com.drarotro.easycapture.core.model.users;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.easycapture.core.model.bean.DocumentState;
import com.drarotro.easycapture.core.model.users.Rights.ActionRight;
import com.drarotro.easycapture.core.model.users.Rights.BuyerRight;
import com.drarotro.easycapture.core.model.users.Rights.PageRight;
import com.drarotro.easycapture.core.model.users.Rights.Right;
import com.drarotro.easycapture.core.model.users.profil.UserProfil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.jongo.marshall.jackson.oid.MongoId;
import org.jongo.marshall.jackson.oid.MongoObjectId;

/**
 * With EXISTING_PROPERTY, the type field is written as an ordinary property and is read back to
 * pick CaptureUser or DMSUser.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type")
@JsonSubTypes(
	{@JsonSubTypes.Type(value = CaptureUser.class, name = "CaptureUser"), @JsonSubTypes.Type(value = DMSUser.class, name = "DMSUser"),})
abstract public class OBUser
{
	// Passed as both constructor arguments when building the system user.
	public static final String USER_SYSTEM = "CAPTURE_SYSTEM";
	//====================================================================================================================
	//==   Attributes
	//====================================================================================================================

	@MongoObjectId
	@MongoId
	private String id;
	private String login;
	private String password;
	private List<Group> groups;
	private String type;
	private UserProfil profil;

	//====================================================================================================================
	//==   Constructor
	//====================================================================================================================

	@JsonCreator
	public OBUser(@JsonProperty("id") String pId, @JsonProperty("login") String pLogin, @JsonProperty("password") String pPassword,
			@JsonProperty("groups") List<Group> pGroups, @JsonProperty("profil") UserProfil pProfil,
			@JsonProperty("type") String pType)
	{
		id = pId;
		login = pLogin;
		password = pPassword;
		groups = pGroups;
		type = pType;
		profil = pProfil;
	}

	//====================================================================================================================
	//==   Static
	//====================================================================================================================
	public static OBUser getSystemUser()
	{
		// Builds a new CaptureUser on each call; no instance is cached.
		return new CaptureUser(USER_SYSTEM, USER_SYSTEM);
	}

	//====================================================================================================================
	//==   Methods
	//====================================================================================================================

	public String getType()
	{
		return type;
	}

	// Example: if group A lists buyer B1 and group B lists nothing, the result for B1 is true
	// because B does not restrict it; if both list B1, it is false.
	public boolean canAccessBuyer(String pBuyerID)
	{
		return getGroups().stream().anyMatch(g -> !g.containBuyerRight(pBuyerID));
	}

	// Candidates come only from the first group, since a buyer forbidden by every group must
	// appear there; each is kept when isForbiddenBuyer finds it in all groups. Returns identifiers
	// in the first group's order, or an empty list when there are no groups.
	public List<String> getForbiddenBuyerIDs()
	{
		if (getGroups() != null && !getGroups().isEmpty())
		{
			Group firstGroup = getGroups().get(0);
			return firstGroup.getBuyerRights().stream().filter(this::isForbiddenBuyer).map(Right::getIdentifier)
					.collect(Collectors.toList());
		}
		return Collections.emptyList();
	}

	private boolean isForbiddenBuyer(BuyerRight buyerRight)
	{
		return groups != null && !groups.isEmpty() && getGroups().stream()
				.allMatch(group -> group.containBuyerRight(buyerRight.getIdentifier()));
	}

	public void addGroup(Group pGroup)
	{
		if (groups == null)
		{
			groups = new ArrayList<>();
		}
		groups.add(pGroup);
	}

	//====================================================================================================================
	//==   Getters
	//====================================================================================================================

	public String getId()
	{
		return id;
	}

	public void setId(String pId)
	{
		id = pId;
	}

	public String getLogin()
	{
		return login;
	}

	public void setLogin(String pLogin)
	{
		this.login = pLogin;
	}

	// Gives the same set as getForbiddenBuyerIDs, but as rights. It first builds the union of all
	// groups' buyer rights, deduplicated by identifier in first-seen order, then drops each one
	// that some group lacks. Example: A lists X and Y and B lists Y; the union is X, Y, and X is
	// missing from B, so the result is [Y].
	@JsonIgnore
	public List<BuyerRight> getNotAccessibleBuyerRights()
	{
		List<BuyerRight> buyers = new ArrayList<>();
		for (Group group : getGroups())
		{
			for (BuyerRight buyerR : group.getBuyerRights())
			{
				if (buyers.stream().filter(e -> e.getIdentifier().equals(buyerR.getIdentifier())).count() == 0)
				{
					buyers.add(buyerR);
				}
			}
		}

		List<BuyerRight> toRemove = new ArrayList<>();
		for (BuyerRight buyerR : buyers)
		{
			for (Group group : getGroups())
			{
				if (group.getBuyerRights().stream().filter(e -> e.getIdentifier().equals(buyerR.getIdentifier())).count() == 0)
				{
					toRemove.add(buyerR);
					// One missing group is enough; the break keeps the same right from being added
					// to toRemove twice.
					break;
				}
			}
		}

		buyers.removeAll(toRemove);
		return buyers;
	}

	@JsonIgnore
	public boolean canAccessPage(PageRight.PAGE_RIGHT pPage)
	{
		return getGroups().stream().anyMatch(g -> !g.containPageRight(pPage));
	}

	@JsonIgnore
	public boolean canMakeAction(ActionRight.ACTION_RIGHT pAction)
	{
		return getGroups().stream().anyMatch(g -> !g.containActionRight(pAction));
	}

	// Maps a state to the page right it needs: WORKFLOW_DONE needs VIDEOCODAGE and
	// VIDEOCODAGE_DONE needs ACCOUNTS_ENTRY. Every other state is refused, and a null state throws
	// in the switch.
	@JsonIgnore
	public boolean canAccessState(DocumentState pState)
	{
		switch (pState)
		{
			case WORKFLOW_DONE:
				return canAccessPage(PageRight.PAGE_RIGHT.VIDEOCODAGE);
			case VIDEOCODAGE_DONE:
				return canAccessPage(PageRight.PAGE_RIGHT.ACCOUNTS_ENTRY);
			default:
				return false;
		}
	}

	//====================================================================================================================
	//==   Password methods
	//====================================================================================================================
	public boolean checkPassword(String pPassword)
	{
		// Hashes the candidate the same way changePassword stores it and compares the strings;
		// throws if no password is stored, which hasPassword can check first.
		String cryptedPass = OBUser.generateSHA1(pPassword);
		return password.equals(cryptedPass);
	}

	public static String generateSHA1(String pPassword)
	{
		// Appends a fixed suffix before hashing, so a stored hash matches only input hashed
		// through this method.
		return DataUtil.generateSHA1String(pPassword + "SALT_PLACEHOLDER");
	}

	public void changePassword(String pPassword)
	{
		password = generateSHA1(pPassword);
	}

	// Stores the value as given, without hashing, unlike changePassword; checkPassword expects the
	// stored value to be a hash from generateSHA1.
	public void setPassword(String password)
	{
		this.password = password;
	}

	public String getPassword()
	{
		return password;
	}

	public boolean hasPassword()
	{
		return password != null;
	}

	// Removes only the first group with a matching id. It reads the field directly rather than
	// through getGroups, so groups must already be set, and each group checked before the match
	// needs a non-null id.
	public boolean removeGroupById(String groupID)
	{
		for (int i = 0; i < groups.size(); i++)
		{
			if (groups.get(i).getId().equals(groupID))
			{
				groups.remove(i);
				return true;
			}
		}
		return false;
	}

	//====================================================================================================================
	//==   getter setter
	//====================================================================================================================

	public List<Group> getGroups()
	{
		if (groups == null)
		{
			groups = new ArrayList<>();
		}
		return groups;
	}

	public void setGroups(List<Group> pGroups)
	{
		groups = pGroups;
	}

	// Compares id, login, password and groups field by field, with null equal to null; type and
	// profil are ignored. Groups compare through List.equals, and Group does not override equals,
	// so both lists must hold the same Group objects in the same order.
	public boolean isSameUser(OBUser pUser)
	{
		if (this == pUser)
		{
			return true;
		}
		if (pUser == null)
		{
			return false;
		}

		if (id != null ? !id.equals(pUser.id) : pUser.id != null)
		{
			return false;
		}
		if (login != null ? !login.equals(pUser.login) : pUser.login != null)
		{
			return false;
		}
		if (password != null ? !password.equals(pUser.password) : pUser.password != null)
		{
			return false;
		}
		return groups != null ? groups.equals(pUser.groups) : pUser.groups == null;
	}

	public UserProfil getProfil()
	{
		return profil;
	}

	public void setProfil(UserProfil profil)
	{
		this.profil = profil;
	}
}
