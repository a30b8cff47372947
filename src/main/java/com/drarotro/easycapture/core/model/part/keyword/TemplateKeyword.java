/*
 * Keyword tied to a template ID and a document type, and always tagged with the TemplateKeyword
 * type. getObj returns the template ID, so consumers that only see an object get the template
 * link.
 */
package com.drarotro.easycapture.core.model.part.keyword;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.model.part.keyword.interfaces.ITemplateKeyword;
import com.drarotro.easycapture.core.model.physical.Rectangle;

public class TemplateKeyword extends Keyword implements ITemplateKeyword {

    private static String TYPE = "TemplateKeyword";
    private String templateID;
    private String documentType;

    @JsonCreator
    public TemplateKeyword(@JsonProperty("keyword") String keyword, @JsonProperty("templateID") String templateID,
                           @JsonProperty("documentType") String documentType, @JsonProperty("zone") Rectangle zone,
                           @JsonProperty("favorite") boolean favorite) {
        // The type comes from the constant, not from the JSON, so a stored "type" property is not
        // read back.
        super(zone, TYPE, keyword, favorite);
        this.templateID = templateID;
        this.documentType = documentType;
    }

    @Override
    public Object getObj() {
        return this.templateID;
    }

    @Override
    public String getTemplateID() {
        return this.templateID;
    }

    @Override
    public void setTemplateID(String templateID) {
        this.templateID = templateID;
    }

    @Override
    public String getDocumentType() {
        return this.documentType;
    }

    @Override
    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }
}
