/*
 * Adds to a detected text and its zone the number of the page it was found on. The page number is
 * fixed at construction, while the text and zone stay settable through DetectionUnit.
 */
package com.drarotro.easycapture.core.business.flatDetections;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.model.physical.Rectangle;

/**
 * A detection with the number of the page it was found on.
 */
public class DetectionUnitPaginated extends DetectionUnit {

	private final int numPage;

	@JsonCreator
	public DetectionUnitPaginated(@JsonProperty("text") String text, @JsonProperty("rectangle") Rectangle rectangle,
			@JsonProperty("numPage") int numPage) {
		super(text, rectangle);
		this.numPage = numPage;
	}

	public int getNumPage() {
		return numPage;
	}
}
