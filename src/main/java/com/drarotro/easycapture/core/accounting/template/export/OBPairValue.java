/*
 * Pairs a key with a value for JSON under the capitalised names "Key" and "Value"; the key is
 * fixed at construction while the value can be replaced through setValue.
 */
package com.drarotro.easycapture.core.accounting.template.export;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A key and its value, stored as {"Key": ..., "Value": ...}.
 */
public class OBPairValue<K, V> {

	@JsonProperty("Key")
	private K key;
	@JsonProperty("Value")
	private V value;

	@JsonCreator
	public OBPairValue(@JsonProperty("Key") K key, @JsonProperty("Value") V value) {
		this.key = key;
		this.value = value;
	}

	@JsonProperty("Key")
	public K getKey() {
		return key;
	}

	@JsonProperty("Value")
	public V getValue() {
		return value;
	}

	@JsonProperty("Value")
	public void setValue(V value) {
		this.value = value;
	}

}
