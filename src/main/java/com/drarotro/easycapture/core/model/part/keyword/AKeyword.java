package com.drarotro.easycapture.core.model.part.keyword;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.easycapture.core.model.part.keyword.interfaces.IKeyword;

/**
 * Base of the keywords (single keyword or group of keywords) that locate a template or a third part.
 */
public abstract class AKeyword implements IKeyword {

    /**
     * Name of the concrete keyword type; written in the JSON as the type id, not as a field.
     */
    @JsonIgnore
    private String type;

    public AKeyword(String type) {
        this.type = type;
    }
}
