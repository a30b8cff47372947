/*
 * Describes one metadata field of a DMS document type (id, display name, index type, mandatory
 * flag) and serves as the root of a JSON type hierarchy. The "type" string both travels as an
 * ordinary property and tells Jackson which subclass to build, so each subclass writes its own
 * name into it through the constructor.
 */
package com.drarotro.easycapture.core.model.output.dms.metadatas;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonSubTypes.Type;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeInfo.As;
import com.fasterxml.jackson.annotation.JsonTypeInfo.Id;
import com.drarotro.easycapture.core.model.bean.DocIndexType;

/**
 * EXISTING_PROPERTY makes Jackson read "type" to pick the subclass and then still pass it to the
 * creator, and serialization emits it from getType rather than adding a separate type field; a
 * value outside the three names below cannot be deserialized.
 */
@JsonTypeInfo(use = Id.NAME, include = As.EXISTING_PROPERTY, property = "type")
@JsonSubTypes({
		@Type(value = DMSMetadataList.class, name = "DMSMetadataList"),
		@Type(value = DMSMetadataBind.class, name = "DMSMetadataBind"),
		@Type(value = DMSMetadata.class, name = "DMSMetadata")
})
public class DMSMetadata {
	
	// Subtype name written into type by the short constructor so a plain instance round-trips
	// through JSON as DMSMetadata.
	private static final String TYPE = "DMSMetadata";

	private String idDMSMetadata;
	private String nameDMSMetadata;
	private DocIndexType docIndexType;
	private boolean mandatory;
	private String type;
	
	// Takes type exactly as found in JSON; subclasses bypass this by calling it with their own
	// constant.
	@JsonCreator
	public DMSMetadata(
			@JsonProperty("idDMSMetadata") String idDMSMetadata,
			@JsonProperty("nameDMSMetadata") String nameDMSMetadata,
			@JsonProperty("docIndexType") DocIndexType docIndexType,
			@JsonProperty("mandatory") boolean mandatory,
			@JsonProperty("type") String type){
		this.idDMSMetadata = idDMSMetadata;
		this.nameDMSMetadata = nameDMSMetadata;
		this.docIndexType = docIndexType;
		this.mandatory = mandatory;
		this.type = type;
	}
	
	// Use from code: stamps the base name, so callers cannot create an instance whose type
	// disagrees with its class.
	public DMSMetadata(String idDMSMetadata, String nameDMSMetadata, DocIndexType docIndexType, boolean mandatory){
		this(idDMSMetadata, nameDMSMetadata, docIndexType, mandatory, TYPE);
	}
	
	public String getIdDMSMetadata() {
		return idDMSMetadata;
	}

	public void setIdDMSMetadata(String idDMSMetadata) {
		this.idDMSMetadata = idDMSMetadata;
	}

	public DocIndexType getDocIndexType() {
		return docIndexType;
	}
	

	public void setDocIndexType(DocIndexType type) {
		this.docIndexType = type;
	}

	public String getNameDMSMetadata() {
		return nameDMSMetadata;
	}

	public void setNameDMSMetadata(String nameDMSMetadata) {
		this.nameDMSMetadata = nameDMSMetadata;
	}
	
	public boolean getMandatory() {
		return mandatory;
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	public String getType() {
		return type;
	}

	// Changing this to another registered name makes later JSON deserialize as that subclass,
	// which may lack its extra fields.
	public void setType(String type) {
		this.type = type;
	}
	
}
