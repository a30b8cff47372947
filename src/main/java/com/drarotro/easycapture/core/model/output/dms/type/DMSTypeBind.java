/*
 * DMS type linked to a capture document type through docType, holding DMSMetadataBind entries that
 * name capture fields. It is built either from JSON or from a DMSType template plus a
 * DocumentType, and metadatas can then be looked up by capture field id, including numbered and
 * multi-value variants.
 */
package com.drarotro.easycapture.core.model.output.dms.type;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.business.document.builder.rules.element.VarcharConstantElement;
import com.drarotro.easycapture.core.model.output.dms.DMSFolder;
import com.drarotro.easycapture.core.model.output.dms.metadatas.DMSMetadataBind;
import com.drarotro.easycapture.core.template.DocumentType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class DMSTypeBind extends ADMSType<DMSMetadataBind> {
	
	private String docType;
	
	@JsonCreator
	public DMSTypeBind(@JsonProperty("idType")String idType,
			 @JsonProperty("nameType")String nameType,
			 @JsonProperty("docType") String docType,
			 @JsonProperty("metadatas")List<DMSMetadataBind> metadatas,
			 @JsonProperty("enableAutoArchive")boolean enableAutoArchive,
			 @JsonProperty("folderPathBuilder")List<VarcharConstantElement> folderPathBuilder,
			 @JsonProperty("nameBuilder")List<VarcharConstantElement> nameBuilder,
			 @JsonProperty("dmsSourcePathFolder")DMSFolder dmsSourcePathFolder) {
		super(idType, nameType, metadatas, enableAutoArchive, folderPathBuilder, nameBuilder, dmsSourcePathFolder);
		this.docType = docType;
	}
	
	/**
	 * docType takes the document type's id and metadatas starts as a fresh mutable list for binds
	 * added later. The builder lists and source folder are the template's own objects, so changes
	 * to them through either type show in both.
	 */
	public DMSTypeBind(DMSType pDMSType, DocumentType pDocumentType){
		this(
				pDMSType.getIdType(),
				pDMSType.getNameType(),
				pDocumentType.getId(),
				new ArrayList<>(),
				pDMSType.getEnableAutoArchive(),
				pDMSType.getFolderPathBuilder(),
				pDMSType.getNameBuilder(),
				pDMSType.getDmsSourcePathFolder());
	}

	public String getDocType() {
		return docType;
	}
	
	public void setDocType(String docType) {
		this.docType = docType;
	}
	
	/**
	 * Null or empty pCaptureIDIndex gives an immutable empty list, and binds with no capture field
	 * id are skipped.
	 */
	public List<DMSMetadataBind> getMetadatas(final String pCaptureIDIndex) {
		if(this.getMetadatas() == null || pCaptureIDIndex == null || pCaptureIDIndex.isEmpty())
			return Collections.emptyList();
		
		// pCaptureIDIndex is inserted into the pattern as regex syntax. The "+" applies only to
		// the final "I", so for "AMOUNT" it matches "AMOUNT", "AMOUNT_MULTI", "AMOUNT_MULTII" and
		// "AMOUNT_3", but not "AMOUNT_X" or "AMOUNT_MULTI_MULTI".
		return this.getMetadatas().stream()
				.filter(m -> m.getIdCaptureField() != null)
				.filter(m -> m.getIdCaptureField().matches("^" + pCaptureIDIndex + "((" + "_MULTI" + "+)|(_[0-9]+))?$"))
				.collect(Collectors.toList());
	}
	
}
