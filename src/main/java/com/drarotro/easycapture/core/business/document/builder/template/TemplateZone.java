/*
 * Holds one template zone read from JSON: a rectangle, the strings expected in it, and which of
 * three MatchingMethod choices decides a match. All three fields are mutable and are stored as
 * given, with no checks or copies.
 */
package com.drarotro.easycapture.core.business.document.builder.template;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.model.physical.Rectangle;

import java.util.List;

public class TemplateZone {

    private List<String> values;
    private Rectangle zone;
    private MatchingMethod matchingMethod;

    /**
     * This class only records the chosen method, and the code that reads getMatchingMethod decides
     * how each one is applied.
     */
    public enum MatchingMethod {
        ONE_VALUE,
        ALL_VALUES,
        PERCENT_OF_VALUES
    }

    public TemplateZone(@JsonProperty("values") List<String> values,
                        @JsonProperty("zone") Rectangle zone,
                        @JsonProperty("matchingMethod") MatchingMethod matchingMethod) {
        this.values = values;
        this.zone = zone;
        this.matchingMethod = matchingMethod;
    }

    public List<String> getValues() {
        return values;
    }

    public void setValues(List<String> values) {
        this.values = values;
    }

    public Rectangle getZone() {
        return zone;
    }

    public void setZone(Rectangle zone) {
        this.zone = zone;
    }

    public MatchingMethod getMatchingMethod() {
        return matchingMethod;
    }

    public void setMatchingMethod(MatchingMethod matchingMethod) {
        this.matchingMethod = matchingMethod;
    }
}
