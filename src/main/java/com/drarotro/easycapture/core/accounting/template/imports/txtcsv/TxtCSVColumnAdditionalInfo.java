/*
 * A column entry that, besides its key, names an additional-info key. It shares the ATxtCSVColumn
 * base with TxtCSVColumn and is told apart in JSON by the type property, whose value here is TYPE.
 */
package com.drarotro.easycapture.core.accounting.template.imports.txtcsv;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
public class TxtCSVColumnAdditionalInfo extends ATxtCSVColumn{
    public static final String TYPE = "TxtCSVColumnAdditionalInfo";

    private String additionalInfoKey;

    @JsonCreator
    public TxtCSVColumnAdditionalInfo(@JsonProperty(value = "key") String pkey,
                                      @JsonProperty(value = "additionalInfoKey") String pAdditionalInfoKey) {
        super(pkey, TYPE);
        // Kept as given; JSON without additionalInfoKey leaves it null.
        additionalInfoKey = pAdditionalInfoKey;
    }

    public String getAdditionalInfoKey() {
        return additionalInfoKey;
    }

    public void setAdditionalInfoKey(String additionalInfoKey) {
        this.additionalInfoKey = additionalInfoKey;
    }
}
