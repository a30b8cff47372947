package com.drarotro.easycapture.core.model.part.value;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * An information of a third part (or a buyer): the id of the index it fills and its value.
 *
 * @param <T> the type of the value.
 */
@JsonTypeInfo(
		use = JsonTypeInfo.Id.NAME,
		include = JsonTypeInfo.As.PROPERTY,
		property = "type")
@JsonSubTypes({
		@JsonSubTypes.Type(value = ValueInfo.class, name = "ValueInfo"),
		@JsonSubTypes.Type(value = KeywordValueInfo.class, name = "KeywordValueInfo"),
		@JsonSubTypes.Type(value = DetectedValueInfo.class, name = "DetectedValueInfo")
})
public abstract class AValueInfo<T> {

	private String id;
	private T value;

	@JsonCreator
	public AValueInfo(@JsonProperty("id") String id, @JsonProperty("value") T value) {
		this.id = id;
		this.value = value;
	}

	public String getId() {
		return id;
	}

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
	}

	/**
	 * Replace the value and everything derived from it.
	 */
	public void setWholeValue(T value) {
		setValue(value);
	}

	@JsonIgnore
	public boolean isEmpty() {
		return value == null;
	}

	/**
	 * Remove what is not worth keeping in the value.
	 */
	public abstract void cleanValue();
}
