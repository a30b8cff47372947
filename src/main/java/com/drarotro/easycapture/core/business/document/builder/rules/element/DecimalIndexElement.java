/*
 * Index element that refers to a decimal index by its ID. It passes that ID and the fixed type
 * name DecimalIndexElement to IndexElement, where ARuleIndex collects the ID as a required input.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.element;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use=JsonTypeInfo.Id.NAME, include= JsonTypeInfo.As.PROPERTY,property="type")
public class DecimalIndexElement extends IndexElement {

	@JsonCreator
	public DecimalIndexElement(@JsonProperty("indexID")String pIndexID) {
		super(pIndexID, "DecimalIndexElement");
	}
}
