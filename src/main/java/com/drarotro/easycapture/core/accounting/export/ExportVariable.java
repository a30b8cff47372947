/*
 * Export variable that adds fixed-length padding and truncation to the id, name, bind target and
 * context held by ExportVariableModel. The base format returns its input unchanged. The date and
 * number subclasses override format and pass their own result through getValueIfFixed, so every
 * variable shares the same length rules. JsonSubTypes maps the "type" property name to one of the
 * five listed subclasses when a list of variables is read from JSON. A fixed-length value is
 * either cut to fixLenght or padded with fillChar, which is added at the front for
 * VALUE_FIX_POSITION_BEFORE and at the end for any other position.
 */
package com.drarotro.easycapture.core.accounting.export;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include= JsonTypeInfo.As.PROPERTY, property="type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = ExportVariableDate.class, name = "ExportVariableDate"),
        @JsonSubTypes.Type(value = ExportVariableNumber.class, name = "ExportVariableNumber"),
        @JsonSubTypes.Type(value = ExportVariableString.class, name = "ExportVariableString"),
        @JsonSubTypes.Type(value = ExportVariablePieceNumber.class, name = "ExportVariablePieceNumber"),
        @JsonSubTypes.Type(value = ExportVariableTranscod.class, name = "ExportVariableTranscod")
})
public class ExportVariable extends ExportVariableModel{

    private boolean isfixLenght;
    private String fillChar;
    private int fixLenght;
    private String fillPosition;

   @JsonCreator
    public ExportVariable(@JsonProperty("idVariable") String idVariable, @JsonProperty("name") String name,
                          @JsonProperty("idToBind") String idToBind,
                          @JsonProperty("fillChar") String fillChar,
                          @JsonProperty("fillPosition") String fillPosition,
                          @JsonProperty("isfixLenght") boolean isfixLenght,
                          @JsonProperty("fixLenght") int fixLenght,
                          @JsonProperty("context") CONTEXT_VARIABLE context) {
        super(idVariable, name, idToBind, context);
        this.isfixLenght = isfixLenght;
        this.fillChar =fillChar;
        this.fillPosition = fillPosition;
        this.fixLenght = fixLenght;
    }

    public boolean getIsfixLenght() {
        return isfixLenght;
    }

    public void setIsfixLenght(boolean isfixLenght) {
        this.isfixLenght = isfixLenght;
    }

    // Returns "" for a null fill character, which lets fillFixedValue test isEmpty() without its
    // own null check.
    public String getFillChar() {
        if (this.fillChar != null) {
            return this.fillChar;
        }
        return "";

    }

    public void setFillChar(String fillChar) {
        this.fillChar = fillChar;
    }

    public int getFixLenght() {
        return fixLenght;
    }

    public void setFixLenght(int fixLenght) {
        this.fixLenght = fixLenght;
    }

    public String getFillPosition() {
        return fillPosition;
    }

    public void setFillPosition(String fillPosition) {
        this.fillPosition = fillPosition;
    }

    // Plain string variables use this pass-through, which applies neither fixed-length handling
    // nor any null replacement.
    public String format(String pValue){
        return pValue;
    }

    // A null value becomes "" first. With isfixLenght set and fixLenght 5, "1234567" is cut to
    // "12345", and shorter values go to fillFixedValue. fixLenght must not be negative when the
    // flag is set, or substring throws, and 0 reduces every non-empty value to "".
    public String getValueIfFixed(String value) {
        String newValue = value != null ? value:"";

        if (this.getIsfixLenght()){
            if(newValue.length() > this.getFixLenght()){
                newValue = newValue.substring(0, this.getFixLenght());
            }else{
                newValue = fillFixedValue(newValue);
            }
        }
        return newValue;
    }

    // With an empty fill character the value is returned unpadded, even if shorter than fixLenght.
    // Otherwise, with fillChar "0", fixLenght 5 and position VALUE_FIX_POSITION_BEFORE, "42"
    // becomes "00042". fillPosition must be non-null whenever padding runs, because equals is
    // called on it. The whole fill string is added on each pass.
    private String fillFixedValue(String value){
        StringBuilder newValue = new StringBuilder(value != null ? value:"");
        if (!this.getFillChar().isEmpty()){
            while (newValue.length() < this.getFixLenght()){
                if (this.getFillPosition().equals(VALUE_FIX_POSITION_BEFORE)){
                    newValue.insert(0, this.getFillChar());
                } else {
                    newValue.append(this.getFillChar());
                }
            }
        }
        return newValue.toString();
    }
}
