/*
 * Holds one mapping entry read from JSON: a document type string paired with the list of OMField
 * links that apply to it, with a getter and setter for each value.
 */
package com.drarotro.easycapture.core.accounting.template.export.sage.mapping;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class OMDocumentMapping {

    private String documentType;

    private List<OMField> omFields;

    /**
     * Jackson builds instances through this constructor from the JSON keys documentType and
     * omFields; a key that is absent arrives as null, and nothing here checks for it.
     */
    @JsonCreator
    public OMDocumentMapping(@JsonProperty("documentType")  String documentType,
                             @JsonProperty("omFields") List<OMField> omFields) {
        this.documentType = documentType;
        this.omFields = omFields;
    }

    public String getDocumentType() {
        return documentType;
    }

    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    public List<OMField> getOmFields() {
        return omFields;
    }

    public void setOmFields(List<OMField> omFields) {
        this.omFields = omFields;
    }
}
