/*
 * Replaces an incoming value with a mapped one from a list of key/value pairs, then passes the
 * result to the inherited getValueIfFixed step. Matching trims both sides and ignores case, the
 * first matching pair wins, and an unmatched or null value becomes an empty string. Jackson builds
 * it from JSON, and the short constructor sets default fill and fixed-length settings.
 */
package com.drarotro.easycapture.core.accounting.export;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.List;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "type")
public class ExportVariableTranscod extends ExportVariable {

    /**
     * Ordered lookup table: each key is a source value and each value is its replacement; the
     * order decides which of two equal keys applies.
     */
    private List<OBPairValue<String, String>> transcodValue;

    @JsonCreator
    public ExportVariableTranscod(
            @JsonProperty("idVariable") String idVariable,
            @JsonProperty("name") String name,
            @JsonProperty("idToBind") String idToBind,
            @JsonProperty("transcodValue")  List<OBPairValue<String, String>>  transcodValue,
            @JsonProperty("fillChar") String fillChar,
            @JsonProperty("fillPosition") String fillPosition,
            @JsonProperty("isfixLenght") boolean isfixLenght,
            @JsonProperty("fixLenght") int fixLenght,
            @JsonProperty("context") ExportVariableModel.CONTEXT_VARIABLE context) {

        super(idVariable, name, idToBind,fillChar,fillPosition,isfixLenght,fixLenght,context);
        this.transcodValue= transcodValue;
    }

    public ExportVariableTranscod(String idVariable, String name, String idToBind,  List<OBPairValue<String, String>>  transcodValue, ExportVariableModel.CONTEXT_VARIABLE context) {
        // Fixed length is off here, so the fill char and fill position chosen here are only
        // defaults.
        super(idVariable, name, idToBind,"","VALUE_FIX_POSITION_AFTER",false, 0,context);
        this.transcodValue = transcodValue;
    }

    public List<OBPairValue<String, String>>  getTranscodValue() {
        return transcodValue;
    }

    public void setTranscodValue(List<OBPairValue<String, String>> transcodValue) {
        this.transcodValue = transcodValue;
    }

    @Override
    public String format(String pValue) {
        // Stays "" when the input is null or no key matches, so unknown codes export as empty text
        // rather than as the raw input.
        String result = "";
        for (OBPairValue<String, String> pairValue : transcodValue) {
            // With a pair (" d ", "Debit"), input "D" matches because both sides are trimmed and
            // compared without case.
            if (pValue != null && pValue.trim().equalsIgnoreCase(pairValue.getKey().trim())) {
                result = pairValue.getValue();
                // Stops at the first match, so a later pair with the same key is never used.
                break;
            }
        }
        return getValueIfFixed(result);
    }


}
