/*
 * Pairs a DMS metadata definition with the string value filled in for it; in JSON the two appear
 * under the capitalized names "Metadata" and "Value".
 */
package com.drarotro.easycapture.core.model.output.dms.metadatas;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.inject.Inject;

public class DMSMetadataValue {

	private DMSMetadata metadata;
	private String value;
	
	@Inject
	public DMSMetadataValue(
			@JsonProperty("Metadata") DMSMetadata metadata,
			@JsonProperty("Value") String value) {
		this.metadata = metadata;
		this.value = value;	
	}

	public DMSMetadata getMetadata() {
		return metadata;
	}

	public void setMetadata(DMSMetadata metadata) {
		this.metadata = metadata;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
