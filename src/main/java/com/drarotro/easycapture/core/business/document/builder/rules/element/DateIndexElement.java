/*
 * Index element that refers to a date index by its ID. It passes that ID and the fixed type name
 * DateIndexElement to IndexElement, where ARuleIndex picks the ID up as a required input.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.element;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use=JsonTypeInfo.Id.NAME, include= JsonTypeInfo.As.PROPERTY,property="type")
public class DateIndexElement extends IndexElement {

	@JsonCreator
	public DateIndexElement(@JsonProperty("indexID")String pIndexID) {
		super(pIndexID, "DateIndexElement");
	}

}
