/*
 * Geometry contract for overlap tests against coordinates or a rectangle, point containment and
 * center.
 */
package com.drarotro.easycapture.core.model.physical;

public interface Shape {
	boolean isOverlap(double x1, double y1, double x2, double y2);

	boolean isOverlap(Rectangle rect);

	boolean isInside(Point point);

	Point getCenter();
}
