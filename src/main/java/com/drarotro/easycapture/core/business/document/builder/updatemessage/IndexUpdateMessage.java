/*
 * Immutable update message carrying a key, the id of the affected element and an untyped value;
 * the isAbout checks let consumers filter by key and by value type.
 */
package com.drarotro.easycapture.core.business.document.builder.updatemessage;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class IndexUpdateMessage {
    public final IndexUpdateMessageKey indexUpdateMessageKey;
    public final String indexUpdateId; // id de l'element (index, regle, etc... ) impacte
    public final Object value;

    @JsonCreator
    public IndexUpdateMessage(@JsonProperty(value = "indexUpdateMessageKey") IndexUpdateMessageKey indexUpdateMessageKey,
                              @JsonProperty(value = "indexUpdateId") String indexUpdateId, @JsonProperty(value = "value") Object value) {
        this.indexUpdateMessageKey = indexUpdateMessageKey;
        this.indexUpdateId = indexUpdateId;
        this.value = value;
    }

    /**
     * Compares keys by reference; a null key matches only a null argument.
     */
    public boolean isAbout(IndexUpdateMessageKey pKey) {
        return indexUpdateMessageKey == pKey;
    }

    /**
     * Also requires the value to be an instance of pClass; a null value never matches, and pClass
     * is only consulted once the key matches.
     */
    public boolean isAbout(IndexUpdateMessageKey pKey, Class pClass) {
        return isAbout(pKey) && pClass.isInstance(value);
    }

    @Override
    public String toString() {
        return "IndexUpdateMessage{" +
                "indexUpdateMessageKey=" + indexUpdateMessageKey +
                ", indexUpdateId='" + indexUpdateId + '\'' +
                ", value=" + value +
                '}';
    }

}
