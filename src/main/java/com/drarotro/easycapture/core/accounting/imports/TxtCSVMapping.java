/*
 * Holds one column-mapping entry of a text or CSV template: a list of strings and the kind of line
 * it applies to. Jackson fills both fields through the constructor, so importType is whatever the
 * JSON supplies and not the field's Account initializer.
 */
package com.drarotro.easycapture.core.accounting.imports;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.accounting.imports.AccountsTemplateImportTxtCSV.TXT_IMPORT_TYPE;

import java.util.List;

public class TxtCSVMapping {
	private List<String> mapping;
	private TXT_IMPORT_TYPE importType = TXT_IMPORT_TYPE.Account;

	@JsonCreator
	public TxtCSVMapping(@JsonProperty("mapping") List<String> mapping, @JsonProperty("importType") TXT_IMPORT_TYPE pImportType) {
		this.mapping = mapping;
		this.importType = pImportType;
	}

	public TXT_IMPORT_TYPE getImportType() {
		return this.importType;
	}
	
	public void setImportType(TXT_IMPORT_TYPE pImportType) {
		this.importType = pImportType;
	}
	
	public List<String> getMapping() {
		return mapping;
	}

	public void setMapping(List<String> mapping) {
		this.mapping = mapping;
	}
}
