/*
 * Common shape of a DMS document type, generic over the metadata class it holds so plain and bound
 * variants share lookup and list handling. It also keeps how to build a folder path and document
 * name, an auto-archive flag and a source folder. Metadatas may stay null internally, but
 * getMetadatas hides that behind an empty list.
 */
package com.drarotro.easycapture.core.model.output.dms.type;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.business.document.builder.rules.element.VarcharConstantElement;
import com.drarotro.easycapture.core.model.output.dms.DMSFolder;
import com.drarotro.easycapture.core.model.output.dms.metadatas.DMSMetadata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ADMSType<M extends DMSMetadata> {
	
	private String idType;
	private String nameType;
	private List<M> metadatas;
	/**
	 * The transient marks on these four fields exclude them from Java built-in serialization only.
	 */
	private transient boolean enableAutoArchive;
	private transient List<VarcharConstantElement> folderPathBuilder;
	private transient List<VarcharConstantElement> nameBuilder;
	private transient DMSFolder dmsSourcePathFolder;

	@JsonCreator
	public ADMSType(@JsonProperty("idType")String idType,
			 @JsonProperty("nameType")String nameType,
			 @JsonProperty("metadatas")List<M> metadatas,
			 @JsonProperty("enableAutoArchive")boolean enableAutoArchive,
			 @JsonProperty("folderPathBuilder")List<VarcharConstantElement> folderPathBuilder,
			 @JsonProperty("nameBuilder")List<VarcharConstantElement> nameBuilder,
			 @JsonProperty("dmsSourcePathFolder")DMSFolder dmsSourcePathFolder) {
		this.idType = idType;
		this.nameType = nameType;
		this.metadatas = metadatas;
		this.enableAutoArchive = enableAutoArchive;
		this.folderPathBuilder = folderPathBuilder;
		this.nameBuilder = nameBuilder;
		this.dmsSourcePathFolder = dmsSourcePathFolder;
		// After construction both builder lists are non-null, so callers can iterate them without
		// checks unless a setter later passes null.
		if(this.folderPathBuilder == null) this.folderPathBuilder = new ArrayList<>();
		if(this.nameBuilder == null) this.nameBuilder = new ArrayList<>();
	}

	public String getIdType() {
		return idType;
	}

	public void setIdType(String idType) {
		this.idType = idType;
	}

	public String getNameType() {
		return nameType;
	}

	public void setNameType(String nameType) {
		this.nameType = nameType;
	}
	
	/**
	 * The empty list is immutable, which is why addMetadata must create a real list before adding
	 * through this getter.
	 */
	public List<M> getMetadatas() {
		if(this.metadatas == null)
			return Collections.emptyList();
		return metadatas;
	}
	
	public void setMetadatas(List<M> metadatas) {
		this.metadatas = metadatas;
	}
	
	/**
	 * Null is ignored and duplicates are allowed; creating the field first avoids calling add on
	 * the immutable empty list.
	 */
	public void addMetadata(M metadata) {
		if(metadata == null) return;
		if(this.metadatas == null) this.metadatas = new ArrayList<>();
		this.getMetadatas().add(metadata);
	}
	
	/**
	 * Compares names ignoring case and returns the first match in list order; null, empty or
	 * unknown names give null.
	 */
	public M getMetadataByDMSName(final String pName) {
		if(this.getMetadatas() == null || pName == null || pName.isEmpty())
			return null;
		for(M metadataBind : this.getMetadatas()) {
			if(pName.equalsIgnoreCase(metadataBind.getNameDMSMetadata()))
				return metadataBind;
		}
		return null;
	}
	
	public boolean getEnableAutoArchive() {
		return enableAutoArchive;
	}
	
	public void setEnableAutoArchive(boolean enableAutoArchive) {
		this.enableAutoArchive = enableAutoArchive;
	}

	public List<VarcharConstantElement> getFolderPathBuilder() {
		return folderPathBuilder;
	}

	public void setFolderPathBuilder(List<VarcharConstantElement> folderPathBuilder) {
		this.folderPathBuilder = folderPathBuilder;
	}

	public List<VarcharConstantElement> getNameBuilder() {
		return nameBuilder;
	}

	public void setNameBuilder(List<VarcharConstantElement> nameBuilder) {
		this.nameBuilder = nameBuilder;
	}

	public DMSFolder getDmsSourcePathFolder() {
		return dmsSourcePathFolder;
	}

	public void setDmsSourcePathFolder(DMSFolder dmsSourcePathFolder) {
		this.dmsSourcePathFolder = dmsSourcePathFolder;
	}
	
}
