/*
 * Base for import templates that carry a list of SageOMConnection entries, each held as the value
 * of a string-keyed pair. It passes the shared template settings up to AccountsTemplateImport. It
 * makes generateAssociatedExportTemplate return the subclass's SageOM export template instead of
 * the inherited null. doCrypt and doUnCrypt walk the same list, calling crypt or unCrypt on each
 * connection in place, and do nothing when the list is null.
 */
package com.drarotro.easycapture.core.accounting.template.imports;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.common.tools.crypto.OBCrypto;
import com.drarotro.easycapture.core.accounting.plugins.sage.SageOMConnection;
import com.drarotro.easycapture.core.accounting.template.export.AccountingExportTemplate;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;
import com.drarotro.easycapture.core.accounting.template.export.sage.AAccountingExportTemplateSageOM;

import java.util.ArrayList;
import java.util.List;

public abstract class AAccountsTemplateImportSageOM extends AccountsTemplateImport {

    /**
     * The empty list set here is replaced by the constructor argument, so after Jackson
     * deserialization it is null when the JSON has no sageConnections key.
     */
    private List<OBPairValue<String, SageOMConnection>> sageConnections = new ArrayList<>();

    @JsonCreator
    public AAccountsTemplateImportSageOM(@JsonProperty("Id") String id, @JsonProperty("name") String name,
                                         @JsonProperty("templateDefault") boolean templateDefault,
                                         @JsonProperty("crypted") boolean pCrypted,
                                         @JsonProperty("sageConnections") List<OBPairValue<String, SageOMConnection>> pSageConnections,
                                         @JsonProperty("analyticalBreakdownActivate") boolean analyticalBreakdownActivate,
                                         @JsonProperty("ventilationWay") VENTILATION_MODE ventilationWay,
                                         @JsonProperty("type") String type) {
        super(id, name, templateDefault, analyticalBreakdownActivate, ventilationWay, type, pCrypted);
        this.sageConnections = pSageConnections;
    }

    public abstract  AAccountingExportTemplateSageOM generateExportTemplateSageOM();

    public List<OBPairValue<String, SageOMConnection>> getSageConnections() {
        return sageConnections;
    }

    public void setSageConnections(List<OBPairValue<String, SageOMConnection>> sageConnections) {
        this.sageConnections = sageConnections;
    }

    /**
     * Replaces the base version's null result with whatever the concrete subclass builds in
     * generateExportTemplateSageOM.
     */
    public AccountingExportTemplate generateAssociatedExportTemplate() {
        return this.generateExportTemplateSageOM();
    }

    /**
     * Only the connection values are changed; the string keys of the pairs stay as they are.
     */
    public void doCrypt(OBCrypto obCrypto) {

        if(sageConnections  == null){
            return;
        }
        sageConnections.forEach( obp ->
            obp.getValue().crypt(obCrypto));
    }

    public void doUnCrypt(OBCrypto obCrypto) {

        if(sageConnections  == null){
            return;
        }

        sageConnections.forEach( obp ->
            obp.getValue().unCrypt(obCrypto));
    }
}
