/*
 * Concrete database import template for SQL sources, with no fields or behaviour of its own beyond
 * its parent. Its constructor always sets the type name, so a template read from JSON and saved
 * again keeps the subtype name that the base class maps back to this class.
 */
package com.drarotro.easycapture.core.accounting.imports;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.accounting.export.OBPairValue;
import com.drarotro.easycapture.core.accounting.plugins.bdd.BDDConnection;

import java.util.ArrayList;
import java.util.List;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "type")
public class AccountsTemplateImportBDDSQL extends AccountsTemplateImportBDD {

    public AccountsTemplateImportBDDSQL(@JsonProperty("Id") String id,
                                           @JsonProperty("name") String name,
                                           @JsonProperty("defaultConnexionString") String defaultConnexionString,
                                           @JsonProperty("isDefault") boolean isDefault,
                                           @JsonProperty("crypted") boolean pCrypted,
                                           @JsonProperty("connexionStrings") ArrayList<OBPairValue<String, BDDConnection>> connexionStrings,
                                           @JsonProperty("sqlRequests") List<OBPairValue<String, String>> sqlRequests,
                                           @JsonProperty("analyticalBreakdownActivate") boolean analyticalBreakdownActivate,
                                           @JsonProperty("ventilationWay") AccountsTemplateImport.VENTILATION_MODE ventilationWay) {
        // This string must equal the name given for this class in the base class subtype list, or
        // the saved template could not be read back as this type.
        super(id, name, defaultConnexionString, isDefault, pCrypted, connexionStrings, sqlRequests, analyticalBreakdownActivate, ventilationWay, "AccountsTemplateImportBDDSQL");
    }


}
