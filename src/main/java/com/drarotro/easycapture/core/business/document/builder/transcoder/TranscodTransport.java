package com.drarotro.easycapture.core.business.document.builder.transcoder;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.easycapture.core.business.document.builder.transcoder.override.OverrideTranscodValue;

/**
 * <p>
 *     Ce transport regroupe tous les transcodages relatif a une info de document
 * </p>
 */
public class TranscodTransport {

    /**
     * Le transco régulier
     */
    private TranscodValue transcodValue;

    /**
     * Cet objet contient le lien pour la création des transcos vers compte mais permet aussi de surcharger le transcoValue
     */
    private OverrideTranscodValue overrideTranscodValue;

    /**
     * @param transcodValue La transcod régulière
     * @param overrideTranscodValue L'object indiquant le compte et l'écriture à la place du transcos
     */
    @com.fasterxml.jackson.annotation.JsonCreator
    public TranscodTransport(@com.fasterxml.jackson.annotation.JsonProperty("transcodValue") TranscodValue transcodValue, @com.fasterxml.jackson.annotation.JsonProperty("overrideTranscodValue") OverrideTranscodValue overrideTranscodValue) {
        // Either part may be null. hasAccountingLink and toStringLight both allow for that.
        this.transcodValue = transcodValue;
        this.overrideTranscodValue = overrideTranscodValue;
    }

    public TranscodValue getTranscodValue() {
        return transcodValue;
    }

    public void setTranscodValue(TranscodValue pTranscodValue) {
        transcodValue = pTranscodValue;
    }

    public OverrideTranscodValue getOverrideTranscodValue() {
        return overrideTranscodValue;
    }

    public void setOverrideTranscodValue(OverrideTranscodValue pOverrideTranscodValue) {
        overrideTranscodValue = pOverrideTranscodValue;
    }

    /**
     * <p>
     *     Ce tag permet de vérifie que c'est bien une écriture de compte
     * </p>
     * @return vrais si cette transcod concerne un lien vers un compte
     */
    @JsonIgnore
    public boolean hasAccountingLink(){
        // An override counts as an accounting link only when it has a grid or a transcodAccount.
        // An override with both null is treated as a plain transcoding. JsonIgnore keeps this
        // derived flag out of the stored JSON.
        return overrideTranscodValue != null && (overrideTranscodValue.getGrid() != null || overrideTranscodValue.getTranscodAccount() != null);
    }

    @Override
    @JsonIgnore
    public String toString() {
        return "TranscodTransport{" +
                "transcodValue=" + transcodValue +
                ", overrideTranscodValue=" + overrideTranscodValue +
                '}';
    }

    @JsonIgnore
    public String toStringLight() {
        // A null part is written as bare null. Example: {"transcodValue" : null,
        // "overrideTranscodValue" :null}.
        return " \"transcodTransport\" : {" +
                "\"transcodValue\" : " + (transcodValue != null ? transcodValue.toStringLight() : "null") +
                ", \"overrideTranscodValue\" :" + (overrideTranscodValue != null ? overrideTranscodValue.toStringLight() : "null") +
                '}';
    }
}
