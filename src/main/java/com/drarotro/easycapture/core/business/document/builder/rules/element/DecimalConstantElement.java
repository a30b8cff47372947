/*
 * Holds one double constant of an index rule, read from and written to JSON under the type id
 * DecimalConstantElement, and compares by that value alone.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.element;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * A rule element holding a decimal constant (a number of days, a page number, a factor...).
 */
@JsonTypeInfo(use=JsonTypeInfo.Id.NAME, include= JsonTypeInfo.As.PROPERTY,property="type")
public class DecimalConstantElement extends AElementRule {

	private double value;

	@JsonCreator
	public DecimalConstantElement(@JsonProperty("value")double pValue) {
		// Passes the same name that AElementRule's subtype list uses as the JSON type id.
		super("DecimalConstantElement");
		value = pValue;
	}

	public double getValue() {
		return value;
	}

	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof DecimalConstantElement))
			return false;
		DecimalConstantElement other = (DecimalConstantElement)obj;

		// Double.compare rather than == makes NaN equal NaN and 0.0 differ from -0.0, which
		// matches how Double.hashCode below hashes the value.
		return Double.compare(value, other.value) == 0;
	}

	@Override
	public int hashCode() {
		return Double.hashCode(value);
	}
}
