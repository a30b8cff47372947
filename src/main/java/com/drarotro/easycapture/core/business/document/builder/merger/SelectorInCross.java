/*
 * Decides whether a value zone lies in the cross-shaped band around a marker zone. The value's
 * center must fall inside the marker's column or row, widened by errorInPx on each side, and on a
 * side of the marker that the constraintSearch mask allows. Each direction is tested separately
 * against that mask by constraintActived.
 */
package com.drarotro.easycapture.core.business.document.builder.merger;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.model.physical.IOBZone;
import com.drarotro.easycapture.core.model.physical.Point;

public class SelectorInCross {
	
	/**
	 * Each flag is a distinct power of two, so sums of different flags never collide; all four
	 * together give 15.
	 */
	public final static int SEARCH_LEFT = 1;
	public final static int SEARCH_RIGHT = 2;
	public final static int SEARCH_UP = 4;
	public final static int SEARCH_DOWN = 8;
	
	private final double errorInPx;
	/**
	 * All four directions by default, but the only constructor always overwrites this with the
	 * mask it is given.
	 */
	private int constraintSearch = SEARCH_LEFT + SEARCH_RIGHT + SEARCH_UP + SEARCH_DOWN;
	
	@JsonCreator
	public SelectorInCross(@JsonProperty("errorInPx")double pErrorInPx,  @JsonProperty("constraintSearch")int constraintSearch) {
		errorInPx= pErrorInPx;
		this.constraintSearch = constraintSearch;
	}

	public boolean isValueSelected(IOBZone pMarkerArea, IOBZone pValueArea) {
		if(pMarkerArea==null || pValueArea ==null )
			return false;

		Point startBound = pMarkerArea.getCorner1();
		Point endBound = pMarkerArea.getCorner2();
		
		Point valueCenter = pValueArea.getCenter();
		
		// Example: with the marker spanning x 100 to 200 and errorInPx 5, a center at x 203 is in
		// the column because 205 > 203 and 95 < 203. The comparisons are strict, so a center
		// exactly on a widened edge is left out.
		boolean isInCol = (endBound.getX()+errorInPx >valueCenter.getX() && startBound.getX()-errorInPx <valueCenter.getX());
		boolean isInLine = (endBound.getY()+errorInPx >valueCenter.getY() && startBound.getY()-errorInPx <valueCenter.getY());
		
		boolean isRight = startBound.isRight(valueCenter);
		boolean isLeft = endBound.isLeft(valueCenter);
		boolean isUp = endBound.isAbove(valueCenter);
		boolean isDown = startBound.isBellow(valueCenter);
		
		// Left and right require row overlap, while up and down require column overlap, so a zone
		// that sits diagonally off the marker is never selected.
		return (isInLine && isLeft && constraintActived(SEARCH_LEFT)) ||
				(isInLine && isRight && constraintActived(SEARCH_RIGHT)) ||
				(isInCol && isDown && constraintActived(SEARCH_DOWN)) ||
				(isInCol && isUp && constraintActived(SEARCH_UP));
	}
	
	private boolean constraintActived(int pConstraint) {		
		// Example: mask 5 (LEFT + UP) ANDed with SEARCH_UP 4 gives 4, so up is active; ANDed with
		// SEARCH_RIGHT 2 it gives 0, so right is inactive.
		int result = pConstraint & constraintSearch;
		return result >=1; 
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		SelectorInCross that = (SelectorInCross) o;

		if (constraintSearch != that.constraintSearch) return false;
		return Double.compare(that.errorInPx, errorInPx) == 0;
	}

	@Override
	public int hashCode() {
		int result;
		long temp;
		temp = Double.doubleToLongBits(errorInPx);
		result = (int) (temp ^ (temp >>> 32));
		result = 31 * result + constraintSearch;
		return result;
	}
}
