package com.drarotro.easycapture.core.template;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An index shown in the document lists of a document type, at its place, and whether the summary shows it.
 */
public class IndexToDisplay {
    private int order;
    private boolean displayInResum;
    private String id;

    @JsonCreator
    public IndexToDisplay(@JsonProperty("order") int order,
                          @JsonProperty("displayInResum") boolean displayInResum,
                          @JsonProperty("id") String id) {
        this.order = order;
        this.displayInResum = displayInResum;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public int getOrder() {
        return order;
    }
}
