/*
 * DMS item for a folder, which only fixes its type to "DMSFolder". It offers constructors that
 * default the breadcrumb and the name.
 */
package com.drarotro.easycapture.core.model.output.dms;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.List;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type")
public class DMSFolder extends DMSItem {

    @JsonIgnore
    private static final String TYPE = "DMSFolder";

    public DMSFolder(@JsonProperty("IDDMS") String pIDDMS,
                     @JsonProperty("name") String name,
                     @JsonProperty("breadCrumb") List<String> breadCrumb) {
        super(TYPE, pIDDMS, name, breadCrumb);
    }

    public DMSFolder(String pIDDMS, String name) {
        // Unlike DMSDocument's short constructor, this one leaves breadCrumb null, so callers must
        // check for null before use.
        super(TYPE, pIDDMS, name, null);
    }

    public DMSFolder(String pIDDMS) {
        // Name defaults to an empty string when only the DMS id is known.
        this(pIDDMS, "");
    }
}
