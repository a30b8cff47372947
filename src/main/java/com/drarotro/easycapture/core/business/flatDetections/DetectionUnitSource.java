/*
 * Extends DetectionUnit with a source value and a text proposition by capture, both "" when unset.
 * Every constructor chains to the four-argument JSON creator. The capture proposition is a copy of
 * the text taken by fillTextPropositionByCapture. setTextFromDMS overwrites the text and drops the
 * detected position.
 */
package com.drarotro.easycapture.core.business.flatDetections;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.model.physical.Rectangle;

public class DetectionUnitSource extends DetectionUnit {
	private String sourceValue = "";

	private String textPropositionByCapture = "";

	@JsonCreator
	public DetectionUnitSource(@JsonProperty("text") String text, @JsonProperty("rectangle") Rectangle rectangle,
			@JsonProperty("sourceValue") String sourceValue,
			@JsonProperty("textPropositionByCapture") String textPropositionByCapture) {
		super(text, rectangle);
		this.sourceValue = sourceValue;
		this.textPropositionByCapture = textPropositionByCapture;
	}

	public DetectionUnitSource(String text, Rectangle rectangle, String sourceValue) {
		this(text, rectangle, sourceValue, "");
	}

	/**
	 * The text also serves as the source value, and the rectangle is all zeros, so a unit built
	 * from text alone carries no position.
	 */
	public DetectionUnitSource(String text) {
		this(text, new Rectangle(0.0, 0.0, 0.0, 0.0), text, "");
	}

	public DetectionUnitSource() {
		this("");
	}

	public String getSourceValue() {
		return sourceValue;
	}

	public void setSourceValue(String sourceValue) {
		this.sourceValue = sourceValue;
	}

	public String getTextPropositionByCapture() {
		return textPropositionByCapture;
	}

	public void setTextPropositionByCapture(String textPropositionByCapture) {
		this.textPropositionByCapture = textPropositionByCapture;
	}

	public void fillTextPropositionByCapture() {
		// Copies the current text. setTextFromDMS never touches this field, so a copy made before
		// a replacement is kept afterwards.
		this.textPropositionByCapture = getText();
	}

	public void setTextFromDMS(String pDMSValue) {
		// Replaces the text only if the current text is null, or if the new value is non-null and
		// differs ignoring case. For example, "ABC" over "abc" changes nothing. A replacement
		// clears the source value and zeroes the rectangle.
		if (getText() == null || (pDMSValue != null && !pDMSValue.equalsIgnoreCase(getText()))) {
			setText(pDMSValue);
			setSourceValue("");
			setRectangle(new Rectangle(0.0, 0.0, 0.0, 0.0));
		}

	}
}
