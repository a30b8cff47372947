/*
 * Models an axis-aligned page rectangle by its top-left and bottom-right corners, with overlap,
 * containment and point tests, derived sizes, and parsing from text. The coordinates are not
 * checked, so a rectangle with x2 below x1 can exist; isEmpty reports it, and the other tests just
 * give their raw comparison results. Only the four coordinates reach the JSON, since the derived
 * getters are ignored.
 */
package com.drarotro.easycapture.core.model.physical;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * A rectangle of a page, in pixels: (x1, y1) is the top left corner, (x2, y2) the bottom right one.
 */
public class Rectangle implements IOBZone {

    private double x1;
    private double y1;
    private double x2;
    private double y2;

    /**
     * The no-argument rectangle is all zeros, which isNullRectangle reports as true.
     */
    public Rectangle() {
        this(0.0, 0.0, 0.0, 0.0);
    }

    @JsonCreator
    public Rectangle(@JsonProperty("x1") double x1, @JsonProperty("y1") double y1,
                     @JsonProperty("x2") double x2, @JsonProperty("y2") double y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    /**
     * @param area the four coordinates "x1,y1,x2,y2" of an area (any separator)
     * @return the rectangle of the area, null when it does not hold four numbers
     */
    public static Rectangle fromString(String area) {
        if (area == null) {
            return null;
        }
        // Each run of characters other than digits, dots and minus signs becomes one space, so
        // "10,20;30 40" gives [10, 20, 30, 40]. Double.parseDouble can still throw
        // NumberFormatException on a piece such as "1.2.3" or "-".
        String[] values = area.replaceAll("[^0-9.\\-]+", " ").trim().split(" ");
        // Three or five numbers give null, never a partial rectangle.
        if (values.length != 4) {
            return null;
        }
        return new Rectangle(Double.parseDouble(values[0]), Double.parseDouble(values[1]),
                Double.parseDouble(values[2]), Double.parseDouble(values[3]));
    }

    @Override
    public double getX1() {
        return x1;
    }

    @Override
    public double getY1() {
        return y1;
    }

    @Override
    public double getX2() {
        return x2;
    }

    @Override
    public double getY2() {
        return y2;
    }

    @Override
    public boolean isOverlap(double px1, double py1, double px2, double py2) {
        // The comparisons are strict, so rectangles that only touch along an edge do not overlap:
        // [0,0,10,10] and [10,0,20,10] give false because 10 < 10 fails.
        return px1 < x2 && x1 < px2 && py1 < y2 && y1 < py2;
    }

    @Override
    public boolean isOverlap(IOBZone p) {
        return p != null && isOverlap(p.getX1(), p.getY1(), p.getX2(), p.getY2());
    }

    @Override
    public boolean isInside(Point pPoint) {
        // Unlike isOverlap, the bounds are inclusive here, so a point on the border counts as
        // inside.
        return pPoint != null && pPoint.getX() >= x1 && pPoint.getX() <= x2 && pPoint.getY() >= y1 && pPoint.getY() <= y2;
    }

    @Override
    public boolean contains(IOBZone pOther) {
        // Containment is inclusive too, so a rectangle contains itself.
        return pOther != null && pOther.getX1() >= x1 && pOther.getY1() >= y1 && pOther.getX2() <= x2 && pOther.getY2() <= y2;
    }

    /** @return true if the two rectangles share a part of their surface */
    public boolean isRectangleIntersect(IOBZone pOther) {
        return isOverlap(pOther);
    }

    /** @return true if one corner of pOther lies inside this rectangle */
    public boolean intersect(Rectangle pOther) {
        // Only the corners of pOther are tested. With this = [0,0,10,10] and pOther = [-5,4,15,6],
        // no corner lies inside and the result is false. It is also false when pOther encloses
        // this one. isRectangleIntersect reports both cases as true.
        return pOther != null && (isInside(pOther.getCorner1()) || isInside(pOther.getCorner2())
                || isInside(new Point(pOther.x1, pOther.y2)) || isInside(new Point(pOther.x2, pOther.y1)));
    }

    @Override
    @JsonIgnore
    public Point getCenter() {
        return new Point(getCenterX(), getCenterY());
    }

    @Override
    @JsonIgnore
    public Point getCorner1() {
        return new Point(x1, y1);
    }

    @Override
    @JsonIgnore
    public Point getCorner2() {
        return new Point(x2, y2);
    }

    @Override
    @JsonIgnore
    public double getCenterX() {
        return (x1 + x2) / 2;
    }

    @Override
    @JsonIgnore
    public double getCenterY() {
        return (y1 + y2) / 2;
    }

    @Override
    @JsonIgnore
    public double getWidth() {
        return x2 - x1;
    }

    @Override
    @JsonIgnore
    public double getHeight() {
        return y2 - y1;
    }

    @Override
    @JsonIgnore
    public boolean isNullRectangle() {
        // This is an exact zero test: a zero-size rectangle placed elsewhere, such as [5,5,5,5],
        // is not a null rectangle, though isEmpty reports it.
        return x1 == 0 && y1 == 0 && x2 == 0 && y2 == 0;
    }

    /** @return true if the rectangle has no surface */
    @JsonIgnore
    public boolean isEmpty() {
        // A width or height of zero or less counts as empty, so inverted corners count too.
        return getWidth() <= 0 || getHeight() <= 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Rectangle that = (Rectangle) o;
        // Double.compare treats 0.0 and -0.0 as different, so [0,0,1,1] and [-0.0,0,1,1] are not
        // equal, which matches hashCode. isNullRectangle, by contrast, uses == and treats both
        // zeros alike.
        return Double.compare(that.x1, x1) == 0 && Double.compare(that.y1, y1) == 0
                && Double.compare(that.x2, x2) == 0 && Double.compare(that.y2, y2) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(x1, y1, x2, y2);
    }

    @Override
    public String toString() {
        return "[" + x1 + ", " + y1 + ", " + x2 + ", " + y2 + "]";
    }
}
