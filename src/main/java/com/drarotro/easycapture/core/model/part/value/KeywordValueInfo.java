/*
 * Value info holding a list of keywords, where a null or empty list counts as empty and cleaning
 * drops empty keywords.
 */
package com.drarotro.easycapture.core.model.part.value;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.model.part.keyword.AKeyword;
import com.drarotro.easycapture.core.model.part.keyword.interfaces.IKeyword;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@JsonTypeInfo(
		use = JsonTypeInfo.Id.NAME,
		property = "type")
public class KeywordValueInfo extends AValueInfo<List<AKeyword>>{

	public KeywordValueInfo(@JsonProperty("id") String id, @JsonProperty("value") List<AKeyword> value) {
		super(id, value);
	}

	/**
	 * Starts with a fresh ArrayList, which is modifiable, so cleanValue's removeIf can run on it.
	 */
	public KeywordValueInfo(String id) {
		super(id, new ArrayList<AKeyword>());
	}

	@Override
	@JsonIgnore
	public boolean isEmpty() {
		return getValue() == null || getValue().isEmpty();
	}

	@Override
	public void cleanValue() {
		if(getValue() == null) {
			// A null value becomes an empty list so the removeIf below has a list to act on.
			setValue(Collections.emptyList());
		}
		// Drops each keyword whose isEmpty() is true, which needs a modifiable list.
		getValue().removeIf(IKeyword::isEmpty);
	}
}
