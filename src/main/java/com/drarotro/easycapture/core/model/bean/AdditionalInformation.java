package com.drarotro.easycapture.core.model.bean;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A free information (id, label and value) attached to a buyer or to an account.
 */
public class AdditionalInformation {

	@JsonProperty("id")
	private String id;
	@JsonProperty("label")
	private String label;
	@JsonProperty("value")
	private String value;

	@JsonCreator
	public AdditionalInformation(@JsonProperty("id") String id,
								 @JsonProperty("label") String label,
								 @JsonProperty("value") String value) {
		this.id = id;
		this.label = label;
		this.value = value;
	}

	public String getId() {
		return id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
