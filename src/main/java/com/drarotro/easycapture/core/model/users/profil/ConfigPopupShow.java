/*
 * Holds, for one popup named by a PopupID, whether it is hidden; Jackson builds it from the
 * "popupID" and "hide" JSON properties through the annotated constructor, and the setters change
 * it afterwards.
 */
package com.drarotro.easycapture.core.model.users.profil;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class ConfigPopupShow {
    private PopupID popupID;
    private boolean hide;

    @JsonCreator
    public ConfigPopupShow(@JsonProperty("popupID") PopupID popupID, @JsonProperty("hide") boolean hide) {
        this.popupID = popupID;
        this.hide = hide;
    }

    public PopupID getPopupID() {
        return popupID;
    }

    public void setPopupID(PopupID popupID) {
        this.popupID = popupID;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }
}
