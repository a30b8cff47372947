/*
 * Lists the two modes that control how far an element extractor searches outside its zone.
 */
package com.drarotro.easycapture.core.business.document.builder;

public enum ExtendedZoneSearch {
	EXTENDED_ZONE_IF_EMPTY_CUSTOM_ZONE,
	EXTENDED_ZONE
	;
}
