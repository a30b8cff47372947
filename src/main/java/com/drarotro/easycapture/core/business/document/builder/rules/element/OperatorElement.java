/*
 * Element rule holding one RuleOperators value, tagged with the type name OperatorElement, with
 * the JSON property named rOperator.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.element;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use=JsonTypeInfo.Id.NAME, include= JsonTypeInfo.As.PROPERTY,property="type")
public class OperatorElement extends AElementRule {
	
	private RuleOperators rOperator;
	
	@JsonCreator
	public OperatorElement(@JsonProperty("rOperator")RuleOperators pOperator) {
		super("OperatorElement");
		rOperator= pOperator;
	}
	
	public RuleOperators getrOperator() {
		return rOperator;
	}
	public void setrOperator(RuleOperators rOperator) {
		this.rOperator = rOperator;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof OperatorElement))
			return false;
		OperatorElement other = (OperatorElement)obj;

		// Equal when both hold the same operator by identity; a null operator equals only another
		// null.
		return rOperator == other.rOperator;
	}
	
	
}
