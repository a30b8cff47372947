/*
 * Holds a user's profile settings as two lists: popup show/hide entries and display choices.
 * Jackson builds it through the annotated constructor from the "warningDisplayList" and
 * "userDisplayChoiceList" properties. The constructor, getters and setters store and return the
 * lists as given, without copying, so changes made to a list obtained from a getter show in the
 * profile.
 */
package com.drarotro.easycapture.core.model.users.profil;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class UserProfil {

    private List<ConfigPopupShow> warningDisplayList;
    /**
     * Typed as the interface, so one list can mix choices whose values have different types.
     */
    private List<IUserDisplayChoice> userDisplayChoiceList;

    @JsonCreator
    public UserProfil(@JsonProperty("warningDisplayList") List<ConfigPopupShow> warningDisplayList,
            @JsonProperty("userDisplayChoiceList") List<IUserDisplayChoice> userDisplayChoiceList) {
        this.warningDisplayList = warningDisplayList;
        this.userDisplayChoiceList = userDisplayChoiceList;
    }

    public List<ConfigPopupShow> getWarningDisplayList() {
        return warningDisplayList;
    }

    public void setWarningDisplayList(List<ConfigPopupShow> warningDisplayList) {
        this.warningDisplayList = warningDisplayList;
    }

    public List<IUserDisplayChoice> getUserDisplayChoiceList() {
        return userDisplayChoiceList;
    }

    public void setUserDisplayChoiceList(List<IUserDisplayChoice> userDisplayChoiceList) {
        this.userDisplayChoiceList = userDisplayChoiceList;
    }

}
