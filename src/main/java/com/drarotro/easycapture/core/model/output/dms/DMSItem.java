/*
 * Common base for entries in a DMS tree, folders and documents. It holds the DMS id, a display
 * name, a breadcrumb path and a type string. The subclasses pass a fixed type so JSON can tell
 * them apart.
 */
package com.drarotro.easycapture.core.model.output.dms;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;

import java.util.List;

/**
 * These names must match the TYPE constants of DMSFolder and DMSDocument, which the subclasses
 * store in the type field.
 */
@JsonSubTypes({
        @JsonSubTypes.Type(value = DMSFolder.class, name = "DMSFolder"),
        @JsonSubTypes.Type(value = DMSDocument.class, name = "DMSDocument"),
})
public class DMSItem {

    private String IDDMS;
    private String name;
    // Type name for JSON; it is also settable, so a value that differs from the runtime class can
    // be serialized.
    private String type;
    // May be null (the short DMSFolder constructor) or an immutable empty list (the short
    // DMSDocument constructor).
    private List<String> breadCrumb;

    @JsonCreator
    public DMSItem(@JsonProperty("type") String type,
                   @JsonProperty("IDDMS") String pIDDMS,
                   @JsonProperty("name") String name,
                   @JsonProperty("breadCrumb") List<String> breadCrumb) {

        this.type = type;
        this.IDDMS = pIDDMS;
        this.name = name;
        this.breadCrumb = breadCrumb;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIDDMS() {
        return IDDMS;
    }

    public void setIDDMS(String pIDDMS) {
        this.IDDMS = pIDDMS;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getBreadCrumb() {
        return breadCrumb;
    }

    public void setBreadCrumb(List<String> breadCrumb) {
        this.breadCrumb = breadCrumb;
    }
}
