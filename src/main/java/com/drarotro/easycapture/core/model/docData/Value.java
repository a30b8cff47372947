/*
 * Pairs a text read on a document with the zone it came from. Both public fields take part in
 * equality, hashing and the printed form.
 */
package com.drarotro.easycapture.core.model.docData;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.model.physical.Rectangle;

import java.util.Objects;

/**
 * A text read on a document with the zone it was read in.
 */
public class Value {

    public String text;
    public Rectangle rectangle;

    public Value(String text) {
        // The zone stays null, so this value only equals another value that has the same text and
        // no zone.
        this(text, null);
    }

    @JsonCreator
    public Value(@JsonProperty("text") String text, @JsonProperty("rectangle") Rectangle rectangle) {
        this.text = text;
        this.rectangle = rectangle;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Value value = (Value) o;
        return Objects.equals(text, value.text) && Objects.equals(rectangle, value.rectangle);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, rectangle);
    }

    @Override
    public String toString() {
        // String concatenation prints a missing part as null: text "12" with no zone gives "12
        // null".
        return text + " " + rectangle;
    }
}
