package com.drarotro.easycapture.core.input;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Where documents come from (a local folder, a DMS folder...), identified by a path.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME,
              include = JsonTypeInfo.As.PROPERTY,
              property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = LocalFolderInputWay.class, name = "LocalFolderInputWay"),
        @JsonSubTypes.Type(value = DMSFolderInputWay.class, name = "DMSFolderInputWay")
})
public abstract class InputWay {

    /**
     * Name of the concrete input way; written in the JSON as the type id, not as a field.
     */
    @JsonIgnore
    private final String type;

    protected InputWay(String type) {
        this.type = type;
    }

    /**
     * @return the path documents come from
     */
    public abstract String getPath();
}
