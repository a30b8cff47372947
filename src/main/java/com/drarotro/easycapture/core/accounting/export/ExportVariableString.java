/*
 * Formats a text value for export by optionally cutting it to maxLength and then passing it to the
 * inherited getValueIfFixed step, which applies the fixed-length settings given to the parent
 * constructor. Jackson builds it from JSON through the annotated constructor, and the short
 * constructor turns off truncation and fixed length.
 */
package com.drarotro.easycapture.core.accounting.export;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "type")
public class ExportVariableString extends ExportVariable {
   // size of the string must be limited (example: libellé in sage)
    private int maxLength = 0;
    private boolean truncate = false;

    @JsonCreator
    public ExportVariableString(
            @JsonProperty("idVariable") String idVariable,
            @JsonProperty("name") String name,
            @JsonProperty("idToBind") String idToBind,
            @JsonProperty("maxLength") int maxLength,
            @JsonProperty("truncate") boolean truncate,
            @JsonProperty("fillChar") String fillChar,
            @JsonProperty("fillPosition") String fillPosition,
            @JsonProperty("isfixLenght") boolean isfixLenght,
            @JsonProperty("fixLenght") int fixLenght,
            @JsonProperty("context") ExportVariableModel.CONTEXT_VARIABLE context) {
        super(idVariable, name, idToBind,fillChar,fillPosition,isfixLenght,fixLenght,context);
        this.maxLength = maxLength;
        this.truncate = truncate;
    }

    public ExportVariableString(String idVariable, String name, String idToBind, ExportVariableModel.CONTEXT_VARIABLE context) {
        // Defaults: no truncation, empty fill char and fill position, fixed length off with size
        // 0.
        this(idVariable, name, idToBind, 0, false,"","",false,0,context);
    }



    public boolean isTruncate() {
        return truncate;
    }

    public void setTruncate(boolean truncate) {
        this.truncate = truncate;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public String format(String pString) {
        if (truncate) {
            if (pString!=null) {
                if ( (maxLength >= 0) && (maxLength <= pString.length())) {
                    return getValueIfFixed(pString.substring(0, maxLength));
                }
            }
            return getValueIfFixed(pString);
        }
        return getValueIfFixed(pString);
    }
}
