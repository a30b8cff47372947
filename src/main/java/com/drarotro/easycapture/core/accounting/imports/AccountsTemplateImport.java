/*
 * Common base for account import templates, stored in MongoDB through Jongo and read from JSON,
 * where a "type" property selects one of five subclasses. It keeps the shared settings: id, name,
 * default flag, analytical breakdown switch and ventilation mode. It also keeps a crypted flag
 * that guards encryption: crypt runs the subclass hook doCrypt only when the template is plain and
 * then sets the flag, and unCrypt does the reverse. Subclasses choose which fields are encrypted,
 * and they may give an export template through generateAssociatedExportTemplate.
 */
package com.drarotro.easycapture.core.accounting.imports;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.tools.crypto.OBCrypto;
import com.drarotro.easycapture.core.accounting.export.AccountingExportTemplate;

import org.jongo.marshall.jackson.oid.MongoId;
import org.jongo.marshall.jackson.oid.MongoObjectId;

/**
 * The "type" value must equal one of the names listed below for the right subclass to be built, so
 * each subclass passes its own name as type.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = AccountsTemplateImportXML.class, name = "AccountsTemplateImportXML"),
        @JsonSubTypes.Type(value = AccountsTemplateImportTxtCSV.class, name = "AccountsTemplateImportTxtCSV"),
        @JsonSubTypes.Type(value = AccountsTemplateImportBDDSQL.class, name = "AccountsTemplateImportBDDSQL"),
        @JsonSubTypes.Type(value = AccountsTemplateImportSageOM.class, name = "AccountsTemplateImportSageOM"),
        @JsonSubTypes.Type(value = AccountsTemplateImportSageOMC.class, name = "AccountsTemplateImportSageOMC")
})

public abstract class AccountsTemplateImport {


    // Jongo stores this String as the MongoDB _id, in ObjectId form.
    @MongoObjectId
    @MongoId
    private String id;
    private String name;
    private boolean isDefault;


    public enum VENTILATION_MODE {
        PLAN,
        SECTION
    };
    private boolean analyticalBreakdownActivate = false;
    // Defaults to PLAN; a null mode from JSON keeps this default.
    private VENTILATION_MODE ventilationWay = VENTILATION_MODE.PLAN;

    private String type;
    // True while the subclass's sensitive fields hold encrypted values, so the state is saved and
    // read back with the template.
    private boolean crypted = false;


    @JsonCreator
    public AccountsTemplateImport(@JsonProperty("Id") String id,
                               @JsonProperty("name") String name,
                               @JsonProperty("isDefault") boolean isDefault,
                               @JsonProperty("analyticalBreakdownActivate") boolean analyticalBreakdownActivate,
                               @JsonProperty("ventilationWay") VENTILATION_MODE ventilationWay,
                               @JsonProperty("type") String type,
                               @JsonProperty("crypted") boolean pCrypted) {
        this.id = id;
        this.name = name;
        this.isDefault = isDefault;
        this.analyticalBreakdownActivate = analyticalBreakdownActivate;
        // A null mode from JSON would otherwise wipe the PLAN default.
        if (ventilationWay != null) this.ventilationWay = ventilationWay;
        this.type = type;
        crypted = pCrypted;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public boolean getAnalyticalBreakdownActivate() {
        return analyticalBreakdownActivate;
    }

    public void setAnalyticalBreakdownActivate(boolean analyticalBreakdownActivate) {
        this.analyticalBreakdownActivate = analyticalBreakdownActivate;
    }

    public VENTILATION_MODE getVentilationWay() {
        return ventilationWay;
    }

    public void setVentilationWay(VENTILATION_MODE ventilationWay) {
        this.ventilationWay = ventilationWay;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }


    // Returns null unless a subclass overrides it, so callers must handle templates that have no
    // export template.
    public AccountingExportTemplate generateAssociatedExportTemplate() {
        return null;
    }

    public boolean getCrypted() {
        return crypted;
    }

    public void setCrypted(boolean crypted) {
        this.crypted = crypted;
    }

    // Calling crypt twice encrypts only once: the second call sees crypted true and returns. The
    // flag is set only after doCrypt returns, so a failing doCrypt leaves it false.
    public void crypt(OBCrypto obCrypto) {
        if (crypted) return;
        doCrypt(obCrypto);
        crypted = true;
    }

    public void unCrypt(OBCrypto obCrypto) {
        // Works only on encrypted data, so plain values are never run through decryption.
        if (!crypted) return;
        doUnCrypt(obCrypto);
        crypted = false;
    }

    // Called only through crypt and unCrypt, which keep the flag in step; calling the hooks
    // directly would skip the flag.
    abstract protected void doCrypt(OBCrypto obCrypto);

    abstract protected void doUnCrypt(OBCrypto obCrypto);


}
