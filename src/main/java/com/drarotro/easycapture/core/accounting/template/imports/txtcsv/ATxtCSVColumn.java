package com.drarotro.easycapture.core.accounting.template.imports.txtcsv;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * A column of a TXT/CSV import file: the key of the value it holds, and its kind.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = TxtCSVColumn.class, name = TxtCSVColumn.TYPE),
        @JsonSubTypes.Type(value = TxtCSVColumnAdditionalInfo.class, name = TxtCSVColumnAdditionalInfo.TYPE)})
public abstract class ATxtCSVColumn {

    private String key;
    /** kind of column; written by the type information, not as a field */
    @JsonIgnore
    private String type;

    public ATxtCSVColumn(String pKey, String pType) {
        this.key = pKey;
        this.type = pType;
    }

    public String getKey() {
        return key;
    }

    @JsonIgnore
    public String getType() {
        return type;
    }
}
