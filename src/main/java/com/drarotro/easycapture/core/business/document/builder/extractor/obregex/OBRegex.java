/*
 * Plain regex variant whose type tag is fixed to "OBRegex"; its constructors differ only in which
 * values they default.
 */
package com.drarotro.easycapture.core.business.document.builder.extractor.obregex;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonTypeName("OBRegex")
public class OBRegex extends AOBRegex {
    private final static String TYPE = "OBRegex";

    @JsonCreator
    public OBRegex(@JsonProperty("pattern") String pattern, @JsonProperty("priorityLevel") int priorityLevel, @JsonProperty("groupsReplacement") String groupsReplacement) {
        super("OBRegex", pattern, priorityLevel, groupsReplacement);
    }

    public OBRegex(String pattern, int priorityLevel) {
        this(pattern, priorityLevel, null);
    }

    /**
     * Defaults the priority to 0 and groupsReplacement to null through the base two-argument
     * constructor.
     */
    public OBRegex(String pattern) {
        super(TYPE, pattern);
    }
}
