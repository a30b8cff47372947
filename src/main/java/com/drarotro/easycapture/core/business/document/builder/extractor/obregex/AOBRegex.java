/*
 * Holds one configurable regular expression with a priority level, a type tag and an optional
 * group-replacement string, and keeps a compiled Pattern in step with the pattern text. Jackson
 * reads the "type" property to choose the OBRegex or OBRegexDate subclass, and then also passes it
 * to the constructor as an ordinary value. Compilation happens in the constructor and in
 * setPattern. getPatternCompiled retries it lazily whenever the cached value is null.
 */
package com.drarotro.easycapture.core.business.document.builder.extractor.obregex;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Objects;
import java.util.regex.Pattern;

import play.Logger;

/**
 * EXISTING_PROPERTY makes the type id an ordinary field of this class, so serialization writes it
 * through getType rather than adding a separate entry.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = OBRegex.class, name = "OBRegex"),
        @JsonSubTypes.Type(value = OBRegexDate.class, name = "OBRegexDate")
})
public abstract class AOBRegex {
    private static final Logger.ALogger logger = Logger.of(AOBRegex.class);
    private String pattern;
    private int priorityLevel;
    // Null when the pattern is null, is empty or fails to compile; callers of getPatternCompiled
    // must handle a null result.
    private Pattern patternCompiled;
    private String type;
    private String groupsReplacement;

    @JsonCreator
    public AOBRegex(@JsonProperty("type") String pType, @JsonProperty("pattern") String pattern, @JsonProperty("priorityLevel") int priorityLevel, @JsonProperty("groupsReplacement") String groupsReplacement) {
        this.pattern = pattern;
        this.priorityLevel = priorityLevel;
        this.type = pType;
        this.groupsReplacement = groupsReplacement;
        this.resetPatternCompiled();
    }

    public AOBRegex(String pType, String pattern) {
        this(pType, pattern, 0, null);
    }

    public String getPattern() {
        return this.pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
        resetPatternCompiled();
    }

    public String getGroupsReplacement() {
        return this.groupsReplacement;
    }

    public void setGroupsReplacement(String groupsReplacement) {
        this.groupsReplacement = groupsReplacement;
    }

    public int getPriorityLevel() {
        return priorityLevel;
    }

    public void setPriorityLevel(int priorityLevel) {
        this.priorityLevel = priorityLevel;
    }

    // Never throws: a PatternSyntaxException is caught and logged at debug level, and the cache
    // stays null.
    private void resetPatternCompiled() {
        this.patternCompiled = null;
        try {
            if (this.pattern != null && !this.pattern.isEmpty()) {
                this.patternCompiled = Pattern.compile(this.pattern);
            }
        } catch (Exception e) {
            this.patternCompiled = null;
            logger.debug("Cannot compile regex : " + this.pattern, e);
        }
    }

    @JsonIgnore
    public Pattern getPatternCompiled() {
        // An uncompilable pattern is therefore compiled again, and logged again, on every call.
        if (this.patternCompiled == null) {
            resetPatternCompiled();
        }
        return patternCompiled;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object obj) {
        // Only the pattern text counts, so an OBRegex and an OBRegexDate with the same pattern but
        // different priorities are equal; OBRegexManager.remove relies on this.
        return obj instanceof AOBRegex && Objects.equals(this.pattern, ((AOBRegex) obj).pattern);
    }
}
