/*
 * Holds an XML import template: the shared template settings go to the superclass, and a map of
 * string XML values is kept here. Jackson builds the object through the creator constructor. The
 * getter and setter expose that map exactly as stored.
 */
package com.drarotro.easycapture.core.accounting.template.imports;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.tools.crypto.OBCrypto;

import java.util.Map;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type")
public class AccountsTemplateImportXML extends AccountsTemplateImport {

    /**
     * The map is assigned by reference, so a missing xmlValues property leaves it null, and later
     * changes to the caller's map show up here.
     */
    private Map<String,String> xmlValues;

    @JsonCreator
    public AccountsTemplateImportXML(  @JsonProperty(value = "Id") String Id,
                                          @JsonProperty(value = "name") String pname,
                                          @JsonProperty(value = "crypted") boolean pCrypted,
                                          @JsonProperty(value = "xmlValues") Map<String,String> pxmlValues,
                                          @JsonProperty(value = "templateDefault") boolean ptemplateDefault,
                                          @JsonProperty(value = "analyticalBreakdownActivate") boolean panalyticalBreakdownActivate,
                                          @JsonProperty(value = "ventilationWay") AccountsTemplateImport.VENTILATION_MODE pventilationWay) {
        // Unlike the Sage constructor, the superclass here takes the crypted flag last, after a
        // fixed type string equal to the class name.
        super(Id, pname, ptemplateDefault, panalyticalBreakdownActivate ,pventilationWay, "AccountsTemplateImportXML", pCrypted);
        xmlValues = pxmlValues;
    }

    public Map<String,String> getXmlValues(){
        return xmlValues;
    }

    public void setXmlValues(Map<String,String> pxmlValues){
        xmlValues = pxmlValues;
    }

    @Override
    public void doCrypt(OBCrypto obCrypto) {

    }

    @Override
    public void doUnCrypt(OBCrypto obCrypto) {

    }
}
