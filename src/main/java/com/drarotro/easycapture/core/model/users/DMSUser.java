/*
 * Defines a user that carries an identifier, full name and email from a document management
 * system, plus a display choice, on top of the OBUser base typed as "DMSUser". The convenience
 * constructors all start with an empty group list, no profile and the CAPTURE display. The
 * password can be stored encrypted through an OBCrypto and read back decrypted through one.
 */
package com.drarotro.easycapture.core.model.users;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.common.tools.crypto.OBCrypto;
import com.drarotro.easycapture.core.model.users.profil.UserProfil;

import java.util.ArrayList;
import java.util.List;

public class DMSUser extends OBUser {


    private USER_DISPLAY userDisplay;

    /**
     * This is separate from the base id: the convenience constructors put their idUser argument
     * here while the base id stays null.
     */
    private String idDMSUser;

    private String fullName;

    private String email;

    @JsonCreator
    public DMSUser(@JsonProperty("id")String id,
                   @JsonProperty("login")String login,
                   @JsonProperty("password")String password,
                   @JsonProperty("groups")List<Group> groups,
                   @JsonProperty("userDisplay")USER_DISPLAY userDisplay,
                   @JsonProperty("idDMSUser") String idDMSUser,
                   @JsonProperty("fullName")String fullName,
                   @JsonProperty("email") String email,
                   @JsonProperty("profil")UserProfil profil){

        super(id, login, password, groups, profil, "DMSUser");
        this.userDisplay = userDisplay;
        this.idDMSUser = idDMSUser;
        this.fullName  = fullName;
        this.email = email;


    }


    public DMSUser(String login,String password) {
        this(null, login,password,new ArrayList<>(), USER_DISPLAY.CAPTURE,null,null,null,null);
    }

    public DMSUser(String idUser,String login,String password) {
        this(null, login,password,new ArrayList<>(), USER_DISPLAY.CAPTURE,idUser,null,null,null);
    }

    public DMSUser(String idUser,String login,String password,String fullName, String pEmail) {
        this(null, login, password, new ArrayList<>(), USER_DISPLAY.CAPTURE, idUser, fullName, pEmail,null);
    }

    /**
     * Builds a user with no password; every field except the login, display and empty group list
     * is null.
     */
    public DMSUser(String login) {
        this(null, login,null, new ArrayList<>(), USER_DISPLAY.CAPTURE,null,null,null,null);
    }

    public USER_DISPLAY getUserDisplay() {
        return userDisplay;
    }

    public void setUserDisplay(USER_DISPLAY userDisplay) {
        this.userDisplay = userDisplay;
    }

    public void cryptPassword(OBCrypto obCrypto,String pPassword){

        // Replaces the stored password with the encrypted form of the argument. unCryptPassword
        // gives back the plain text only when it decrypts with an OBCrypto able to reverse this
        // encryption.
        this.setPassword(obCrypto.encrypt(pPassword));
    }

    public String unCryptPassword(OBCrypto obCrypto){

        return obCrypto.decrypt(this.getPassword());
    }

    public String getIdDMSUser() {
        return idDMSUser;
    }

    public void setIdDMSUser(String idDMSUser) {
        this.idDMSUser = idDMSUser;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }


}
