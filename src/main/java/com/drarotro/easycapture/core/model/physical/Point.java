package com.drarotro.easycapture.core.model.physical;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * A point of a page, in pixels (y grows downwards).
 */
public class Point {

    private final double x;
    private final double y;

    @JsonCreator
    public Point(@JsonProperty("x") double x, @JsonProperty("y") double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    /** @return true if pPoint lies above this point */
    public boolean isAbove(Point pPoint) {
        return pPoint.getY() < y;
    }

    /** @return true if pPoint lies below this point */
    public boolean isBellow(Point pPoint) {
        return pPoint.getY() > y;
    }

    /** @return true if pPoint lies on the left of this point */
    public boolean isLeft(Point pPoint) {
        return pPoint.getX() < x;
    }

    /** @return true if pPoint lies on the right of this point */
    public boolean isRight(Point pPoint) {
        return pPoint.getX() > x;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Point point = (Point) o;
        return Double.compare(point.x, x) == 0 && Double.compare(point.y, y) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(x, y);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}
