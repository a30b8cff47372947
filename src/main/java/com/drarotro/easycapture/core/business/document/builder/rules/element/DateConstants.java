/*
 * Named dates resolved at call time; Today gives the current moment from DateTime.now() in the
 * default time zone.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.element;

import com.fasterxml.jackson.annotation.JsonIgnore;

import org.joda.time.DateTime;

public enum DateConstants {

	Today;

	@JsonIgnore
	public DateTime getDateTime() {
		DateTime today = DateTime.now();
		switch (this) {
		default:
			return today;
		}
	}
}
