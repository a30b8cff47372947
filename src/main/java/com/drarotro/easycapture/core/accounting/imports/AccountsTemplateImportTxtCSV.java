/*
 * Describes a text or CSV import template for accounts. Jackson builds it through the annotated
 * constructor, which hands the shared fields to the parent template and keeps the separator, the
 * column mappings, the account ranges and the default general accounts locally. The "type"
 * property in the JSON picks this subclass by its logical name.
 */
package com.drarotro.easycapture.core.accounting.imports;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.tools.crypto.OBCrypto;
import com.drarotro.easycapture.core.accounting.export.OBPairValue;

import java.util.List;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
public class AccountsTemplateImportTxtCSV extends AccountsTemplateImport {

	/**
	 * Selects whether an imported line is read as a general account or as an analytical entry.
	 */
	public enum TXT_IMPORT_TYPE {
		Account, Analytical
	}

	/**
	 * The constructor never sets this, so it stays 0 unless setBeginAt is called, or Jackson fills
	 * a "beginAt" property through that setter.
	 */
	private int beginAt;
	private String separator;
	private List<TxtCSVMapping> mapping;
	/**
	 * Each entry pairs two strings, read from the JSON property "rangeAccount".
	 */
	private List<OBPairValue<String, String>> rangeAccount;
	private List<OBPairValue<String, String>> defaultGeneralAccount;
	/**
	 * The constructor body runs after this initializer and always assigns the deserialized
	 * argument, so Account remains only if that argument is Account.
	 */
	private TXT_IMPORT_TYPE importType = TXT_IMPORT_TYPE.Account;

	@JsonCreator
	public AccountsTemplateImportTxtCSV(@JsonProperty("Id") String id, @JsonProperty("name") String name,
			@JsonProperty("isDefault") boolean isDefault, @JsonProperty("crypted") boolean pCrypted,
			@JsonProperty("separator") String separator,
			@JsonProperty("mapping") List<TxtCSVMapping> mapping,
			@JsonProperty("rangeAccount") List<OBPairValue<String, String>> rangeAccount,
			@JsonProperty("defaultGeneralAccount") List<OBPairValue<String, String>> defaultGeneralAccount,
			@JsonProperty("analyticalBreakdownActivate") boolean analyticalBreakdownActivate,
			@JsonProperty("ventilationWay") VENTILATION_MODE ventilationWay,
			@JsonProperty("importType") TXT_IMPORT_TYPE importType) {
		// Passes this class's simple name as a string together with the crypted flag, so the
		// parent receives its subtype name explicitly and does not take it from reflection.
		super(id, name, isDefault, analyticalBreakdownActivate, ventilationWay, "AccountsTemplateImportTxtCSV", pCrypted);
		this.separator = separator;
		this.mapping = mapping;
		this.rangeAccount = rangeAccount;
		this.defaultGeneralAccount = defaultGeneralAccount;
		this.importType = importType;
	}

	public TXT_IMPORT_TYPE getImportType() {
		return this.importType;
	}

	public void setImportType(TXT_IMPORT_TYPE pImportType) {
		this.importType = pImportType;
	}

	public int getBeginAt() {
		return beginAt;
	}

	public void setBeginAt(int beginAt) {
		this.beginAt = beginAt;
	}

	public String getSeparator() {
		return separator;
	}

	public void setSeparator(String separator) {
		this.separator = separator;
	}

	public List<TxtCSVMapping> getMapping() {
		return mapping;
	}

	public void setMapping(List<TxtCSVMapping> mapping) {
		this.mapping = mapping;
	}
	
	public List<OBPairValue<String, String>> getRangeAccount() {
		return rangeAccount;
	}
	public void setRangeAccount(
			List<OBPairValue<String, String>> rangeAccount) {
		this.rangeAccount = rangeAccount;
	}
	public List<OBPairValue<String, String>> getDefaultGeneralAccount() {
		return defaultGeneralAccount;
	}
	public void setDefaultGeneralAccount(
			List<OBPairValue<String, String>> defaultGeneralAccount) {
		this.defaultGeneralAccount = defaultGeneralAccount;
	}

	/**
	 * The body is empty, so no field of this template is changed when encrypting.
	 */
	@Override
	public void doCrypt(OBCrypto obCrypto) {
	}

	/**
	 * The body is empty, so no field of this template is changed when decrypting.
	 */
	@Override
	public void doUnCrypt(OBCrypto obCrypto) {
	}
}
