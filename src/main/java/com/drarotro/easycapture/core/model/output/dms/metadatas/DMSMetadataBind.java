/*
 * Metadata field tied to a capture field by its id, so an extracted value can fill this DMS
 * metadata. The type is always forced to "DMSMetadataBind", both when read from JSON and when
 * built from an existing DMSMetadata.
 */
package com.drarotro.easycapture.core.model.output.dms.metadatas;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.model.bean.DocIndexType;

public class DMSMetadataBind extends DMSMetadata {
	
	private static final String TYPE = "DMSMetadataBind";

	private String idCaptureField;
	
	@JsonCreator
	public DMSMetadataBind(
			@JsonProperty("idDMSMetadata") String idDMSMetadata,
			@JsonProperty("nameDMSMetadata") String nameDMSMetadata,
			@JsonProperty("docIndexType") DocIndexType docIndexType,
			@JsonProperty("mandatory") boolean mandatory,
			@JsonProperty("idCaptureField") String idCaptureField){
		// Ignores any incoming "type" value and uses this class's name, keeping the polymorphic
		// tag consistent with the class.
		super(idDMSMetadata, nameDMSMetadata, docIndexType, mandatory, TYPE);
		this.idCaptureField = idCaptureField;
	}
	
	/**
	 * Copies the four base fields from metadata and attaches captureID; metadata's own type is
	 * dropped, so binding a DMSMetadataList yields a plain bind without its values.
	 */
	public DMSMetadataBind(DMSMetadata metadata, String captureID){
		this(
				metadata.getIdDMSMetadata(),
				metadata.getNameDMSMetadata(),
				metadata.getDocIndexType(),
				metadata.getMandatory(),
				captureID);
	}
	
	public String getIdCaptureField() {
		return idCaptureField;
	}

	public void setIdCaptureField(String idCaptureField) {
		this.idCaptureField = idCaptureField;
	}
	
}
