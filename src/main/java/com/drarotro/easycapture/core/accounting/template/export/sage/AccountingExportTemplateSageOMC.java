/*
 * Concrete Sage OMC template. Jackson selects it from the existing "type" property, and the
 * constructor always passes TYPE upward, so the stored type matches the name used for selection.
 * All connection handling is inherited unchanged.
 */
package com.drarotro.easycapture.core.accounting.template.export.sage;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.accounting.plugins.sage.SageOMConnection;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;

import java.util.List;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type")
public class AccountingExportTemplateSageOMC extends AAccountingExportTemplateSageOM {

	/**
	 * Static and excluded from JSON; it only names the type value this class registers with.
	 */
	@JsonIgnore
	public static final String TYPE = "AccountingExportTemplateSageOMC";
	
	@JsonCreator
	public AccountingExportTemplateSageOMC(@JsonProperty("Id") String id, @JsonProperty("name") String name, @JsonProperty("templateDefault") boolean templateDefault, @JsonProperty("crypted") boolean pCrypted, @JsonProperty("sageConnections") List<OBPairValue<String, SageOMConnection>> pSageConnections) {
		// The type is fixed here rather than read from JSON, so every instance reports this
		// class's TYPE.
		super(id, name, templateDefault,pCrypted,pSageConnections,TYPE);
	}

}
