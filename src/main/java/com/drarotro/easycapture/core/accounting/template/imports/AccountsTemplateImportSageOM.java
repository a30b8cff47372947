/*
 * Holds an account import template made of named connections, readable by Jackson with its type
 * carried in an existing "type" property. generateExportTemplateSageOM turns the stored
 * connections into a new export template, or returns null when there are none.
 */
package com.drarotro.easycapture.core.accounting.template.imports;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.accounting.plugins.sage.SageOMConnection;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;
import com.drarotro.easycapture.core.accounting.template.export.sage.AAccountingExportTemplateSageOM;
import com.drarotro.easycapture.core.accounting.template.export.sage.AccountingExportTemplateSageOM;

import java.util.List;
import java.util.stream.Collectors;

@JsonTypeInfo(use=JsonTypeInfo.Id.NAME, include=JsonTypeInfo.As.EXISTING_PROPERTY, property="type")
public class AccountsTemplateImportSageOM  extends AAccountsTemplateImportSageOM{

	@JsonCreator
	public AccountsTemplateImportSageOM(
			@JsonProperty("Id") String id, 
			@JsonProperty("name") String name,
			@JsonProperty("templateDefault") boolean templateDefault,
			@JsonProperty("crypted") boolean crypted,
			@JsonProperty("sageConnections") List<OBPairValue<String,SageOMConnection>> sageConnections,
			@JsonProperty("analyticalBreakdownActivate") boolean analyticalBreakdownActivate,
			@JsonProperty("ventilationWay") AccountsTemplateImport.VENTILATION_MODE ventilationWay) {
		// The last argument is the class's own simple name, the value the "type" property carries
		// for @JsonTypeInfo.
		super(id, name, templateDefault, crypted, sageConnections, analyticalBreakdownActivate, ventilationWay,"AccountsTemplateImportSageOM");
	}

	@Override
	public AAccountingExportTemplateSageOM generateExportTemplateSageOM() {
		
		// A null or empty connection list makes the method return null, so callers must handle the
		// absence of an export template.
		if(getSageConnections()!=null&& !getSageConnections().isEmpty()) {
			
			// Each pair is rebuilt with the same key and the result of clone() on its connection.
			// The export template therefore gets new pair objects, not this template's list
			// entries.
			List<OBPairValue<String, SageOMConnection>> sageConnections = getSageConnections().stream()
					//on copie chaque connexion
					.map(obp-> new OBPairValue<String,SageOMConnection>(obp.getKey(),obp.getValue().clone()))
					.collect(Collectors.toList());
			
			// The id is null and the crypted flag is always false, whatever this template's own
			// flag; only the name and the default flag are carried over.
			return new AccountingExportTemplateSageOM(null, this.getName(), this.getTemplateDefault(), false, sageConnections);
		}
		return null;
	}

}
