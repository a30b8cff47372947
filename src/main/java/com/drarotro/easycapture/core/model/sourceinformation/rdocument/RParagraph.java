/*
 * Models a paragraph as a rectangle plus an ordered list of lines, answers the type checks as a
 * paragraph, and builds its text from its lines.
 */
package com.drarotro.easycapture.core.model.sourceinformation.rdocument;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.model.physical.Rectangle;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Represents the physical content of a Paragraph along with its
 * surrounding texture.
 *
 */
public class RParagraph extends RContainerList<RLine> {

    // Important to tell what are the properties of the input information.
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

        // Line texts are joined with "\n\n", so lines "a" and "b" give "a", an empty line, then
        // "b". This differs from the single newline RPage puts between areas.
        String RCAreaStringContent = getElement().stream()
                .map(u -> u.text())
                .collect(Collectors.joining("\n\n"));

        return RCAreaStringContent;

    }
}
