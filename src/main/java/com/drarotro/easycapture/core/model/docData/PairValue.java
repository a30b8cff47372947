/*
 * A marker and value pair for one index hit, plus the page it was found on. equals and hashCode
 * use only the two values, and numberPage is left out of them and of toString, so hits on
 * different pages compare equal.
 */
package com.drarotro.easycapture.core.model.docData;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.apache.commons.lang3.tuple.Pair;

public class PairValue extends Pair<Value, Value> {

    public final Value marker;
    public final Value value;
    private int numberPage;

    public static PairValue of(Value marker, Value value, int numberPage) {
        return new PairValue(marker, value, numberPage);
    }

    @JsonCreator
    public PairValue(@JsonProperty("marker") Value marker, @JsonProperty("value") Value value, @JsonProperty("numberPage") int numberPage) {
        super();
        this.marker = marker;
        this.value = value;
        this.numberPage = numberPage;
    }

    @Override
    public Value getLeft() {
        return marker;
    }

    @Override
    public Value getRight() {
        return value;
    }

    @Override
    public Value setValue(Value value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Pair.equals compares getKey and getValue, which return marker and value here, so it
        // agrees with the field checks below.
        if (!super.equals(o)) return false;

        PairValue pairValue = (PairValue) o;

        if (marker != null ? !marker.equals(pairValue.marker) : pairValue.marker != null)
            return false;
        return value != null ? value.equals(pairValue.value) : pairValue.value == null;

    }

    public int getNumberPage() {
        return numberPage;
    }

    public int getIndexOfPage() {
        // Treats numberPage as 1-based and returns a 0-based index: page 1 gives 0.
        return numberPage -1;
    }

    public void setNumberPage(int pNumberPage) {
        this.numberPage = pNumberPage;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (marker != null ? marker.hashCode() : 0);
        result = 31 * result + (value != null ? value.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "PairValue{" +
                "marker=" + marker +
                ", value=" + value +
                '}';
    }
}
