/*
 * Defines the capture-side user: an OBUser with the type "CaptureUser" that carries a flag marking
 * it as a system user.
 */
package com.drarotro.easycapture.core.model.users;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.model.users.profil.UserProfil;

import java.util.ArrayList;
import java.util.List;

public class CaptureUser extends OBUser{
    /**
     * Every constructor passes this to the base class as the user type.
     */
    public final static String TYPE = "CaptureUser";

    /**
     * The system capture user
     */
    private boolean system;

    @JsonCreator
    public CaptureUser(@JsonProperty("id")String id,
                       @JsonProperty("login")String login,
                       @JsonProperty("password")String password,
                       @JsonProperty("system")boolean system,
                       @JsonProperty("groups")List<Group> groups,
	                   @JsonProperty("profil")UserProfil profil) {
        super(id, login, password, groups, profil, TYPE);
        this.system = system;
    }
    public CaptureUser(String login, String password, boolean system) {
        this(null, login, password, system ,new ArrayList<Group>(), null);
        // Unlike the two-argument constructor, this one also runs the password through
        // changePassword after the base constructor has received it.
        changePassword(password);
    }

    public CaptureUser(String login, String password) {
        this(null, login, password, false,new ArrayList<Group>(), null);
    }

    public boolean isSystem() {
        return system;
    }

    public void setSystem(boolean system) {
        this.system = system;
    }
}
