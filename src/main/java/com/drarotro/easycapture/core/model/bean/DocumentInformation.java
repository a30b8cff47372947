package com.drarotro.easycapture.core.model.bean;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Map;

/**
 * The summary of a document for the document lists: a map from the information key
 * (BEAN_ID, BEAN_FILENAME, an index id...) to its value, written as a plain JSON object.
 */
public class DocumentInformation {

    @JsonValue
    private final Map<String, Object> informations;

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public DocumentInformation(Map<String, Object> informations) {
        this.informations = informations;
    }
}
