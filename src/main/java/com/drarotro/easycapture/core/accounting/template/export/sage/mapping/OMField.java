/*
 * Pairs an indexID with an omFieldID, both plain strings, so that an OMDocumentMapping can list
 * which index entry goes with which omFieldID.
 */
package com.drarotro.easycapture.core.accounting.template.export.sage.mapping;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class OMField {

    private String indexID;

    private String omFieldID;

    /**
     * Jackson calls this constructor with the indexID and omFieldID JSON values; neither is
     * checked, so either may be null.
     */
    @JsonCreator
    public OMField(@JsonProperty("indexID") String indexID, @JsonProperty("omFieldID") String omFieldID) {
        this.indexID = indexID;
        this.omFieldID = omFieldID;
    }

    public String getIndexID() {
        return indexID;
    }

    public void setIndexID(String indexID) {
        this.indexID = indexID;
    }

    public String getOmFieldID() {
        return omFieldID;
    }

    public void setOmFieldID(String omFieldID) {
        this.omFieldID = omFieldID;
    }
}
