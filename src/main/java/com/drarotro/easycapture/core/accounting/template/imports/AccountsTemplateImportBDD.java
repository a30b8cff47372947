/*
 * Abstract base for database import templates, holding a list of named BDDConnection entries, a
 * list of named SQL request strings and a separate default connection string. Its creator passes
 * the shared settings up to AccountsTemplateImport and stores the three values as given, so any of
 * them is null when the JSON omits it. doCrypt and doUnCrypt change the connections and the
 * default string in place and work as a pair. The SQL requests are touched by neither.
 */
package com.drarotro.easycapture.core.accounting.template.imports;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.common.tools.crypto.OBCrypto;
import com.drarotro.easycapture.core.accounting.plugins.bdd.BDDConnection;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;

import java.util.ArrayList;
import java.util.List;

public abstract class AccountsTemplateImportBDD extends AccountsTemplateImport {
    /**
     * Keys are strings naming each entry, and the values are the BDDConnection objects that
     * doCrypt and doUnCrypt change in place.
     */
    private ArrayList<OBPairValue<String, BDDConnection>> connexionStrings = new ArrayList<>();

    /**
     * Each pair links a string key to SQL text; this list is stored and returned as is, with no
     * encryption.
     */
    private List<OBPairValue<String, String>> sqlRequests = new ArrayList<>();

    private String defaultConnexionString;

    @JsonCreator
    public AccountsTemplateImportBDD(@JsonProperty("Id") String id, @JsonProperty("name") String name,
                                     @JsonProperty("defaultConnexionString") String defaultConnexionString,
                                     @JsonProperty("templateDefault") boolean templateDefault,
                                     @JsonProperty("crypted") boolean pCrypted,
                                     @JsonProperty("connexionStrings") ArrayList<OBPairValue<String, BDDConnection>> connexionStrings,
                                     @JsonProperty("sqlRequests") List<OBPairValue<String, String>> sqlRequests,
                                     @JsonProperty("analyticalBreakdownActivate") boolean analyticalBreakdownActivate,
                                     @JsonProperty("ventilationWay") VENTILATION_MODE ventilationWay,
                                     @JsonProperty("type") String type) {
        super(id, name, templateDefault, analyticalBreakdownActivate, ventilationWay, type, pCrypted);
        this.defaultConnexionString = defaultConnexionString;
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

    /**
     * Not idempotent: the default string is replaced by its encrypted form, so a second call would
     * encrypt that ciphertext again.
     */
    @Override
    public void doCrypt(OBCrypto obCrypto) {
        // crypt connection string
        if(connexionStrings != null){
            connexionStrings.forEach(obp -> obp.getValue().crypt(obCrypto));
        }

        // crypt default connection String
        defaultConnexionString = obCrypto.encrypt(defaultConnexionString);
    }

    /**
     * Reverses doCrypt in the same order, first the connections and then the default string,
     * replacing each with its decrypted form.
     */
    @Override
    public void doUnCrypt(OBCrypto obCrypto) {
        // uncrypt connection string
        if(connexionStrings != null) {
            connexionStrings.forEach(obp -> obp.getValue().unCrypt(obCrypto));
        }

        // uncrypt default connection String
        defaultConnexionString = obCrypto.decrypt(defaultConnexionString);
    }
}
