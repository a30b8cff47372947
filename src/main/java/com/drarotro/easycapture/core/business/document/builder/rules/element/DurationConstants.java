/*
 * Calendar units that move a Joda DateTime by count units, forward with Plus and back with Minus.
 * Any other operator returns the input unchanged.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.element;

import com.fasterxml.jackson.annotation.JsonIgnore;

import org.joda.time.DateTime;

public enum DurationConstants {

	Day,
	Week,
	Month,
	Year;

	@JsonIgnore
	public DateTime updateDateTime(DateTime pToUpdate, int count, RuleOperators op) {
		if(op== RuleOperators.Plus) {
			switch (this) {
			case Day:
				return pToUpdate.plusDays(count);
			case Month:
				return pToUpdate.plusMonths(count);
			case Week:
				return pToUpdate.plusWeeks(count);
			case Year:
				return pToUpdate.plusYears(count);
			default:
				return pToUpdate;
			}
		} else if(op== RuleOperators.Minus) {
			switch (this) {
			case Day:
				return pToUpdate.minusDays(count);
			case Month:
				return pToUpdate.minusMonths(count);
			case Week:
				return pToUpdate.minusWeeks(count);
			case Year:
				return pToUpdate.minusYears(count);
			default:
				return pToUpdate;
			}
		}
		
		return pToUpdate;
	
	}
}
