/*
 * Keyword group tied to a template ID and a document type, and always built with the
 * TemplateKeywordGroup type. getObj returns the template ID, where the plain KeywordGroup returns
 * null.
 */
package com.drarotro.easycapture.core.model.part.keyword;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.model.part.keyword.interfaces.ITemplateKeyword;

import java.util.List;

public class TemplateKeywordGroup extends KeywordGroup implements ITemplateKeyword {

    private static String TYPE = "TemplateKeywordGroup";
    private String templateID;
    private String documentType;

    @JsonCreator
    public TemplateKeywordGroup(@JsonProperty("templateID") String templateID, @JsonProperty("documentType") String documentType,
                                @JsonProperty("keywords") List<Keyword> keywords) {
        // The type is fixed here; only the keywords pass through to the group.
        super(TYPE, keywords);
        this.templateID = templateID;
        this.documentType = documentType;
    }

    @Override
    public String getTemplateID() {
        return  templateID;
    }

    @Override
    public void setTemplateID(String pTemplateID) {
        this.templateID = pTemplateID;
    }

    @Override
    public String getDocumentType() {
        return this.documentType;
    }

    @Override
    public void setDocumentType(String pDocumentType) {
        this.documentType = pDocumentType;
    }

    @Override
    @JsonIgnore
    public Object getObj() {
        return this.templateID;
    }
}
