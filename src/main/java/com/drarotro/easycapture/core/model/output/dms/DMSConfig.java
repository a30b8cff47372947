package com.drarotro.easycapture.core.model.output.dms;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.common.tools.crypto.OBCrypto;
import com.drarotro.easycapture.core.model.general.OBVersion;
import com.drarotro.easycapture.core.model.output.dms.type.DMSTypeBind;

import java.util.ArrayList;
import java.util.List;

import org.jongo.marshall.jackson.oid.MongoId;
import org.jongo.marshall.jackson.oid.MongoObjectId;

import play.libs.Json;

/**
 * Classe principale définissant la sortie DMS.
 */
public class DMSConfig {

    /**
     * Jongo stores this string as the MongoDB ObjectId, read and written under the name "_id".
     */
    @MongoObjectId         // object id will be used for ID
    @MongoId
    // internal mongodb ID
    private String  id                        ;
    private String  address                   ;
    private String  protocol                  ;
    private String  port                      ;
    private List<DMSTypeBind> dmsType         ;
    private String login                      ;
    /**
     * While crypted is true, password and apiKey hold encrypted text. Change them only through
     * crypt and unCrypt so the flag keeps matching their content.
     */
    private String password                   ;
    private boolean autoScan                  = false;
    /**
     * This default only applies through the no-argument constructor. The JSON constructor receives
     * false when deleteDMS is missing.
     */
    private boolean deleteDMS                 = true ;
    private boolean crypted                   = false;
    private OBVersion dmsVersion              ; // connector version
    private boolean refreshDocumentIndexFromDMS         ;
    private DMSConnectionType dmsConnectionType                     ;
    private String apiKey;

    /**
     * Définition de la sortie DMS.
     * @param id identifiant unique
     * @param address adresse du DMS
     * @param protocol protocole pour connexion au DMS
     * @param port port utilisé pour le DMS
     * @param dmsType définition des types de documents disponible dans le DMS
     */
    @JsonCreator
    public DMSConfig (@JsonProperty("_id") String id,
                      @JsonProperty("address") String address,
                      @JsonProperty("protocol") String protocol,
                      @JsonProperty("port") String port,
                      @JsonProperty("dmsType") List<DMSTypeBind> dmsType,
                      @JsonProperty("login") String login,
                      @JsonProperty("password") String password,
                      @JsonProperty("autoScan") boolean autoScan,
                      @JsonProperty("deleteDMS") boolean deleteDMS,
                      @JsonProperty("crypted") boolean pCrypted,
                      @JsonProperty("dmsVersion") OBVersion pDMSVersion,
                      @JsonProperty("refreshDocumentIndexFromDMS") boolean refreshDocumentIndexFromDMS,
                      @JsonProperty("dmsConnectionType") DMSConnectionType dmsConnectionType,
                      @JsonProperty("apiKey") String apiKey
    ){
        this.id = id;
        this.address = address;
        this.protocol = protocol;
        this.port = port;
        this.dmsType = dmsType;
        this.login = login;
        this.password = password;
        this.autoScan = autoScan;
        this.deleteDMS = deleteDMS;
        this.crypted = pCrypted;
        this.refreshDocumentIndexFromDMS = refreshDocumentIndexFromDMS ;
        this.apiKey = apiKey;
        this.dmsConnectionType = dmsConnectionType;
        // DMS Version - version par défaut si non renseigné
        this.dmsVersion = pDMSVersion != null ? pDMSVersion : new OBVersion();

        // Si le type de connexion DMS n'est pas présent
        // ==> Définir le type de connexion à partir des identifiants connus
       if (this.dmsConnectionType == null){
           // A missing connection type is inferred here. A login and a password that are both
           // non-empty give Basic_Authentification. Anything else gives API_Key, even when apiKey
           // is null or empty.
           if (login != null && !login.isEmpty() && password != null && !password.isEmpty()){ // Connexion avec un login + mdp
               this.dmsConnectionType = DMSConnectionType.Basic_Authentification;
           }
           else{ // Sinon connexion avec une clef API
               this.dmsConnectionType = DMSConnectionType.API_Key;
           }
       }
    }

    public OBVersion getDmsVersion() {
        return dmsVersion;
    }

    public void setDmsVersion(OBVersion dmsVersion) {
        this.dmsVersion = dmsVersion;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * This path leaves dmsConnectionType, dmsType and the credentials null. Only dmsVersion gets a
     * default.
     */
    public DMSConfig() {
        this.dmsVersion = new OBVersion();
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public List<DMSTypeBind> getDmsType() {
        return dmsType;
    }

    /**
     * Returns the first binding whose docType equals type, or null when there is none or the list
     * is null.
     */
    public DMSTypeBind getDmsTypeByType(String type){
        if (dmsType != null) {
            for (DMSTypeBind dms : dmsType) {
                if (dms.getDocType().equals(type)) {
                    return dms;
                }
            }
        }
        return null;
    }

    /**
     * Any binding with the same docType is removed first, so the new one ends up last and that
     * docType appears only once.
     */
    public void addDmsType(DMSTypeBind pdmsType) {
        if (dmsType == null){
            dmsType = new ArrayList<>();
        }
        // Suppression de l'ancien DMSTypeBind
        dmsType.removeIf(d -> d.getDocType().equals(pdmsType.getDocType()));
        dmsType.add(pdmsType);
    }

    public void setDmsType(List<DMSTypeBind> dmsType) {
        this.dmsType = dmsType;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public boolean getAutoScan() {
        return autoScan;
    }

    public void setAutoScan(boolean autoScan) {
        this.autoScan = autoScan;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean getCrypted() {
        return crypted;
    }

    public void setCrypted(boolean crypted) {
        this.crypted = crypted;
    }

    public DMSConnectionType getDmsConnectionType(){
        return dmsConnectionType;
    }

    public void setDmsConnectionType(DMSConnectionType dmsConnectionType){
        this.dmsConnectionType = dmsConnectionType;
    }

    public String getApiKey(){
        return apiKey;
    }

    public void setApiKey(String apiKey){
        this.apiKey = apiKey;
    }

    /**
     * Passer certains champs en cryptés (le mot de passe et la clé API).
     * @param obCrypto permet de crypter / décrypter les données sensibles
     */
    public void crypt(OBCrypto obCrypto){
        // The flag makes a second call a no-op, so values are never encrypted twice.
        if (crypted) {
            return;
        }
        password = obCrypto.encrypt(password);
        apiKey = obCrypto.encrypt(apiKey);
        crypted = true;
    }

    /**
     * Passer les champs cryptés en clairs (le mot de passe et la clé API).
     * @param obCrypto permet de crypter / décrypter les données sensibles
     */
    public void unCrypt(OBCrypto obCrypto){
        // Returns without decrypting when the values are already plain, so plain text is never
        // decrypted.
        if (!crypted) {
            return;
        }
        password = obCrypto.decrypt(password);
        apiKey = obCrypto.decrypt(apiKey);
        crypted = false;
    }

    public boolean getDeleteDMS() {
        return deleteDMS;
    }

    public void setDeleteDMS(boolean deleteDMS) {
        this.deleteDMS = deleteDMS;
    }

    /**
     * The hash is built from the serialized JSON, so it changes after crypt, unCrypt or any
     * setter. Do not mutate an instance while it is a key in a hash-based collection.
     */
    @Override
    public int hashCode() {
        return Json.toJson(this).toString().hashCode();
    }

    @JsonIgnore
    public boolean canConfigDMSRules(){
        // Both constructors set dmsVersion, but setDmsVersion(null) would make this call throw.
        // @JsonIgnore keeps this value out of the JSON and therefore out of hashCode.
        return dmsVersion.isHigherThan(new OBVersion("6.10.2")) >= 0;
    }

    public boolean getRefreshDocumentIndexFromDMS() {
        return refreshDocumentIndexFromDMS;
    }

    public void setRefreshDocumentIndexFromDMS(boolean refreshDocumentIndexFromDMS) {
        this.refreshDocumentIndexFromDMS = refreshDocumentIndexFromDMS;
    }
}
