/*
 * Forms the base of the document tree: each node pairs a bounding rectangle with an element of
 * generic type, which Jackson reads and writes under "rectangle" and "elements". Subclasses answer
 * six type flags and produce their text and zoned words, all marked JsonIgnore so they stay out of
 * serialized output. Zone queries elsewhere in the tree use isIntersectRectangle to decide which
 * children to visit.
 */
package com.drarotro.easycapture.core.model.sourceinformation.rdocument;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.beehive.model.IZonedWord;
import com.drarotro.easycapture.core.model.physical.IOBZone;
import com.drarotro.easycapture.core.model.physical.Rectangle;

import java.util.List;

public abstract class RContainer<E> {

    private Rectangle rectangle;
    private E element;

    @JsonCreator
    public RContainer(@JsonProperty("rectangle") Rectangle rectangle,
                      @JsonProperty("elements") E elements) {
        this.rectangle = rectangle;
        this.element = elements;
    }

    public Rectangle getRectangle() {
        return rectangle;
    }

    public void setRectangle(Rectangle rectangle) {
        this.rectangle = rectangle;
    }

    public E getElement() {
        return element;
    }

    public void setElement(E element) {
        this.element = element;
    }

    @JsonIgnore
    public abstract boolean isDocument();

    @JsonIgnore
    public abstract boolean isPage();

    @JsonIgnore
    public abstract boolean isCArea();

    @JsonIgnore
    public abstract boolean isParagraph();

    @JsonIgnore
    public abstract boolean isLine();

    @JsonIgnore
    public abstract boolean isWord();

    /**
     * Returns the same rectangle as getRectangle; JsonIgnore keeps it out of serialized output.
     */
    @JsonIgnore
    public Rectangle getLeft() {
        return rectangle;
    }

    @JsonIgnore
    public E getRight() {
        return element;
    }

    @JsonIgnore
    abstract public String text();

    @JsonIgnore
    public abstract List<IZonedWord> getZonedWords();

    public boolean isIntersectRectangle(IOBZone rect) {
        // Counts edge overlap or containment in either direction as a match, so a zone lying fully
        // inside the node, or one enclosing it, also matches. The node's rectangle must be
        // non-null.
        return getRectangle().isRectangleIntersect(rect) || getRectangle().contains(rect) || rect.contains(getRectangle());
    }
}
