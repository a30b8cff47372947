/*
 * Date regex variant that adds a format string, with its type tag fixed to "OBRegexDate". The
 * format is only stored here: it plays no part in compilation or in equality, which compares
 * patterns alone.
 */
package com.drarotro.easycapture.core.business.document.builder.extractor.obregex;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonTypeName("OBRegexDate")
public class OBRegexDate extends AOBRegex {
    private final static String TYPE = "OBRegexDate";
    private String format;

    @JsonCreator
    public OBRegexDate(@JsonProperty("pattern") String pattern, @JsonProperty("priorityLevel") int priorityLevel, @JsonProperty("groupsReplacement") String groupsReplacement, @JsonProperty("format") String format) {
        super(TYPE, pattern, priorityLevel, groupsReplacement);
        this.format = format;
    }

    /**
     * Defaults the priority to 0 and the group replacement to null.
     */
    public OBRegexDate(String pattern, String format) {
        this(pattern, 0, null, format);
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }
}
