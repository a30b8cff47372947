/*
 * Describes how one column appears in one display area: which area it belongs to, its position and
 * whether it is shown. Jackson builds it through the annotated constructor, and the copy
 * constructor makes a separate instance with the same three values.
 */
package com.drarotro.easycapture.core.accounting.display;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Getter;
import lombok.Setter;

@Getter @Setter
public class ColumnProperties {

    public enum DISPLAY_PART {
        VIDEOCODAGE,
        MANAGE_BUNDLE
    }

    private DISPLAY_PART displayPart;
    private int order;
    private boolean visible;

    @JsonCreator
    public ColumnProperties(@JsonProperty("displayPart") DISPLAY_PART displayPart, @JsonProperty("order") int order, @JsonProperty("visible") boolean visible) {
        this.displayPart = displayPart;
        this.order = order;
        this.visible = visible;
    }

    public ColumnProperties(ColumnProperties colP) {
        this(colP.getDisplayPart(), colP.getOrder(), colP.getVisible());
    }

    public boolean getVisible() {
        return visible;
    }
}
