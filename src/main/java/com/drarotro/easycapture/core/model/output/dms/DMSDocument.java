/*
 * DMS item that stands for a stored file. It adds an extension and a metadata map to DMSItem and
 * always passes the type "DMSDocument" to the parent.
 */
package com.drarotro.easycapture.core.model.output.dms;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * EXISTING_PROPERTY makes Jackson use the "type" value DMSItem already holds instead of writing a
 * second type property.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type")
public class DMSDocument extends DMSItem {

    @JsonIgnore
    private static final String TYPE = "DMSDocument";

    private String extension;

    /**
     * Excluded from JSON through the ignored accessors, so it is empty again after a round trip
     * through JSON.
     */
    private HashMap<String, String> metadatas;

    /**
     * The extension is bound to the JSON property "getFileFromDMS", not "extension".
     */
    @JsonIgnore
    public DMSDocument(@JsonProperty("IDDMS") String pIDDMS,
                       @JsonProperty("name") String name,
                       @JsonProperty("breadCrumb") List<String> breadCrumb,
                       @JsonProperty("getFileFromDMS") String extension) {

        super(TYPE, pIDDMS, name, breadCrumb);
        this.extension = extension;
    }


    public DMSDocument(String pIDDMS, String name, String extension) {
        // Collections.emptyList is immutable; adding to this breadcrumb throws
        // UnsupportedOperationException, so replace it with setBreadCrumb instead.
        this(pIDDMS, name, Collections.emptyList(), extension);
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    @JsonIgnore
    public HashMap<String, String> getMetadatas() {
        return metadatas;
    }

    @JsonIgnore
    public void setMetadatas(HashMap<String, String> metadatas) {
        this.metadatas = metadatas;
    }

}
