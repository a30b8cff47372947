/*
 * Base for import templates that read accounts from a database. It holds connections keyed by
 * reference, SQL requests keyed by reference, and the reference of the connection used by default.
 * Jackson builds it through the annotated constructor, which replaces the default empty lists with
 * the JSON values. Encryption covers each connection and the default reference string; the SQL
 * requests are left as they are.
 */
package com.drarotro.easycapture.core.accounting.imports;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.common.tools.crypto.OBCrypto;
import com.drarotro.easycapture.core.accounting.export.OBPairValue;
import com.drarotro.easycapture.core.accounting.plugins.bdd.BDDConnection;

import java.util.ArrayList;
import java.util.List;

public abstract class AccountsTemplateImportBDD extends AccountsTemplateImport {


    /**
     * Declared as ArrayList rather than List, so JSON and setters must supply that concrete type.
     */
    private ArrayList<OBPairValue<String, BDDConnection>> connexionStrings = new ArrayList<>();   //key : idRef of connexion string
    private List<OBPairValue<String, String>> sqlRequests = new ArrayList<>();  //key : idRef of request
    private String defaultConnexionString;  //ref of connexionString by default

    @JsonCreator
    public AccountsTemplateImportBDD(@JsonProperty("Id") String id,
                                         @JsonProperty("name") String name,
                                         @JsonProperty("defaultConnexionString") String defaultConnexionString,
                                         @JsonProperty("isDefault") boolean isDefault,
                                         @JsonProperty("crypted") boolean pCrypted,
                                         @JsonProperty("connexionStrings") ArrayList<OBPairValue<String, BDDConnection>> connexionStrings,
                                         @JsonProperty("sqlRequests") List<OBPairValue<String, String>> sqlRequests,
                                         @JsonProperty("analyticalBreakdownActivate") boolean analyticalBreakdownActivate,
                                         @JsonProperty("ventilationWay") AccountsTemplateImport.VENTILATION_MODE ventilationWay,
                                         @JsonProperty("type") String type) {
        super(id, name, isDefault, analyticalBreakdownActivate, ventilationWay, type, pCrypted);
        this.defaultConnexionString = defaultConnexionString;
        // These assignments replace the empty defaults, so a missing JSON property leaves the
        // field null.
        this.connexionStrings = connexionStrings;
        this.sqlRequests = sqlRequests;
    }


    public List<OBPairValue<String, String>> getSqlRequests() {
        return sqlRequests;
    }

    public void setSqlRequests(List<OBPairValue<String, String>> sqlRequests) {
        this.sqlRequests = sqlRequests;
    }

    public ArrayList<OBPairValue<String, BDDConnection>> getConnexionStrings() {
        return connexionStrings;
    }

    public void setConnexionStrings(ArrayList<OBPairValue<String, BDDConnection>> connexionStrings) {
        this.connexionStrings = connexionStrings;
    }

    public String getDefaultConnexionString() {
        return defaultConnexionString;
    }

    public void setDefaultConnexionString(String defaultConnexionString) {
        this.defaultConnexionString = defaultConnexionString;
    }

    @Override
    public void doCrypt(OBCrypto obCrypto) {
        // Each connection encrypts itself; the default reference is then encrypted here, even when
        // the connection list is null.
        if (connexionStrings != null) connexionStrings.forEach(obp -> obp.getValue().crypt(obCrypto));
        defaultConnexionString = obCrypto.encrypt(defaultConnexionString);
    }

    @Override
    public void doUnCrypt(OBCrypto obCrypto) {
        if (connexionStrings != null) connexionStrings.forEach(obp -> obp.getValue().unCrypt(obCrypto));
        // Reverses doCrypt: connections decrypt themselves, then the default reference is
        // decrypted with the same OBCrypto.
        defaultConnexionString = obCrypto.decrypt(defaultConnexionString);
    }
}
