/*
 * Lists the zoning modes an extractor can use: no zone, a fixed zone, or horizontal, vertical or
 * combined zoning.
 */
package com.drarotro.easycapture.core.business.document.builder;

public enum ExtractorZoneType {
	None,
	
	ZoneFixe,
	
	HorizontalZoning,
	
	VerticalZoning,
	
	HorizontalAndVerticalZoning	
	;	
}
