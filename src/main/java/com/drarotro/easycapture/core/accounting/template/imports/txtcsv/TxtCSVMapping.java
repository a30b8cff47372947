/*
 * Groups an ordered list of column definitions with the import type they apply to. Jackson builds
 * the object from the columns and importType properties, and the getters and setters expose both
 * as stored.
 */
package com.drarotro.easycapture.core.accounting.template.imports.txtcsv;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class TxtCSVMapping {

    private List<ATxtCSVColumn> columns;

    /**
     * The Account default is replaced by the constructor argument, so JSON without importType
     * leaves this null.
     */
    private AccountsTemplateImportTxtCSV.TXT_IMPORT_TYPE importType = AccountsTemplateImportTxtCSV.TXT_IMPORT_TYPE.Account;

    @JsonCreator
    public TxtCSVMapping(@JsonProperty(value = "columns") List<ATxtCSVColumn> pColumns,
                         @JsonProperty(value = "importType") AccountsTemplateImportTxtCSV.TXT_IMPORT_TYPE pimportType) {
        columns = pColumns;
        importType = pimportType;
    }

    public AccountsTemplateImportTxtCSV.TXT_IMPORT_TYPE getImportType() {
        return importType;
    }

    public void setImportType(AccountsTemplateImportTxtCSV.TXT_IMPORT_TYPE importType) {
        this.importType = importType;
    }

    public List<ATxtCSVColumn> getColumns() {
        return columns;
    }

    public void setColumns(List<ATxtCSVColumn> columns) {
        this.columns = columns;
    }
}
