/*
 * Element rule holding one DateConstants value, tagged with the type name DateConstantElement. Two
 * such elements are equal when they hold the same constant.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.element;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use=JsonTypeInfo.Id.NAME, include= JsonTypeInfo.As.PROPERTY,property="type")
public class DateConstantElement extends AElementRule {

	private DateConstants dateConstant;

	@JsonCreator
	public DateConstantElement(@JsonProperty("dateConstant")DateConstants pDateConstant) {
		super("DateConstantElement");
		dateConstant = pDateConstant;		
	}
	public DateConstants getDateConstant() {
		return dateConstant;
	}
	public void setDateConstant(DateConstants dateConstant) {
		this.dateConstant = dateConstant;
	}

	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof DateConstantElement))
			return false;
		DateConstantElement other = (DateConstantElement)obj;
		
		// Enum constants are singletons, so comparing by identity is enough; two null constants
		// also count as equal.
		return dateConstant==other.dateConstant;
	}
	
	

}
