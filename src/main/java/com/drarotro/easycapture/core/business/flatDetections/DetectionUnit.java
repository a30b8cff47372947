package com.drarotro.easycapture.core.business.flatDetections;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.model.physical.Rectangle;

/**
 * A text detected on a document and the zone where it was detected.
 */
public class DetectionUnit {

	private String text;
	private Rectangle rectangle;

	@JsonCreator
	public DetectionUnit(@JsonProperty("text") String text, @JsonProperty("rectangle") Rectangle rectangle) {
		this.text = text;
		this.rectangle = rectangle;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Rectangle getRectangle() {
		return rectangle;
	}

	public void setRectangle(Rectangle rectangle) {
		this.rectangle = rectangle;
	}

	/** Removes the blanks around the detected text. */
	public void trimValue() {
		if (text != null) {
			text = text.trim();
		}
	}
}
