/*
 * Describes the OMC variant of the keyed SageOMConnection import template, which turns itself into
 * an AccountingExportTemplateSageOMC. Jackson creates it through the annotated constructor and
 * records its type name in a "type" property; generateExportTemplateSageOM copies the name,
 * default flag and rebuilt connections into the new export template.
 */
package com.drarotro.easycapture.core.accounting.imports;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.accounting.export.AAccountingExportTemplateSageOM;
import com.drarotro.easycapture.core.accounting.export.AccountingExportTemplateSageOMC;
import com.drarotro.easycapture.core.accounting.export.OBPairValue;
import com.drarotro.easycapture.core.accounting.plugins.sage.SageOMConnection;

import java.util.List;
import java.util.stream.Collectors;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
public class AccountsTemplateImportSageOMC extends AAccountsTemplateImportSageOM {

    /**
     * The id is read from the JSON key "Id" with a capital I; this class's simple name goes to the
     * parent as the last argument, which separates it from the non-OMC subclass.
     */
    @JsonCreator
    public AccountsTemplateImportSageOMC(@JsonProperty("Id") String id, @JsonProperty("name") String name,
                                        @JsonProperty("isDefault") boolean isDefault,
                                        @JsonProperty("crypted") boolean pCrypted,
                                        @JsonProperty("sageConnections") List<OBPairValue<String, SageOMConnection>> pSageConnections,
                                        @JsonProperty("analyticalBreakdownActivate") boolean analyticalBreakdownActivate,
                                        @JsonProperty("ventilationWay") AccountsTemplateImport.VENTILATION_MODE ventilationWay) {

        super(id, name, isDefault, pCrypted, pSageConnections, analyticalBreakdownActivate,ventilationWay, AccountsTemplateImportSageOMC.class.getSimpleName());
    }

    @Override
    public AAccountingExportTemplateSageOM generateExportTemplateSageOM()
    {
        // Returns null for a null or empty connection list instead of an export template with no
        // connections.
        if (getSageConnections() != null && !getSageConnections().isEmpty()) {
            // Builds a new list of new pairs, keeping each key and replacing each value by its
            // clone(); a pair with a null value would throw NullPointerException here.
            List<OBPairValue<String, SageOMConnection>> sageConnections = getSageConnections().stream()
                    .map(obp -> new OBPairValue<String, SageOMConnection>(obp.getKey(),obp.getValue().clone()))
                    .collect(Collectors.toList());

            // The id passed on is null and the fourth argument is false, regardless of this
            // template's own id and crypted flag.
            return new AccountingExportTemplateSageOMC(null, getName(),
                    getIsDefault(), false,
                    sageConnections);
        }else{
            return null;
        }
    }

}
