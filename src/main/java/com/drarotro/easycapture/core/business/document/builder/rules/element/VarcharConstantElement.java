/*
 * Element rule holding a literal string, tagged with the type name VarcharConstantElement.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.element;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Objects;

@JsonTypeInfo(use=JsonTypeInfo.Id.NAME, include= JsonTypeInfo.As.PROPERTY,property="type")
public class VarcharConstantElement extends AElementRule {

	/**
	 * Jackson leaves this null when the JSON has no stringConstant property.
	 */
	private String stringConstant;

	@JsonCreator
	public VarcharConstantElement(@JsonProperty("stringConstant")String pStringConstant) {
		super("VarcharConstantElement");
		stringConstant = pStringConstant;
	}
	public String getStringConstant() {
		return stringConstant;
	}
	
	public void setStringConstant(String stringConstant) {
		this.stringConstant = stringConstant;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof VarcharConstantElement))
			return false;
		VarcharConstantElement other=(VarcharConstantElement) obj;

		// Objects.equals makes two null constants equal and compares non-null strings by content,
		// case-sensitively.
		return Objects.equals(stringConstant, other.stringConstant);
	}

}
