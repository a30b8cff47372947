/*
 * Builds a Sage export template from an import template whose settings Jackson reads from JSON
 * through the creator constructor. The constructor hands every setting, plus a fixed string equal
 * to the class name, to the superclass. generateExportTemplateSageOM later reads the name, default
 * flag and connections back through the inherited getters. An export template is produced only
 * when at least one Sage connection is configured.
 */
package com.drarotro.easycapture.core.accounting.template.imports;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.accounting.plugins.sage.SageOMConnection;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;
import com.drarotro.easycapture.core.accounting.template.export.sage.AAccountingExportTemplateSageOM;
import com.drarotro.easycapture.core.accounting.template.export.sage.AccountingExportTemplateSageOMC;

import java.util.List;
import java.util.stream.Collectors;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type")
public class AccountsTemplateImportSageOMC extends AAccountsTemplateImportSageOM {


    @JsonCreator
    public AccountsTemplateImportSageOMC(@JsonProperty(value = "Id") String Id,
                                         @JsonProperty(value = "name") String pname,
                                         @JsonProperty(value = "templateDefault") boolean ptemplateDefault,
                                         @JsonProperty(value = "crypted") boolean pCrypted,
                                         @JsonProperty(value = "sageConnections") List<OBPairValue<String, SageOMConnection>> psageConnections,
                                         @JsonProperty(value = "analyticalBreakdownActivate") boolean panalyticalBreakdownActivate,
                                         @JsonProperty(value = "ventilationWay") AccountsTemplateImport.VENTILATION_MODE pventilationWay) {
        super(Id, pname, ptemplateDefault, pCrypted, psageConnections, panalyticalBreakdownActivate, pventilationWay, "AccountsTemplateImportSageOMC");
    }

    @Override
    public AAccountingExportTemplateSageOM generateExportTemplateSageOM() {
        // A null or empty connection list yields null rather than an empty export template, so
        // callers must handle a null result.
        if (getSageConnections() != null && !getSageConnections().isEmpty()) {
            // Each pair is rebuilt in the original order with the same key and a clone() of its
            // connection, so two configured connections give the export template a new two-element
            // list.
            List<OBPairValue<String, SageOMConnection>> sageConnections = getSageConnections().stream().map(obp ->
                    new OBPairValue<>(obp.getKey(), obp.getValue().clone())
            ).collect(Collectors.toList());
            // The export template gets a null id and crypted set to false, whatever this
            // template's own crypted flag is.
            return new AccountingExportTemplateSageOMC(null, getName(), getTemplateDefault(), false, sageConnections);
        }else{
            return null;
        }
    }
}
