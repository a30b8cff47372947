/*
 * Represents a rectangular area holding a list of paragraphs, which Jackson builds from
 * "rectangle" and "elements". Of the six type flags only isCArea is true. Its text is each
 * paragraph's text, joined with line breaks.
 */
package com.drarotro.easycapture.core.model.sourceinformation.rdocument;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.model.physical.Rectangle;

import java.util.List;
import java.util.stream.Collectors;

public class RCArea extends RContainerList<RParagraph> {
    @JsonCreator
    public RCArea(@JsonProperty("rectangle") Rectangle prectangle,
                  @JsonProperty("elements") List<RParagraph> pelements) {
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
        return true;
    }

    @Override
    public boolean isParagraph() {
        return false;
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
        // Two paragraphs with texts "a b" and "c" give "a b\nc".
        return getElement().stream().map(u -> u.text()).collect(Collectors.joining("\n"));
    }
}
