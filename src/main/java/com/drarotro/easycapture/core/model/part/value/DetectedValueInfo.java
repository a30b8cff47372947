/*
 * Holds a text value detected on a document. It counts as empty when null or blank, and cleaning
 * trims it. It adds no field to AValueInfo, so its JSON carries only the type name, id and value.
 */
package com.drarotro.easycapture.core.model.part.value;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * A text information of a third part as detected on a document.
 */
@JsonTypeInfo(
		use = JsonTypeInfo.Id.NAME,
		property = "type")
public class DetectedValueInfo extends AValueInfo<String> {

	@JsonCreator
	public DetectedValueInfo(@JsonProperty("id") String id, @JsonProperty("value") String value) {
		super(id, value);
	}

	@Override
	@JsonIgnore
	public boolean isEmpty() {
		// Whitespace-only text such as "  " counts as empty here, while the base check only tests
		// for null.
		return getValue() == null || getValue().trim().isEmpty();
	}

	@Override
	public void cleanValue() {
		if (getValue() != null) {
			setValue(getValue().trim());
		}
	}
}
