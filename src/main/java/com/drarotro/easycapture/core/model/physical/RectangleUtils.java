package com.drarotro.easycapture.core.model.physical;

import java.util.Arrays;
import java.util.List;

public class RectangleUtils {

	// Have just static methods
	private RectangleUtils() { }

	/**
	 * The rectangles are aligned in a column or in a line
	 */
	public static boolean isAlignedValue(IOBZone r1, IOBZone r2){
		List<IOBZone> rectangles = Arrays.asList(r1, r2);
		return isInCol(rectangles) || isInLine(rectangles);
	}

	/**
	 * Check if rectangles are aligned, or one of the coordinates of a rectangle lies in the range of the other rectangle
	 */
	public static boolean isAlmostAligned(IOBZone r1, IOBZone r2){

		// isAlignedValue would throw on a null zone, since getLargest calls getWidth on each
		// element.
		if(r1 == null || r2 == null || r1.isNullRectangle() || r2.isNullRectangle()){
			return false;
		}
		return isAlignedValue(r1, r2) || isAlmostVerticalAligned(r1, r2) || isAlmostHorizontalAligned(r1, r2);
	}

	/**
	 * One of the x coordinates of a rectangle contain in the ranges of x coordinates of the other rectangle
	 */
	private static boolean isAlmostVerticalAligned(IOBZone r1, IOBZone r2){

		if(r1 == null || r2 == null){
			return false;
		}
		// Both directions are needed when one range lies inside the other. For example, [10,20]
		// against [0,100] matches only through r1.getX1() = 10.
		return isInsideCoord(r1.getX1(), r1.getX2(), r2.getX1()) ||
				isInsideCoord(r1.getX1(), r1.getX2(), r2.getX2()) ||
				isInsideCoord(r2.getX1(), r2.getX2(), r1.getX1()) ||
				isInsideCoord(r2.getX1(), r2.getX2(), r1.getX2());
	}

	/**
	 * One of the y coordinates of a rectangle contain in the ranges of y of the other rectangle
	 */
	private static boolean isAlmostHorizontalAligned(IOBZone r1, IOBZone r2){
		if(r1 == null || r2 == null){
			return false;
		}
		return isInsideCoord(r1.getY1(), r1.getY2(), r2.getY1()) ||
				isInsideCoord(r1.getY1(), r1.getY2(), r2.getY2()) ||
				isInsideCoord(r2.getY1(), r2.getY2(), r1.getY1()) ||
				isInsideCoord(r2.getY1(), r2.getY2(), r1.getY2());
	}

	/**
	 * otherX between x1 and x2
	 */
	private static boolean isInsideCoord(double pX1, double pX2, double otherX){
		// The bounds are inclusive, so touching edges count. With pX1 > pX2 this is always false.
		return otherX >= pX1 && otherX <= pX2;
	}

	private static boolean isVerticalAlignement(IOBZone r1, IOBZone r2){
		if(r1 == null || r2 == null){
			return false;
		}
		// True when r2's center x lies strictly inside r1's x-span. A center exactly on an edge
		// does not count.
		return r1.getX2() > r2.getCenterX() && r1.getX1() < r2.getCenterX();
	}

	private static boolean isHorizontalAlignement(IOBZone r1, IOBZone r2){
		if(r1 == null || r2 == null){
			return false;
		}
		return r1.getY2() > r2.getCenterY() && r1.getY1() < r2.getCenterY();
	}

	public static boolean isInCol(List<IOBZone> rectangles){

		// The widest zone is the reference, and every other zone's center must fall within its
		// x-span. An empty list counts as aligned.
		IOBZone largest = getLargest(rectangles);

		for (IOBZone rec : rectangles) {
			// The check is by identity, so the reference is skipped. Null rectangles never break
			// alignment.
			if (rec == largest || rec.isNullRectangle()) {
				continue;
			}
			if(!isVerticalAlignement(largest, rec)){
				return false;
			}
		}
		return true;
	}


	public static boolean isInLine(List<IOBZone> rectangles){

		// Same rule as isInCol, using the tallest zone and the y-span.
		IOBZone highest = getHighest(rectangles);

		for (IOBZone rec : rectangles) {
			if (rec == highest || rec.isNullRectangle()) {
				continue;
			}
			if(!isHorizontalAlignement(highest, rec)){
				return false;
			}
		}
		return true;
	}



	public static IOBZone getLargest(List<IOBZone> rectangles){
		if(rectangles == null){
			return null;
		}
		// On equal widths the later element wins. An empty list gives null.
		return rectangles.stream().reduce((r1, r2) -> r1.getWidth() > r2.getWidth()? r1:r2).orElse(null);
	}


	public static IOBZone getHighest(List<IOBZone> rectangles){
		if(rectangles == null){
			return null;
		}
		return rectangles.stream().reduce((r1, r2) -> r1.getHeight() > r2.getHeight()? r1:r2).orElse(null);
	}
}
