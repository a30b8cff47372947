/*
 * Records one step in a document's state history: who made the change, the state reached, its date
 * and the time elapsed. It is bound to JSON by property name and has no setters, and only the
 * state and its date are read back.
 */
package com.drarotro.easycapture.core.model.bean;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

/**
 * A state reached by a document: who made it reach it, when, and how long after the previous state.
 */
public class DocStateStatus {

    private String userID;
    private String userName;
    private DocumentState state;
    private Date stateDate;
    /**
     * Named as milliseconds since the previous state. When JSON omits it the value is 0, which is
     * Jackson's default for a missing primitive creator parameter.
     */
    private long msSincePreviousState;

    @JsonCreator
    public DocStateStatus(@JsonProperty("userID") String userID,
                          @JsonProperty("userName") String userName,
                          @JsonProperty("state") DocumentState state,
                          @JsonProperty("stateDate") Date stateDate,
                          @JsonProperty("msSincePreviousState") long msSincePreviousState) {
        this.userID = userID;
        this.userName = userName;
        this.state = state;
        this.stateDate = stateDate;
        this.msSincePreviousState = msSincePreviousState;
    }

    public DocumentState getState() {
        return state;
    }

    public Date getStateDate() {
        return stateDate;
    }
}
