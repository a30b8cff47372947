/*
 * Keeps a text value with its display form. setWholeValue resets the display form to the raw
 * value, setValue leaves it unchanged, and cleanValue trims both.
 */
package com.drarotro.easycapture.core.model.part.value;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * A text information of a third part: the value and the value as formatted for display.
 */
@JsonTypeInfo(
		use = JsonTypeInfo.Id.NAME,
		property = "type")
public class ValueInfo extends AValueInfo<String> {

	private String formattedValue;

	@JsonCreator
	public ValueInfo(@JsonProperty("id") String id, @JsonProperty("value") String value,
					 @JsonProperty("formattedValue") String formattedValue) {
		super(id, value);
		this.formattedValue = formattedValue;
	}

	@Override
	public void setWholeValue(String value) {
		super.setWholeValue(value);
		// The display form is overwritten with the raw text, so any earlier formatting is lost; a
		// plain setValue would keep the old formattedValue.
		this.formattedValue = value;
	}

	@Override
	@JsonIgnore
	public boolean isEmpty() {
		// Emptiness looks at the raw value only, so a blank value with a non-empty formattedValue
		// still counts as empty.
		return getValue() == null || getValue().trim().isEmpty();
	}

	@Override
	public void cleanValue() {
		if (getValue() != null) {
			setValue(getValue().trim());
		}
		// Each field is trimmed on its own, so a null in one does not stop the other from being
		// trimmed.
		if (formattedValue != null) {
			formattedValue = formattedValue.trim();
		}
	}
}
