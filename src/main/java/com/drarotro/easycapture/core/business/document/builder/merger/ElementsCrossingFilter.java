/*
 * Filters marker/value pairs by where the value lies relative to its marker, then sorts the pairs
 * that remain. Construction builds a SelectorInCross from the pixel tolerance and the direction
 * bits, and apply asks it, pair by pair, whether the value zone is selected for the marker zone.
 * The comparator is the DistanceOrdonner singleton in the plain constructor and comes from JSON in
 * the other. The selector is not serialized; both constructors rebuild it from errorInPx and
 * constraintSearch, so those two fields describe it fully.
 */
package com.drarotro.easycapture.core.business.document.builder.merger;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.business.document.builder.ElementsProcessor;
import com.drarotro.easycapture.core.business.document.builder.sorter.DistanceOrdonner;
import com.drarotro.easycapture.core.business.document.builder.sorter.IOBComparator;
import com.drarotro.easycapture.core.model.docData.PairValue;
import com.drarotro.easycapture.core.model.docData.Value;
import com.drarotro.easycapture.core.model.physical.IOBZone;

import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
public class ElementsCrossingFilter implements ElementsProcessor {
    /**
     * Each direction is a distinct bit, so a set of directions fits in one int, e.g. SEARCH_LEFT |
     * SEARCH_UP = 5; how constraintSearch is read is up to SelectorInCross.
     */
    public static final int SEARCH_LEFT  = 1;
    public static final int SEARCH_RIGHT = 2;
    public static final int SEARCH_UP    = 4;
    public static final int SEARCH_DOWN  = 8;
    public final String name;
    /**
     * Tolerance in pixels, handed to SelectorInCross.
     */
    private final double errorInPx;
    private final int    constraintSearch;
    @JsonIgnore
    private final SelectorInCross selector;
    /**
     * Orders the pairs that pass the filter; it is applied only after filtering.
     */
    private final IOBComparator<PairValue> ordonner;

    public ElementsCrossingFilter(String name, double errorInPx, int constraintSearch) {
        this.name = name;
        this.errorInPx = errorInPx;
        this.constraintSearch = constraintSearch;
        this.selector = new SelectorInCross( errorInPx, constraintSearch ) ;
        this.ordonner = DistanceOrdonner.getInstance();
    }

    @JsonCreator
    public ElementsCrossingFilter(@JsonProperty("name") String name, @JsonProperty("errorInPx")double errorInPx, @JsonProperty("constraintSearch")int constraintSearch,  @JsonProperty("ordonner")  IOBComparator<PairValue> ordonner) {
        this.name              = name;
        this.errorInPx         = errorInPx;
        this.constraintSearch  = constraintSearch;
        this.selector          = new SelectorInCross( errorInPx, constraintSearch ) ;
        this.ordonner          = ordonner;
    }


    @Override
    public Stream<PairValue> apply(Stream<PairValue> stream, boolean customizedField) {
        List<PairValue> result = new LinkedList<>();
        // The incoming stream is drained into a list here, so the caller's stream is consumed.
        List<PairValue> stremList = stream.collect(Collectors.toList());
        for(PairValue value:stremList) {
            // A pair is kept without testing when the field is customized, when it has no marker,
            // or when its marker has no rectangle, so values without an anchor are never dropped
            // here.
            if(customizedField|| value.getKey()==null || value.getKey().rectangle==null) {
                result.add(value);
            } else {
                IOBZone markerArea = value.getKey().rectangle;
                IOBZone valueArea = value.getValue().rectangle;
                // Example: of three pairs, one with a null key, one the selector accepts and one
                // it rejects, the first two remain.
                boolean selected = selector.isValueSelected(markerArea, valueArea);
                if(selected) {
                    result.add(value);
                }
            }
        }
        // Sorting works on the kept pairs only; sorting this ordered list is stable, so pairs the
        // comparator ties keep their input order.
        List<PairValue> sortedResult = result.stream().sorted(ordonner).collect(Collectors.toList());
        return sortedResult.stream();
    }

    @JsonIgnore
    @Override
    public String getName() {
        return name;
    }

    public double getErrorInPx() {
        return errorInPx;
    }

    public int getConstraintSearch() {
        return constraintSearch;
    }

    public IOBComparator<PairValue> getOrdonner() {
        return ordonner;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ElementsCrossingFilter that = (ElementsCrossingFilter) o;

        if (constraintSearch != that.constraintSearch) return false;
        // Double.compare matches the doubleToLongBits use in hashCode, so in both NaN equals NaN
        // and 0.0 differs from -0.0.
        if (Double.compare(that.errorInPx, errorInPx) != 0) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (ordonner != null ? !ordonner.equals(that.ordonner) : that.ordonner != null) return false;
        return selector != null ? selector.equals(that.selector) : that.selector == null;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        result = name != null ? name.hashCode() : 0;
        temp = Double.doubleToLongBits(errorInPx);
        // Folds the 64-bit pattern of errorInPx into 32 bits by xoring its high and low halves.
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + constraintSearch;
        result = 31 * result + (selector != null ? selector.hashCode() : 0);
        result = 31 * result + (ordonner != null ? ordonner.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ElementsCrossingFilter{" +
                "name='" + name + '\'' +
                ", errorInPx=" + errorInPx +
                ", constraintSearch=" + constraintSearch +
                ", ordonner=" + ordonner +
                '}';
    }
}
