/*
 * Carries four string identifiers for a parent template, a buyer, a template and a document type.
 * It is a mutable bean: Jackson builds it through the annotated constructor, and the setters can
 * change any value afterwards.
 */
package com.drarotro.easycapture.core.model.bean;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * There is no no-argument constructor, so Jackson can build this class only through the creator
 * below.
 */
public class SuggestedIndexTemplate {

    /* TEMPLATE */
    private String templateParentID;
    private String buyerID;
    private String templateID;
    /* DOCUMENT TYPES */
    private String docTypeID;

    /**
     * No argument is checked or given a default, so any of them may be null. The JSON property
     * names must match these annotations exactly for Jackson to bind them.
     */
    @JsonCreator
    public SuggestedIndexTemplate(@JsonProperty("templateParentID") String templateParentID,
                             @JsonProperty("buyerID") String buyerID,
                             @JsonProperty("templateID") String templateID,
                             @JsonProperty("docTypeID") String docTypeID
    ){
        this.templateParentID = templateParentID;
        this.buyerID = buyerID;
        this.templateID = templateID;
        this.docTypeID = docTypeID;
    }

    public String getTemplateParentID() {
        return templateParentID;
    }

    public void setTemplateParentID(String templateParentID) {
        this.templateParentID = templateParentID;
    }

    public String getBuyerID() {
        return buyerID;
    }

    public void setBuyerID(String buyerID) {
        this.buyerID = buyerID;
    }

    public String getTemplateID() {
        return templateID;
    }

    public void setTemplateID(String templateID) {
        this.templateID = templateID;
    }

    public String getDocTypeID() {
        return docTypeID;
    }

    public void setDocTypeID(String docTypeID) {
        this.docTypeID = docTypeID;
    }
}
