package com.drarotro.common.request;

import com.drarotro.easycapture.core.model.users.OBUser;

/**
 * Who sends a request: the user and the console (client) it comes from.
 */
public class OBRequestInfo {

    private final OBUser user;
    private final String consoleID;

    public OBRequestInfo(OBUser user, String consoleID) {
        this.user = user;
        this.consoleID = consoleID;
    }

    public OBUser getUser() {
        return user;
    }

    public String getConsoleID() {
        return consoleID;
    }
}
