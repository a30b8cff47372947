/*
 * Pairs a shared third party id with an optional suggested third party id.
 */
package com.drarotro.easycapture.core.model.part;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class SharedThirdPart {
    private String sharedThirdPartID;
    private String suggestedThirdPartID;

    @JsonCreator
    public SharedThirdPart(@JsonProperty("sharedThirdPartID") String sharedThirdPartID,
                           @JsonProperty("suggestedThirdPartID") String suggestedThirdPartID) {
        this.sharedThirdPartID = sharedThirdPartID;
        this.suggestedThirdPartID = suggestedThirdPartID;
    }

    /**
     * Leaves suggestedThirdPartID null; Jackson uses the annotated constructor, which sets both
     * ids.
     */
    public SharedThirdPart(String sharedThirdPartID) {
        this.sharedThirdPartID = sharedThirdPartID;
    }

    public String getSharedThirdPartID() {
        return sharedThirdPartID;
    }

    public void setSharedThirdPartID(String sharedThirdPartID) {
        this.sharedThirdPartID = sharedThirdPartID;
    }

    public String getSuggestedThirdPartID() {
        return suggestedThirdPartID;
    }

    public void setSuggestedThirdPartID(String suggestedThirdPartID) {
        this.suggestedThirdPartID = suggestedThirdPartID;
    }
}
