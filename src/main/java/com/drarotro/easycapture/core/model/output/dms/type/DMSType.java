/*
 * Concrete DMS type over plain DMSMetadata, used as the unbound template that DMSTypeBind is built
 * from.
 */
package com.drarotro.easycapture.core.model.output.dms.type;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.business.document.builder.rules.element.VarcharConstantElement;
import com.drarotro.easycapture.core.model.output.dms.DMSFolder;
import com.drarotro.easycapture.core.model.output.dms.metadatas.DMSMetadata;

import java.util.List;

public class DMSType extends ADMSType<DMSMetadata> {

	@JsonCreator
	public DMSType(@JsonProperty("idType")String idType,
			 @JsonProperty("nameType")String nameType,
			 @JsonProperty("metadatas")List<DMSMetadata> metadatas,
			 @JsonProperty("enableAutoArchive")boolean enableAutoArchive,
			 @JsonProperty("folderPathBuilder")List<VarcharConstantElement> folderPathBuilder,
			 @JsonProperty("nameBuilder")List<VarcharConstantElement> nameBuilder,
			 @JsonProperty("dmsSourcePathFolder")DMSFolder dmsSourcePathFolder) {
		// All arguments pass through unchanged, so null builder lists still become empty lists in
		// the parent.
		super(idType, nameType, metadatas, enableAutoArchive, folderPathBuilder, nameBuilder, dmsSourcePathFolder);
	}

}
