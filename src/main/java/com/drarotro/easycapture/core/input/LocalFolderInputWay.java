/*
 * Describes a document source that is a local folder path. Jackson reads it from a "path" property
 * and tags it with a "type" property.
 */
package com.drarotro.easycapture.core.input;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME,
              include = JsonTypeInfo.As.PROPERTY,
              property = "type")
public class LocalFolderInputWay extends InputWay {


    @JsonIgnore
    private static final String TYPE = "LocalFolderInputWay";

    private String path;

    @JsonCreator
    public LocalFolderInputWay(@JsonProperty("path") String path) {
        // The fixed TYPE string goes to InputWay. The path is stored without any check and may be
        // null.
        super(TYPE);

        this.path = path;
    }


    @Override
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
