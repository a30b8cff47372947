/*
 * Operators for rule expressions. Each gives its symbol and a priority level, and the arithmetic
 * ones compute a result from two doubles.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.element;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.easycapture.core.model.exceptions.OBDivisionByZeroException;

public enum RuleOperators {
	
	Plus,
	Minus,
	Divide,
	Modulo,
	Multiplier,
	OpeningBrace,
	ClosingBrace
	;
	
	@JsonIgnore
	public String getString() {
		switch (this) {
		case Plus:
			return "+";
		case Minus:
			return "-";
		case Divide:
			return "/";
		case Modulo:
			return "%";
		case Multiplier:
			return "*";
		case OpeningBrace:
			return "(";
		case ClosingBrace:
			return ")";
		default:
			return "";
		}
	}
	
	@JsonIgnore
	public double calculate(double value1, double value2) throws OBDivisionByZeroException {
		switch (this) {
		case Plus:
			return value1 + value2;
		case Minus:
			return value1 - value2;
		case Divide:
			// Two strict comparisons reject both 0.0 and -0.0; a NaN divisor also fails both and
			// throws.
			if(value2>0d||value2<0d)
				return value1/value2;
			throw new OBDivisionByZeroException("Try to divide by zero");			
		case Modulo:
			return value1 % value2;
		case Multiplier:
			return value1*value2;
		default:
			// The braces are not arithmetic and yield 0.
			return 0d;
		}
	}
	
	@JsonIgnore
	public int getPriorityLevel(){
		switch (this) {
		case Plus:
		case Minus:
			return 1;
		case Multiplier:
		case Modulo:
		case Divide:
			return 2;
		case OpeningBrace:
		case ClosingBrace:
			return 3;
			
		default:
			return 0;
		}
	}

}
