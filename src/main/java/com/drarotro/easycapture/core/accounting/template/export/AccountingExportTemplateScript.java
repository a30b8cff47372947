/*
 * Export template that holds a script and a timeout. Type is always TYPE and templateDefault
 * always false, whatever the JSON holds. Nothing here is encrypted, so crypt and unCrypt only flip
 * the inherited flag.
 */
package com.drarotro.easycapture.core.accounting.template.export;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.tools.crypto.OBCrypto;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type")
@SuppressWarnings("UnusedDeclaration")
public class AccountingExportTemplateScript extends AccountingExportTemplate{

    @JsonIgnore
    public static final String TYPE = "AccountingExportTemplateScript";

    private String script;
    private Long timeout;

    @JsonCreator
    public AccountingExportTemplateScript(@JsonProperty("Id") String id, @JsonProperty("name") String name, @JsonProperty("crypted") boolean pCrypted, @JsonProperty("script") String script, @JsonProperty("timeout") Long timeout){
       super(id,name,false,TYPE, pCrypted);
        this.script = script;
        // A null, zero or negative timeout becomes 60000. For example, the four-argument
        // constructor passes 0L and so ends up with 60000.
        this.timeout =  timeout != null && timeout > 0 ? timeout : 60000L;
    }

    public AccountingExportTemplateScript(String id, String name, boolean pCrypted, String script){
        this(id, name, pCrypted, script, 0L);
    }

    @Override
    public void doCrypt(OBCrypto obCrypto) {

    }

    @Override
    public void doUnCrypt(OBCrypto obCrypto) {

    }

    @Override
    public boolean removeDocumentType(String pDocumentTypeID) {
        return false;
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }

    /**
     * Unboxes the field, which the constructor never leaves null. setTimeout stores any long,
     * including zero or negative, without applying the default.
     */
    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }
}
