package com.drarotro.easycapture.core.model.rdocument;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.beehive.model.IZonedWord;
import com.drarotro.easycapture.core.model.physical.Rectangle;

import java.util.List;

/**
 * Basis of representation document this is describe a document, page,
 * paragraphe, line and word
 * 
 *
 */
public abstract class RContainer<E> {

	/** the rectangle of this container **/
	private Rectangle rectangle;

	/** the elements of this container **/
	private E element;

	/**
	 * The "elements" JSON property feeds the element field, so list containers serialize their
	 * children under that name.
	 */
	@JsonCreator
	/**
	 * Container constructor used by Jackson to mapper
	 * 
	 * @param rectangle
	 *            the rectangle of this container
	 * @param element
	 *            the elements of this container
	 */
	public RContainer(@JsonProperty("rectangle") Rectangle rectangle, @JsonProperty("elements") E element) {
		this.rectangle = rectangle;
		this.element = element;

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

	/**
	 * The type flags are ignored by Jackson so they never become JSON properties.
	 */
	@JsonIgnore
	abstract public boolean isDocument();

	@JsonIgnore
	abstract public boolean isPage();

	@JsonIgnore
	abstract public boolean isCArea();

	@JsonIgnore
	abstract public boolean isParagraph();

	@JsonIgnore
	abstract public boolean isLine();

	@JsonIgnore
	abstract public boolean isWord();

	/**
	 * getLeft and getRight expose the rectangle and element pair-style; they are ignored by
	 * Jackson so those values are not written twice.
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

	/** check if this container intersects, contains or is contained by the rectangle */
	public boolean isIntersectRectangle(Rectangle rect) {
		// Enclosure is tested in both directions, so a container lying wholly inside rect, or
		// wholly around it, still matches.
		return this.getRectangle().isRectangleIntersect(rect) || this.getRectangle().contains(rect) || rect.contains(this.getRectangle());
	}

}
