/*
 * Orders key/value pairs so that pairs whose key and value rectangles lie closest together come
 * first, as one sorting step on a stream of pairs. A single shared instance is built when the
 * class loads and is handed out both to code and to Jackson. Equality by class makes any two
 * references equal. Pairs with no key, and then pairs whose key has no rectangle, go after the
 * measured ones.
 */
package com.drarotro.easycapture.core.business.document.builder.sorter;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.business.document.builder.ElementsProcessor;
import com.drarotro.easycapture.core.model.docData.PairValue;
import com.drarotro.easycapture.core.model.physical.PhysicalUtils;

import java.util.stream.Stream;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
public class DistanceOrdonner implements ElementsProcessor, IOBComparator<PairValue> {

    private static DistanceOrdonner instance;

    static {
        instance = new DistanceOrdonner();
    }

    private DistanceOrdonner() {
    }


    public static DistanceOrdonner getInstance() {
        return instance;
    }

    @JsonCreator
    private static DistanceOrdonner getInstanceForJackson() {
        return getInstance();
    }

    @Override
    public Stream<PairValue> apply(Stream<PairValue> stream, boolean customizedField) {
        return stream.sorted(this);
    }

    @JsonIgnore
    @Override
    public String getName() {
        return null;
    }

    @Override
    public int compare(PairValue o1, PairValue o2) {
        if( o1.equals(o2) ) {
            return 0;
        }

        // Si un des deux ne contient pas de rectangle
        if( o1.getKey() != null && o2.getKey() == null )
        { return -1; }

        if( o1.getKey() == null && o2.getKey() != null )
        { return 1; }

        if( o1.getKey() == null && o2.getKey() == null ) {
            return 0;
        }


        if( o1.getKey().rectangle != null && o2.getKey().rectangle != null ) {
            Double distanceO1 = PhysicalUtils.distance( o1.getValue().rectangle ,o1.getKey().rectangle );
            Double distanceO2 = PhysicalUtils.distance( o2.getValue().rectangle ,o2.getKey().rectangle );

            // Both distances are truncated to int before subtracting, so 3.2 and 3.9 compare as
            // equal (3 - 3 = 0), while 3.9 and 4.1 order as 3 before 4.
            return distanceO1.intValue() - distanceO2.intValue();
        }
        // Sinon, o1 possèdent une clé qui n'est pas null,
        else if( o1.getKey().rectangle != null && o2.getKey().rectangle == null) {
            return -1;
        }

        // si seul o2 possède un rectangle, o1 > o2 ; sinon ils sont équivalents
        return o2.getKey().rectangle != null ? 1 : 0;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        return o != null && getClass() == o.getClass();
    }

    @Override
    public int hashCode() {
        // A constant hash agrees with equals, which treats every instance as equal to every other.
        return 42;
    }

    @Override
    public String toString() {
        return "DistanceOrdonner";
    }
}
