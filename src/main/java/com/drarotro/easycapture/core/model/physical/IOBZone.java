/*
 * Geometry contract for a rectangular zone: overlap and containment tests, its center, corners and
 * size, and a null-rectangle flag that RectangleUtils uses to skip zones.
 */
package com.drarotro.easycapture.core.model.physical;

import com.drarotro.beehive.model.IOBBeehiveZone;

public interface IOBZone extends IOBBeehiveZone {
    boolean isOverlap(double x1, double y1, double x3, double y3);
    boolean isOverlap(IOBZone p);

    boolean isInside(Point pPoint);
    boolean contains(IOBZone pOther);

    Point getCenter();
    Point getCorner1();
    Point getCorner2();
    double getCenterX();
    double getCenterY();
    double getWidth();
    double getHeight();
    boolean isNullRectangle();
}
