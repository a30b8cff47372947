/*
 * Holds a template suggestion: a template id, an optional suggested name and context, and a flag
 * telling whether it has already been shared.
 */
package com.drarotro.easycapture.core.model.part;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class SuggestedTemplate {


    private String suggestedName;
    private String suggestedContext;

    private String idTemplate;

    private boolean alreadyShared;



    /**
     * Jackson maps the four JSON properties through this constructor. A missing alreadyShared
     * becomes false because the parameter is primitive.
     */
    @JsonCreator
    public SuggestedTemplate(@JsonProperty("alreadyShared") boolean alreadyShared,
                             @JsonProperty("suggestedContext") String suggestedContext,
                             @JsonProperty("suggestedName") String suggestedName,
                             @JsonProperty("idTemplate") String idTemplate) {
        this.suggestedName = suggestedName;
        this.suggestedContext = suggestedContext;
        this.idTemplate = idTemplate;
        this.alreadyShared = alreadyShared;
    }

    /**
     * Creates an unshared suggestion with only an id; name and context stay null until set.
     */
    public SuggestedTemplate(String idTemplate) {
        this.idTemplate = idTemplate;
        this.alreadyShared = false;
    }

    /**
     * Named getAlreadyShared rather than isAlreadyShared, so Jackson exposes the property as
     * alreadyShared, matching the constructor parameter.
     */
    public boolean getAlreadyShared() {
        return alreadyShared;
    }

    public void setAlreadyShared(boolean alreadyShared) {
        this.alreadyShared = alreadyShared;
    }

    public String getSuggestedName() {
        return suggestedName;
    }

    public void setSuggestedName(String suggestedName) {
        this.suggestedName = suggestedName;
    }

    public String getSuggestedContext() {
        return suggestedContext;
    }

    public void setSuggestedContext(String suggestedContext) {
        this.suggestedContext = suggestedContext;
    }

    public String getIdTemplate() {
        return idTemplate;
    }

    public void setIdTemplate(String idTemplate) {
        this.idTemplate = idTemplate;
    }


}
