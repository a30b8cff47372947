/*
 * Keeps a list of key/connection pairs for a Sage OM export template and applies encryption or
 * decryption to the connection held in each pair. The constructor passes the shared template
 * fields to AccountingExportTemplate and stores the list it is given. doCrypt and doUnCrypt walk
 * that list and call crypt or unCrypt with the same OBCrypto on each pair's value. The type string
 * comes from the concrete subclass.
 */
package com.drarotro.easycapture.core.accounting.export;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.common.tools.crypto.OBCrypto;
import com.drarotro.easycapture.core.accounting.plugins.sage.SageOMConnection;

import java.util.ArrayList;
import java.util.List;

public class AAccountingExportTemplateSageOM extends AccountingExportTemplate{
    /**
     * The empty-list default is replaced by whatever the constructor receives, which can be null
     * when JSON omits "sageConnections", so both crypt methods guard against null.
     */
    private List<OBPairValue<String, SageOMConnection>> sageConnections = new ArrayList<>();

    public AAccountingExportTemplateSageOM(@JsonProperty("Id") String id, @JsonProperty("name") String name,
                                           @JsonProperty("templateDefault") boolean templateDefault,
                                           @JsonProperty("crypted") boolean pCrypted,
                                           @JsonProperty("sageConnections") List<OBPairValue<String, SageOMConnection>> pSageConnections,
                                           @JsonProperty("type") String type) {
        // The parent constructor takes type before the crypted flag, the reverse of this
        // constructor's parameter order.
        super(id, name, templateDefault, type, pCrypted);
        this.sageConnections = pSageConnections;
    }

    public List<OBPairValue<String, SageOMConnection>> getSageConnections() {
        return sageConnections;
    }

    public void setSageConnections(List<OBPairValue<String, SageOMConnection>> sageConnections) {
        this.sageConnections = sageConnections;
    }


    @Override
    public void doCrypt(OBCrypto obCrypto) {
        if(this.sageConnections == null) return;
        // Only the pair's value is encrypted, and the string key is left as it is. A pair whose
        // value is null would throw here.
        sageConnections.forEach(obp -> obp.getValue().crypt(obCrypto));
    }
    @Override
    public void doUnCrypt(OBCrypto obCrypto) {
        if(this.sageConnections == null) return;
        sageConnections.forEach(obp -> obp.getValue().unCrypt(obCrypto));
    }
}
