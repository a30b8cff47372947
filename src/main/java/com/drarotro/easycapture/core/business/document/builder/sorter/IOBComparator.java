package com.drarotro.easycapture.core.business.document.builder.sorter;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Comparator;

/**
 * A comparator that orders extracted elements and is stored with the template, by its "type".
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = DistanceOrdonner.class, name = "DistanceOrdonner"),
        @JsonSubTypes.Type(value = VerticalHandicapOrdonner.class, name = "VerticalHandicapOrdonner")
})
public interface IOBComparator<T> extends Comparator<T> {
}
