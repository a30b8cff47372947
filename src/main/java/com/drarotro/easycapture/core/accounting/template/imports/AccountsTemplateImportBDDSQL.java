/*
 * Concrete database import template whose creator takes every setting except the type and always
 * passes AccountsTemplateImportBDDSQL up as the type value.
 */
package com.drarotro.easycapture.core.accounting.template.imports;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.accounting.plugins.bdd.BDDConnection;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses the same type-id rules as AccountsTemplateImport: the id is read from the existing type
 * property.
 */
@JsonTypeInfo(
    use = JsonTypeInfo.Id.NAME,
    include = JsonTypeInfo.As.EXISTING_PROPERTY,
    property = "type")
public class AccountsTemplateImportBDDSQL extends AccountsTemplateImportBDD {

    public AccountsTemplateImportBDDSQL(@JsonProperty("Id") String id, @JsonProperty("name") String name,
                                        @JsonProperty("defaultConnexionString") String defaultConnexionString,
                                        @JsonProperty("templateDefault") boolean templateDefault,
                                        @JsonProperty("crypted") boolean pCrypted,
                                        @JsonProperty("connexionStrings") ArrayList<OBPairValue<String, BDDConnection>> connexionStrings,
                                        @JsonProperty("sqlRequests") List<OBPairValue<String, String>> sqlRequests,
                                        @JsonProperty("analyticalBreakdownActivate") boolean analyticalBreakdownActivate,
                                        @JsonProperty("ventilationWay") VENTILATION_MODE ventilationWay) {
            // The hard-coded type matches the name registered for this class in
            // AccountsTemplateImport's subtype list, so a template written with this value
            // deserializes back into AccountsTemplateImportBDDSQL; changing either string alone
            // breaks that round trip.
            super(id, name, defaultConnexionString, templateDefault, pCrypted, connexionStrings, sqlRequests, analyticalBreakdownActivate, ventilationWay, "AccountsTemplateImportBDDSQL");
    }
}
