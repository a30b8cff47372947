/*
 * Paragraph node of the recognized-document tree: it holds lines, answers true only to
 * isParagraph, and renders its text by joining line texts with a blank line.
 */
package com.drarotro.easycapture.core.model.rdocument;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.model.physical.Rectangle;

import java.util.List;
import java.util.stream.Collectors;

public class RParagraph extends RContainerList<RLine> {

	@JsonCreator
	public RParagraph(@JsonProperty("rectangle") Rectangle prectangle, @JsonProperty("elements") List<RLine> pelements) {
		super(prectangle, pelements);
	}

	@Override
	public boolean isDocument() {
		return false;
	}

	@Override
	public boolean isPage() {
		return false;
	}

	@Override
	public boolean isCArea() {
		return false;
	}

	@Override
	public boolean isParagraph() {
		return true;
	}

	@Override
	public boolean isLine() {
		return false;
	}

	@Override
	public boolean isWord() {
		return false;
	}

	@Override
	public String text() {
		// Combined with RCArea's single newline, lines inside a paragraph are separated by two
		// newlines, while paragraph boundaries get only one.
		return getElement().stream().map(u -> u.text()).collect(Collectors.joining("\n\n"));
	}

}
