/*
 * Orders key/value pairs by the distance between each key's and value's rectangles, multiplied by
 * a penalty that grows with the absolute sine of the angle PhysicalUtils.angle reports between
 * them. Pairs with no key, and then pairs whose key has no rectangle, fall behind the measured
 * ones. Each instance holds one weight, vhandicap, set from JSON, and two instances are equal when
 * their weights are.
 */
package com.drarotro.easycapture.core.business.document.builder.sorter;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.business.document.builder.ElementsProcessor;
import com.drarotro.easycapture.core.model.docData.PairValue;
import com.drarotro.easycapture.core.model.physical.PhysicalUtils;

import java.util.stream.Stream;

/**
 * Trie les paires selon leur distance, pénalisée par le sinus de l'angle entre clé et valeur.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
public class VerticalHandicapOrdonner implements ElementsProcessor, IOBComparator<PairValue> {

    /**
     * Penalty weight: 0 turns the order into plain distance, and larger values push pairs with a
     * larger absolute sine of their angle further down.
     */
    private final double vhandicap;

    @JsonCreator
    public VerticalHandicapOrdonner(@JsonProperty("vhandicap") double vhandicap) {
        this.vhandicap = vhandicap;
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
            Double angle01 = PhysicalUtils.angle( o1.getValue().rectangle ,o1.getKey().rectangle );
            Double distHand01 = distanceO1 * factorOf(angle01);

            Double distanceO2 = PhysicalUtils.distance( o2.getValue().rectangle ,o2.getKey().rectangle );
            Double angle02 = PhysicalUtils.angle( o2.getValue().rectangle ,o2.getKey().rectangle );
            Double distHand02 = distanceO2 * factorOf(angle02);

            // Penalised distances are truncated to int before subtracting, so 10.4 and 10.9 tie at
            // 10.
            return distHand01.intValue() - distHand02.intValue();
        }
        // Sinon, o1 possèdent une clé qui n'est pas null,
        else if( o1.getKey().rectangle != null && o2.getKey().rectangle == null) {
            return -1;
        }

        // si seul o2 possède un rectangle, o1 > o2 ; sinon ils sont équivalents
        return o2.getKey().rectangle != null ? 1 : 0;
    }

    private double factorOf(Double angle01) {
        // Math.sin reads the angle in radians. With vhandicap 2, an angle of π/2 gives 1 + 1×2 =
        // 3, turning a distance of 10 into 30, while an angle of 0 leaves it at 10.
        return 1 + Math.abs(Math.sin(angle01))*vhandicap;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        if (o == null || getClass() != o.getClass()) { return false; }
        VerticalHandicapOrdonner that = (VerticalHandicapOrdonner) o;
        // Double.compare makes two NaN weights equal and keeps 0.0 apart from -0.0, which matches
        // the bit-based hash below.
        return Double.compare(that.vhandicap, vhandicap) == 0;
    }

    @Override
    public int hashCode() {
        long temp = Double.doubleToLongBits(vhandicap);
        return (int) (temp ^ (temp >>> 32));
    }

    @Override
    public String toString() {
        return "VerticalHandicapOrdonner{" +
                "vhandicap=" + vhandicap +
                '}';
    }
}
