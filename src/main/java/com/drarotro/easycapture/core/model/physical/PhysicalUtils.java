package com.drarotro.easycapture.core.model.physical;

import static java.lang.Math.PI;
import static java.lang.Math.atan;

public class PhysicalUtils {
	
	// Have just static methods
	private PhysicalUtils() { }

	public static Double distance(Point point1, Point point2) {
		return distance(point1.getX(), point1.getY(), point2.getX(), point2.getY());
	}

	/**
	 * Euclidean distance. For example, (0,0) to (3,4) gives 5.
	 */
	public static Double distance(double c1x, double c1y, double c2x, double c2y) {
		double width = Math.abs(c2x - c1x);
		double height = Math.abs(c2y - c1y);
		double resPow = Math.pow(width, 2) + Math.pow(height, 2);
		return Math.sqrt(resPow);
	}

	/**
	 * Calculates the angle from point1 to point2, in radians.
	 */
	public static Double angle(Point point1, Point point2) {
		Double x = point2.getX() - point1.getX();
		Double y = point2.getY() - point1.getY();
		// This chain gives the full-circle angle in (-pi, pi]. For example, a delta of (-1, 1)
		// gives atan(-1) + pi = 3pi/4.
		if (x > 0) //compute atan, range -pi/2 to pi/2
			return atan(y / x);
		else if (x < 0 && y >= 0) //compute atan(y/x)+pi, range pi/2 to pi
			return atan(y / x) + PI;
		else if (x < 0 && y < 0) //compute atan(y/x)-pi, range -pi to -pi/2
			return atan(y / x) - PI;
		else if (x == 0 && y > 0) //compute pi/2
			return PI / 2;
		else if (x == 0 && y < 0) //compute -pi/2
			return -PI / 2;
		//else both points coincide
		return 0d;
	}

	/**
	 * Measures between centers, not nearest edges, so overlapping zones can be far apart.
	 */
	public static Double distance(IOBZone s1, IOBZone s2) {
		return distance(s1.getCenterX(), s1.getCenterY(), s2.getCenterX(), s2.getCenterY());
	}

	/**
	 * The angle runs from the source center to the destination center. Swapping the arguments
	 * shifts it by pi.
	 */
	public static Double angle(IOBZone rectSrc, IOBZone rectDst) {
		return angle(rectSrc.getCenter(), rectDst.getCenter());
	}
}
