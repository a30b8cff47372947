/*
 * Describes how a text or CSV file is imported: the column separator, a list of column mappings,
 * pairs giving account ranges, pairs giving default general accounts, and whether rows are read as
 * Account or Analytical entries. Jackson fills the object through the creator constructor. That
 * constructor passes the shared template settings to the superclass and keeps the rest in this
 * class. The getters and setters expose every field exactly as stored, without copies. The nested
 * TXT_IMPORT_TYPE enum is also used by each TxtCSVMapping, so a template and its mappings each
 * carry their own import type.
 */
package com.drarotro.easycapture.core.accounting.template.imports.txtcsv;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.tools.crypto.OBCrypto;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;
import com.drarotro.easycapture.core.accounting.template.imports.AccountsTemplateImport;

import java.util.List;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type")
public class AccountsTemplateImportTxtCSV extends AccountsTemplateImport {

    // begin at
    private int beginAt;

    // separator
    private String separator;

    // mapping
    private List<TxtCSVMapping>  mapping;

    // range of account generation
    private List<OBPairValue<String,String>> rangeAccount;

    // default account
    private List< OBPairValue<String, String> > defaultGeneralAccount;

    /**
     * Two modes, Account and Analytical; this template and every TxtCSVMapping each hold one value
     * of it.
     */
    public enum TXT_IMPORT_TYPE{
        Account,
        Analytical
    };

    /**
     * The Account initializer only lasts until the constructor body runs and assigns the
     * importType argument. Jackson passes null for a missing enum property, so JSON without
     * importType leaves this field null.
     */
    private TXT_IMPORT_TYPE importType = TXT_IMPORT_TYPE.Account;

    @JsonCreator
    public AccountsTemplateImportTxtCSV(@JsonProperty(value = "Id") String Id,
                                        @JsonProperty(value = "name") String pname,
                                        @JsonProperty(value = "templateDefault") boolean ptemplateDefault,
                                        @JsonProperty(value = "crypted") boolean pCrypted,
                                        @JsonProperty(value = "separator") String pSeparator,
                                        @JsonProperty(value = "mapping") List<TxtCSVMapping>  pMapping,
                                        @JsonProperty(value = "rangeAccount") List<OBPairValue<String,String>>  pRangAccount,
                                        @JsonProperty(value = "defaultGeneralAccount") List< OBPairValue<String, String> > pDefaultGeneralAccount,
                                        @JsonProperty(value = "analyticalBreakdownActivate") boolean panalyticalBreakdownActivate,
                                        @JsonProperty(value = "ventilationWay") AccountsTemplateImport.VENTILATION_MODE pventilationWay,
                                        @JsonProperty(value = "importType") TXT_IMPORT_TYPE pimportType) {
        // beginAt is not a creator property, so after construction it holds 0 until setBeginAt is
        // called.
        super(Id, pname, ptemplateDefault, panalyticalBreakdownActivate, pventilationWay, "AccountsTemplateImportTxtCSV", pCrypted);
        // The separator and the three lists are kept by reference and are null when the JSON omits
        // them.
        separator = pSeparator;
        mapping = pMapping;
        rangeAccount = pRangAccount;
        defaultGeneralAccount = pDefaultGeneralAccount;
        importType = pimportType;
    }

    public TXT_IMPORT_TYPE getImportType() {
        return importType;
    }

    public void setImportType(TXT_IMPORT_TYPE importType) {
        this.importType = importType;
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

    public void setRangeAccount(List<OBPairValue<String, String>> rangeAccount) {
        this.rangeAccount = rangeAccount;
    }

    public List<OBPairValue<String, String>> getDefaultGeneralAccount() {
        return defaultGeneralAccount;
    }

    public void setDefaultGeneralAccount(List<OBPairValue<String, String>> defaultGeneralAccount) {
        this.defaultGeneralAccount = defaultGeneralAccount;
    }

    @Override
    public void doCrypt(OBCrypto obCrypto) {

    }

    @Override
    public void doUnCrypt(OBCrypto obCrypto) {

    }
}
