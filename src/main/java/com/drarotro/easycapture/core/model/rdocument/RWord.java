/*
 * Represents one recognized word, its bounding rectangle and text, and extracts the part of it
 * that lies in a selection area. A word wholly inside the area is kept whole. A word whose
 * vertical center lies strictly between the area's top and bottom is cut down by estimating which
 * letters the area's horizontal span covers, taking every letter to have the same width. Any other
 * word yields nothing.
 */
package com.drarotro.easycapture.core.model.rdocument;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.beehive.model.IOBZone;
import com.drarotro.beehive.model.IZonedWord;
import com.drarotro.easycapture.core.model.physical.Rectangle;

import java.util.Collections;
import java.util.List;

import scala.Option;

public class RWord extends RContainer<String> implements IZonedWord {

    @JsonCreator
    public RWord(
            @JsonProperty("rectangle") Rectangle prectangle,
            @JsonProperty("elements") String pelements) {
        super(prectangle, pelements);
    }


    @Override
    public  boolean isDocument() {return false;}

    @Override
    public  boolean isPage() {return false;}

    @Override
    public  boolean isCArea() {return false;}

    @Override
    public  boolean isParagraph() {return false;}

    @Override
    public  boolean isLine() {return false;}

    @Override
    public  boolean isWord() {return true;}

    @Override
    public String text() {
        return getElement();
    }

    /**
     * Compares corner to corner without ordering coordinates, unlike text(area), which sorts the
     * area's edges with min and max.
     */
    public boolean isInRectangle(Rectangle rect) {
        Rectangle wordRect = getRectangle();
        return wordRect.getX1()>=rect.getX1() && wordRect.getY1()>=rect.getY1()
                && wordRect.getX2()<=rect.getX2() && wordRect.getY2()<=rect.getY2();
    }

    public String text(Rectangle area) {
        // A word without text yields an empty string before any geometry is read.
        if (getElement() == null) return "";
        if (isInRectangle(area)) return getElement();

        Rectangle wordRect = getRectangle();
        // Sorting the y values lets callers give the area's corners in either order.
        double areaTop = Math.min(area.getY1(), area.getY2());
        double areaBottom = Math.max(area.getY1(), area.getY2());

        // il est pas dans la zone, mais il est "en travers" d'un zone => on doit traiter
        if (wordRect.getCenter().getY() > areaTop && wordRect.getCenter().getY() < areaBottom) {
            return getWordOfRestrictedArea(area).getWord();
        }
        return "";
    }

    // estime les lettres couvertes par la zone en supposant une largeur de lettre constante
    private RWord getWordOfRestrictedArea(Rectangle area) {
        Rectangle wordRect = getRectangle();

        int nbLetters = getElement().length();
        double letterSize = wordRect.getWidth()/nbLetters;

        double areaLeft = Math.min(area.getX1(),area.getX2());
        double areaRight = Math.max(area.getX1(),area.getX2());

        // The overlap of area and word along x, zero when they do not meet; the letters to keep
        // are this width rounded up to whole letters. Example: "HELLO" from x 0 to 50 has 10-wide
        // letters; an area from -5 to 25 overlaps by 25, so 3 letters are kept, and since the area
        // starts left of the word, substring(0,3) gives "HEL".
        double lengthSelectedLetters = Math.max(0, Math.min(areaRight, wordRect.getX2()) - Math.max(areaLeft, wordRect.getX1()));
        // A positive delta means the area starts inside the word, so the letters to its left are
        // skipped before the kept ones.
        double delta = areaLeft- wordRect.getX1();
        int nbLetterToKeep = (int) Math.ceil(lengthSelectedLetters/letterSize);

        int sizeToKeep = nbLetters;
        // The new word's rectangle takes the area's x range in sorted order but its y values as
        // given.
        Rectangle newArea = new Rectangle(areaLeft,area.getY1(), areaRight,area.getY2());

        if (delta > 0) {
            int nbLetterToLeave = (int) Math.min(Math.ceil(delta/letterSize), nbLetters + 1);
            if (nbLetterToLeave+nbLetterToKeep <= nbLetters) {
                sizeToKeep = nbLetterToLeave+nbLetterToKeep;
            }
            return new RWord(newArea, getElement().substring(nbLetterToLeave-1,sizeToKeep));

        }
        // When rounding up asks for more letters than the word has, the whole word is kept.
        if (nbLetterToKeep <= nbLetters) {
            sizeToKeep = nbLetterToKeep;
        }
        return new RWord(newArea, getElement().substring(0,sizeToKeep));

    }

    @JsonIgnore
    public Option<IOBZone> getZone() {
        // Option.apply turns a null rectangle into None.
        return Option.apply(getRectangle());
    }

    @JsonIgnore
    public String getWord() {
        return text();
    }

    @Override
    public List<IZonedWord> getZonedWords() {
        // A word's only zoned word is itself.
        return Collections.singletonList(this);
    }

    /**
     * Same selection as text(area), but it returns this word when it lies wholly inside the area
     * and a new trimmed word when it straddles the area. It returns null when the word has no text
     * or is neither inside nor straddling.
     */
    public RWord getWordOfZone(Rectangle area) {
        if (getElement() == null) return null;
        if (isInRectangle(area)) return this;

        Rectangle wordRect = getRectangle();
        double areaTop = Math.min(area.getY1(), area.getY2());
        double areaBottom = Math.max(area.getY1(), area.getY2());

        // il est pas dans la zone, mais il est "en travers" d'un zone => on doit traiter
        if (wordRect.getCenter().getY() > areaTop && wordRect.getCenter().getY() < areaBottom) {
            return getWordOfRestrictedArea(area);
        }
        return null;
    }


}
