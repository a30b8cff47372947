/*
 * Describes an XML import template. A string-to-string map of XML values sits alongside the shared
 * template settings, which go to the parent constructor. Jackson builds it through the annotated
 * constructor and selects this subclass from the "type" property. Both crypt hooks are empty, so
 * the map passes through encryption and decryption untouched.
 */
package com.drarotro.easycapture.core.accounting.imports;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.tools.crypto.OBCrypto;

import java.util.Map;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
public class AccountsTemplateImportXML extends AccountsTemplateImport {
	private Map<String, String> xmlValues;

	@JsonCreator
	public AccountsTemplateImportXML(@JsonProperty("Id") String id, @JsonProperty("name") String name,
			@JsonProperty("crypted") boolean pCrypted,
			@JsonProperty("xmlValues") Map<String, String> xmlValues,
			@JsonProperty("isDefault") boolean isDefault,
			@JsonProperty("analyticalBreakdownActivate") boolean analyticalBreakdownActivate,
			@JsonProperty("ventilationWay") VENTILATION_MODE ventilationWay) {
		// The parent receives this subclass's name as a literal string together with the crypted
		// flag.
		super(id, name, isDefault, analyticalBreakdownActivate, ventilationWay, "AccountsTemplateImportXML", pCrypted);
		this.xmlValues = xmlValues;
	}

	public Map<String, String> getXmlValues() {
		return xmlValues;
	}

	public void setXmlValues(Map<String, String> xmlValues) {
		this.xmlValues = xmlValues;
	}

    @Override
    public void doCrypt(OBCrypto obCrypto) {
    }
    
    @Override
    public void doUnCrypt(OBCrypto obCrypto) {
    }
}
