/*
 * Number export variable that rebuilds a numeric string from its sign, integer digits, a chosen
 * decimal separator and a fraction trimmed or zero-padded to nbDecimal digits. format(String)
 * parses the input with DataUtil.parseStringAmountWithSign into a BigDecimal, and the private
 * format(BigDecimal) and formatDoubleNumberPart build the text. The result then goes through the
 * inherited getValueIfFixed. If parsing or formatting throws, the raw input is kept and still
 * padded or cut. A negative nbDecimal leaves the fraction digits as found.
 */
package com.drarotro.easycapture.core.accounting.export;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.SharedVariables;
import com.drarotro.common.utils.DataUtil;

import java.math.BigDecimal;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
public class ExportVariableNumber extends ExportVariable{

    private String decimalSeparator;
    /**
     * The constructor always assigns this field, so -1 applies only when a caller passes it. Any
     * negative value skips padding and truncation of the fraction.
     */
    private int nbDecimal = -1;

    @JsonCreator
    public ExportVariableNumber(@JsonProperty("idVariable") String idVariable, @JsonProperty("name") String name,
                                @JsonProperty("idToBind") String idToBind,
                                @JsonProperty("decimalSeparator") String decimalSeparator, @JsonProperty("nbDecimal") int nbDecimal,
                                @JsonProperty("fillChar") String fillChar,
                                @JsonProperty("fillPosition") String fillPosition,
                                @JsonProperty("isfixLenght") boolean isfixLenght,
                                @JsonProperty("fixLenght") int fixLenght, @JsonProperty("context") CONTEXT_VARIABLE context) {
        super(idVariable, name, idToBind, fillChar, fillPosition, isfixLenght, fixLenght, context);
        this.decimalSeparator = decimalSeparator;
        this.nbDecimal = nbDecimal;

    }
    public ExportVariableNumber(String idVariable, String name, String idToBind, int nbDecimal, CONTEXT_VARIABLE context) {
        // Code-built variables get a comma separator and no fixed length.
        this(idVariable, name, idToBind, ",", nbDecimal, "", "", false, 0, context);
    }

    public String getDecimalSeparator() {
        return decimalSeparator;
    }

    public void setDecimalSeparator(String pDecimalSeparator) {
        this.decimalSeparator = pDecimalSeparator;
    }

    public int getNbDecimal() {
        return nbDecimal;
    }

    public void setNbDecimal(int nbDecimal) {
        this.nbDecimal = nbDecimal;
    }

    @Override
    public String format(String pValue){
        String formattedValue;
        try {
            // Trace with nbDecimal 2 and separator ",": "-12.5" gives integer part 12 and fraction
            // 0.5, fraction text "5" padded to "50", then "12,50" and finally "-12,50".
            formattedValue = format(new BigDecimal(DataUtil.parseStringAmountWithSign(pValue)));
        } catch (Exception e) {
            // Any exception, including a parse failure on text that is not a number, falls back to
            // the unformatted input rather than failing the export.
            formattedValue = pValue;
        }
        return getValueIfFixed(formattedValue);
    }

    private String format(BigDecimal pDecimal) {
        BigDecimal value = pDecimal;
        // Working on the absolute value keeps the fraction non-negative, so its text starts with
        // "0." and can be stripped at a fixed offset. The sign is restored later from the original
        // pDecimal.
        value = value.abs();
        // Récupération de la partie entière de la valeur absolue
        BigDecimal iPartLong = new BigDecimal(value.toBigInteger());

        // Récupération de la partie décimale
        BigDecimal fPartDouble = value.subtract(iPartLong);

        String fPart = formatDoubleNumberPart(fPartDouble);

        String result = iPartLong.toString();

        // An empty fraction, for example with nbDecimal 0, gives the integer part alone, so 3.7
        // becomes "3" with no rounding.
        if (fPart.length() > 0) {
            result += decimalSeparator + fPart;
        }
        // The sign is taken from the original value, so -0.3 becomes "0,3" and then "-0,3".
        if (pDecimal.signum() < 0) {
            result = "-" + result;
        }
        return result;
    }

    private String formatDoubleNumberPart(BigDecimal fPartDouble) {
        String fPart = "";
        // Fractions within this gap of zero count as no fraction at all, so 5.0 with nbDecimal 2
        // yields an empty fraction that is then padded to "00".
        double decimalAcceptableGap = getDecimalAcceptableGap();
        // check if decimal part of double is not almost zero
        if (!DataUtil.almostZero(fPartDouble.doubleValue(), decimalAcceptableGap)) {
            fPart = fPartDouble.toString();
            // Drops the leading "0." so only the fraction digits remain, for example "0.125"
            // becomes "125".
            fPart = fPart.substring(2, fPart.length());
        }
        // pad with 0 until nbDecimal is reached, then truncate to nbDecimal
        if (nbDecimal >= 0) {
            StringBuilder fPartBuilder = new StringBuilder(fPart);
            while (fPartBuilder.length() < nbDecimal) {
                fPartBuilder.append(0);
            }
            fPart = fPartBuilder.toString();
            // Extra digits are cut, not rounded, so 0.129 with nbDecimal 2 gives "12".
            if (fPart.length() > nbDecimal) {
                fPart = fPart.substring(0, nbDecimal);
            }
        }

        return fPart;
    }

    @JsonIgnore
    private double getDecimalAcceptableGap() {
        // For a positive nbDecimal the gap depends on the digit count. For zero or negative values
        // the shared instance's default gap is used.
        if (nbDecimal > 0) {
            return SharedVariables.getDecimalAcceptableGap(nbDecimal);
        }
        return SharedVariables.getInstance().getDecimalAcceptableGap();
    }

}
