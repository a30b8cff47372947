/*
 * Models a login account stored in Mongo through Jongo, with a password hash, a user type, a
 * system flag and a list of groups. Buyer, page and action checks ask each group whether it holds
 * a matching right, and the user passes when at least one group lacks it, so a right held by every
 * group blocks access. getGroups creates the list on first use, which lets those checks run when
 * no groups were set. changePassword stores the hash and checkPassword compares against it.
 */
package com.drarotro.easycapture.core.model.users;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.easycapture.core.model.bean.DocumentState;
import com.drarotro.easycapture.core.model.users.Rights.ActionRight;
import com.drarotro.easycapture.core.model.users.Rights.BuyerRight;
import com.drarotro.easycapture.core.model.users.Rights.PageRight;
import com.drarotro.easycapture.core.model.users.Rights.Right;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.jongo.marshall.jackson.oid.MongoId;
import org.jongo.marshall.jackson.oid.MongoObjectId;

public class User {
    public static final String USER_SYSTEM = "CAPTURE_SYSTEM";

    public static enum USER_TYPE {
        DMS, CAPTURE;
    }

    @MongoObjectId
    @MongoId
    private String id;

    private String        login;
    private String        password;
    private USER_TYPE     userType;
    private boolean       system;
    private List<Group>   groups;

    /**
     * Jackson passes the stored password as it is, with no hashing, under capitalized keys.
     */
    @JsonCreator
    public User(@JsonProperty("Id") String id, @JsonProperty("Login") String login, @JsonProperty("Password") String password, @JsonProperty("UserType") USER_TYPE userType, @JsonProperty("System") boolean system, @JsonProperty("Groups") List<Group> groups) {
        this.id = id;
        this.login = login;
        this.password = password;
        this.userType = userType;
        this.system = system;
        this.groups = groups;
    }

    /**
     * The password goes through changePassword, so it is stored as a hash.
     */
    public User(String login, String password, USER_TYPE userType, boolean system, List<Group> groups) {
        this.login = login;
        changePassword(password);
        this.userType = userType;
        this.system = system;
        this.groups = groups;
    }

    public User(String login, String password, USER_TYPE userType, boolean system) {
        this.login = login;
        changePassword(password);
        this.userType = userType;
        this.system = system;
        groups = new ArrayList<>();
    }

    /**
     * No password is set, so hasPassword is false and checkPassword cannot be used on this user.
     */
    public User(String login, USER_TYPE userType) {
        this.login = login;
        this.userType = userType;
        this.system = false;
        groups = new ArrayList<>();
    }

    /**
     * The password is stored exactly as given, unlike the hashing constructors, so checkPassword
     * matches only if the caller passed an already hashed value.
     */
    public User(String login, String password) {
        this.login = login;
        this.password = password;
        this.system = false;
        groups = new ArrayList<>();
    }

    /**
     * True when any group lacks the right. For example, groups holding {B1} and {} give true for
     * B1, while a user with no groups gets false because anyMatch on an empty stream is false.
     */
    public boolean canAccessBuyer(String pBuyerID) {
        return getGroups().stream().anyMatch(g -> !g.containBuyerRight(pBuyerID));
    }

    /**
     * Only the first group's rights are candidates, since a forbidden right must be in every
     * group. With groups {B1,B2} and {B2}, the result is [B2].
     */
    public List<String> getForbiddenBuyerIDs() {
        if (getGroups() == null || getGroups().isEmpty()) {
            return Collections.emptyList();
        } else {
            Group firstGroup = getGroups().get(0);
            return firstGroup.getBuyerRights().stream().filter(this::isForbiddenBuyer).map(Right::getIdentifier).collect(Collectors.toList());
        }
    }

    /**
     * Null or empty groups give false; otherwise every group must hold a right with this
     * identifier.
     */
    private boolean isForbiddenBuyer(BuyerRight buyerRight) {
        return groups!= null && !groups.isEmpty() &&
                getGroups().stream().allMatch(group -> group.containBuyerRight(buyerRight.getIdentifier()));
    }

    public void addGroup(Group group) {
        if (groups == null) {
            groups = new ArrayList<>();
        }
        groups.add(group);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    @JsonIgnore
    public List<BuyerRight> getNotAccessibleBuyerRights() {
        // The first pass keeps one right per identifier, the first one met across the groups, so
        // duplicates are dropped.
        List<BuyerRight> buyers = new ArrayList<>();
        for (Group group : getGroups()) {
            for (BuyerRight buyerR : group.getBuyerRights()) {
                if (buyers.stream().filter(e -> e.getIdentifier().equals(buyerR.getIdentifier())).count() == 0) {
                    buyers.add(buyerR);
                }
            }
        }
        // The second pass marks each right that is missing from some group, so what remains is
        // held by every group. With {B1,B2} and {B2}, only B2 stays. Removal waits until after the
        // loop so buyers is not changed while it is iterated.
        List<BuyerRight> toRemove = new ArrayList<>();
        for (BuyerRight buyerR : buyers) {
            for (Group group : getGroups()) {
                if (group.getBuyerRights().stream().filter(e -> e.getIdentifier().equals(buyerR.getIdentifier())).count() == 0) {
                    toRemove.add(buyerR);
                    break;
                }
            }
        }
        buyers.removeAll(toRemove);
        return buyers;
    }

    @JsonIgnore
    public boolean canAccessPage(PageRight.PAGE_RIGHT pPage) {
        return getGroups().stream().anyMatch(g -> !g.containPageRight(pPage));
    }

    @JsonIgnore
    public boolean canMakeAction(ActionRight.ACTION_RIGHT pAction) {
        return getGroups().stream().anyMatch(g -> !g.containActionRight(pAction));
    }

    @JsonIgnore
    public boolean canAccessState(DocumentState pState) {
        // Every state except VIDEOCODAGE_DONE is open; that state needs page access to
        // ACCOUNTS_ENTRY. pState must not be null.
        return !pState.equals(DocumentState.VIDEOCODAGE_DONE) || canAccessPage(PageRight.PAGE_RIGHT.ACCOUNTS_ENTRY);
    }

    /**
     * The candidate is hashed the same way as stored passwords and then compared, so the stored
     * password must be non-null and already hashed.
     */
    public boolean checkPassword(String pPassword) {
        String cryptedPass = generateSHA1(pPassword);
        return this.password.equals(cryptedPass);
    }

    public static String generateSHA1(String pPassword) {
        // A fixed suffix is appended before hashing, so changing it would make every stored hash
        // stop matching.
        return DataUtil.generateSHA1String(pPassword + "C4ptUr3S4!T");
    }

    public void changePassword(String password) {
        this.password = generateSHA1(password);
    }

    /**
     * Stores the value without hashing; a plain password should go through changePassword.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public boolean hasPassword() {
        return password != null;
    }

    /**
     * Reads the field rather than getGroups, so groups must already be set. Only the first group
     * with this id is removed, and returning at once keeps the index valid.
     */
    public boolean removeGroupById(String groupID) {
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).getId().equals(groupID)) {
                groups.remove(i);
                return true;
            }
        }
        return false;
    }

    public USER_TYPE getUserType() {
        return userType;
    }

    public void setUserType(USER_TYPE userType) {
        this.userType = userType;
    }

    public boolean isSystem() {
        return system;
    }

    public void setSystem(boolean system) {
        this.system = system;
    }

    /**
     * A null list is replaced by an empty one and kept, so callers can add to the returned list.
     */
    public List<Group> getGroups() {
        if (groups == null) {
            groups = new ArrayList<>();
        }
        return groups;
    }

    public void setGroups(List<Group> groups) {
        this.groups = groups;
    }

    /**
     * Compares every field, including the stored hash. Groups use List.equals, so order matters
     * and a null list differs from an empty one.
     */
    public boolean isSameUser(User pUser) {
        if (this == pUser) return true;
        if (pUser == null) return false;

        if (system != pUser.system) return false;
        if (id != null ? !id.equals(pUser.id) : pUser.id != null) return false;
        if (login != null ? !login.equals(pUser.login) : pUser.login != null) return false;
        if (password != null ? !password.equals(pUser.password) : pUser.password != null) return false;
        if (userType != pUser.userType) return false;
        return groups != null ? groups.equals(pUser.groups) : pUser.groups == null;
    }

}
