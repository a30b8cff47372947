/*
 * Export template for text or CSV output. It holds a template string, a character encoding, the
 * ExportVariable list whose entries format each value, and a CompactExport option that chooses
 * between a plain file and a zip. Like the script template, it forces type to TYPE and
 * templateDefault to false. It stores nothing encrypted and answers false to removeDocumentType.
 */
package com.drarotro.easycapture.core.accounting.template.export;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.tools.crypto.OBCrypto;

import java.util.List;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type")
@SuppressWarnings("UnusedDeclaration")
public class AccountingExportTemplateTxtCSV extends AccountingExportTemplate{

    @JsonIgnore
    public static final String TYPE = "AccountingExportTemplateTxtCSV";

    private String template;
    private String encoding;
    /**
     * Kept by reference as given; null is accepted both here and in the setter.
     */
    private List<ExportVariable> exportVariableList;
    private CompactExport compactExportOption;

    @JsonCreator
    public AccountingExportTemplateTxtCSV(@JsonProperty("Id") String id, @JsonProperty("name") String name, @JsonProperty("crypted") boolean pCrypted, @JsonProperty("template") String template, @JsonProperty("exportVariableList") List<ExportVariable> exportVariableList, @JsonProperty("encoding") String encoding, @JsonProperty("compactExportOption") CompactExport compactExportOption){
       super(id,name,false,TYPE, pCrypted);
        this.exportVariableList = exportVariableList;
        this.template = template;
        this.encoding = encoding;
        this.compactExportOption = compactExportOption;
        // A stored document without compactExportOption falls back to FILE_ALONE, so the getter is
        // non-null right after construction. setCompactExportOption can still store null later.
        if(this.compactExportOption == null){
            this.compactExportOption = CompactExport.FILE_ALONE;
        }
    }

    @Override
    public boolean removeDocumentType(String pDocumentTypeID) {
        return false;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public List<ExportVariable> getExportVariableList() {
        return exportVariableList;
    }

    public void setExportVariableList(List<ExportVariable> exportVariableList) {
        this.exportVariableList = exportVariableList;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    /**
     * Empty because no field here is encrypted; the base class still sets crypted to true.
     */
    @Override
    public void doCrypt(OBCrypto obCrypto) {

    }

    @Override
    public void doUnCrypt(OBCrypto obCrypto) {

    }

    public CompactExport getCompactExportOption() {return compactExportOption;}

    public void setCompactExportOption(CompactExport compactExportOption) {this.compactExportOption = compactExportOption;}
}
