/*
 * Element rule holding one DurationConstants unit, tagged with the type name
 * DurationConstantElement, so that a count of that unit can shift a date.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.element;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use=JsonTypeInfo.Id.NAME, include= JsonTypeInfo.As.PROPERTY,property="type")
public class DurationConstantElement extends AElementRule {

	/**
	 * Jackson passes null here when the JSON has no durationConstant property.
	 */
	private DurationConstants durationConstant;

	@JsonCreator
	public DurationConstantElement(@JsonProperty("durationConstant")DurationConstants pDurationConstant) {
		super("DurationConstantElement");
		durationConstant = pDurationConstant;		
	}
	public DurationConstants getDurationConstant() {
		return durationConstant;
	}
	public void setDurationConstant(DurationConstants durationConstant) {
		this.durationConstant = durationConstant;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof DurationConstantElement))
			return false;
		DurationConstantElement other =(DurationConstantElement)obj;

		// Equal when both hold the same unit, compared by identity; a null unit equals only
		// another null unit.
		return durationConstant == other.durationConstant;
	}
}
