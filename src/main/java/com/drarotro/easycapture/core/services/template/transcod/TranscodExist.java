/*
 * Jackson-mapped holder that records, for one extractor ID, whether a transcoding and an account
 * transcoding exist and where each comes from, as a FLAG_SOURCE. Values arrive through the JSON
 * creator or the setters, and isNotExist combines both flags.
 */
package com.drarotro.easycapture.core.services.template.transcod;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class TranscodExist {

    public enum FLAG_SOURCE{ ME, MYPARENT, NOBODY}
    
    private String idExtractor;
    private FLAG_SOURCE transcodExist;
    private FLAG_SOURCE accountTranscodExist;

    /**
     * Jackson builds instances through this constructor and matches each JSON property by the name
     * in its annotation. A property absent from the JSON arrives as null.
     */
    @JsonCreator
    public TranscodExist(
            @JsonProperty("idExtractor") String idExtractor,
            @JsonProperty("transcodExist") FLAG_SOURCE transcodExist,
            @JsonProperty("accountTranscodExist") FLAG_SOURCE accountTranscodExist){
        this.idExtractor = idExtractor;
        this.transcodExist = transcodExist;
        this.accountTranscodExist=  accountTranscodExist;
    }

    public String getIdExtractor() {
        return idExtractor;
    }

    public void setIdExtractor(String idExtractor) {
        this.idExtractor = idExtractor;
    }

    public FLAG_SOURCE getTranscodExist() {
        return transcodExist;
    }

    public void setTranscodExist(FLAG_SOURCE transcodExist) {
        this.transcodExist = transcodExist;
    }

    public FLAG_SOURCE getAccountTranscodExist() {
        return accountTranscodExist;
    }

    public void setAccountTranscodExist(FLAG_SOURCE accountTranscodExist) {
        this.accountTranscodExist = accountTranscodExist;
    }

    /**
     * True only when neither flag names a source, with null counting the same as NOBODY. Example:
     * transcodExist=MYPARENT with accountTranscodExist=null gives false, while both null gives
     * true. JsonIgnore keeps this derived value out of the serialized JSON.
     */
    @JsonIgnore
    public boolean isNotExist(){
        return (accountTranscodExist == null ||  accountTranscodExist == FLAG_SOURCE.NOBODY)
                && (transcodExist == null || transcodExist == FLAG_SOURCE.NOBODY);

    }
}
