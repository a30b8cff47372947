/*
 * Formats a textual amount for export. The input is parsed to a signed BigDecimal, its absolute
 * value is rounded to nbDecimal places, and the value is split into integer and fractional digits.
 * Those parts are joined with decimalSeparator and prefixed with '-' when the parsed amount is
 * negative. If parsing fails, the raw input is kept. Either way, the result passes through the
 * inherited getValueIfFixed step.
 */
package com.drarotro.easycapture.core.accounting.template.export;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.SharedVariables;
import com.drarotro.common.utils.DataUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
public class ExportVariableNumber extends ExportVariable {
	
	private String decimalSeparator;
	
	/**
	 * A value of -1 (or any negative) turns off both rounding and the pad/cut of the fraction, so
	 * the fraction digits appear as BigDecimal prints them.
	 */
	private int nbDecimal = -1;
	
	@JsonCreator
	public ExportVariableNumber(@JsonProperty("idVariable") String idVariable, @JsonProperty("name") String name, @JsonProperty("idToBind") String idToBind, @JsonProperty("decimalSeparator") String decimalSeparator, @JsonProperty("nbDecimal") int nbDecimal, @JsonProperty("fillChar") String fillChar, @JsonProperty("fillPosition") String fillPosition, @JsonProperty("isfixLenght") boolean isfixLenght, @JsonProperty("fixLenght") int fixLenght, @JsonProperty("context") ExportVariableModel.CONTEXT_VARIABLE context) {
		super(idVariable, name, idToBind, fillChar, fillPosition,isfixLenght, fixLenght,context);
		this.decimalSeparator = decimalSeparator;
		this.nbDecimal = nbDecimal;
	}

	public ExportVariableNumber(String idVariable, String name, String idToBind, int nbDecimal, ExportVariableModel.CONTEXT_VARIABLE context) {
		// Convenience form that uses a comma separator, empty fill settings and no fixed length.
		this(idVariable, name, idToBind,",", nbDecimal,"","",false,0,context);
	}

	
	public String getDecimalSeparator() {
		return this.decimalSeparator;
	}

	
	public void setDecimalSeparator(String decimalSeparator) {
		this.decimalSeparator = decimalSeparator;
	}

	
	public int getNbDecimal() {
		return this.nbDecimal;
	}

	
	public void setNbDecimal(int nbDecimal) {
		this.nbDecimal = nbDecimal;
	}
	
	@Override
	public String format(String pValue) {
		String formattedValue;
		try {
			formattedValue =  format(new BigDecimal(DataUtil.parseStringAmountWithSign(pValue)));
		} catch (Exception e) {
			formattedValue = pValue;
		}
		return getValueIfFixed(formattedValue);
	}
	
	private String format(BigDecimal pDecimal) {
		BigDecimal value = pDecimal.abs();
		if (this.nbDecimal > -1) {
			// HALF_UP rounding: 2.345 with nbDecimal 2 becomes 2.35, and 2.5 with nbDecimal 0
			// becomes 3.
			value = value.setScale(this.nbDecimal,RoundingMode.HALF_UP);
		}
		BigDecimal iPartLong = new BigDecimal(value.toBigInteger());
		// Because value is non-negative, toBigInteger truncates toward zero, so this remainder is
		// the fractional part in [0, 1).
		BigDecimal fPartDouble = value.subtract(iPartLong);

		String fPart = formatDoubleNumberPart(fPartDouble);

		String result = iPartLong.toString();
		if (fPart.length() > 0) {
			result += this.decimalSeparator + fPart;
		}
		
		// The sign comes from the original argument, because value was made absolute above.
		if (pDecimal.signum() < 0) {
			result = '-' + result;
		}

		return result;
	}

	@SuppressWarnings("boxing")
	private String formatDoubleNumberPart(BigDecimal fPartDouble) {
		String fPart = "";
		final double decimalAcceptableGap = getDecimalAcceptableGap();
		// A fraction within the acceptable gap of zero yields no digits, so no separator is
		// written unless padding adds digits below.
		if (!DataUtil.almostZero(fPartDouble.doubleValue(), decimalAcceptableGap)) {
			fPart = fPartDouble.toString();
			// A fraction such as 0.35 prints as "0.35", and dropping the leading "0." leaves "35".
			fPart = fPart.substring(2, fPart.length());
		}
		if (this.nbDecimal >= 0) {
			StringBuilder fPartBuilder = new StringBuilder(fPart);
			// Right-pads with zeros to exactly nbDecimal digits, so "5" with nbDecimal 3 becomes
			// "500". With nbDecimal 0 the fraction stays empty and the result is the integer
			// alone.
			while (fPartBuilder.length() < this.nbDecimal) {
				fPartBuilder.append(0);
			}
			fPart = fPartBuilder.toString();
			if (fPart.length() > this.nbDecimal) {
				fPart = fPart.substring(0, this.nbDecimal);
			}
		}
		return fPart;
	}

	@JsonIgnore
	private double getDecimalAcceptableGap() {
		// A positive precision gets a gap sized for that many decimals. Zero or negative precision
		// uses the shared instance's default gap.
		if (this.nbDecimal > 0) {
			return SharedVariables.getDecimalAcceptableGap(this.nbDecimal);
		} else {
			return SharedVariables.getInstance().getDecimalAcceptableGap();
		}
	}
	
}
