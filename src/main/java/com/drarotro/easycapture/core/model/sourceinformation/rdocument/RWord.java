/*
 * Models one recognized word as a rectangle holding its string, and offers it to zone-based
 * consumers through IZonedWord. It can also say which part of itself falls inside a given area. A
 * word wholly inside is returned in full, and a word whose vertical centre lies strictly within
 * the area is cut to the letters under the area's horizontal span. Any other word yields nothing.
 * The cut assumes every letter has the same width, which is the word's width divided by its letter
 * count.
 */
package com.drarotro.easycapture.core.model.sourceinformation.rdocument;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.beehive.model.IOBBeehiveZone;
import com.drarotro.beehive.model.IZonedWord;
import com.drarotro.easycapture.core.model.physical.IOBZone;
import com.drarotro.easycapture.core.model.physical.Rectangle;

import java.util.Collections;
import java.util.List;

import scala.Option;

/**
 * Represents the physical content of a RWord along with its
 * surrounding texture.
 *
 */
public class RWord extends RContainer<String> implements IZonedWord{

    // Important to tell what are the properties of the input information.
    @JsonCreator
    public RWord(@JsonProperty("rectangle") Rectangle prectangle, @JsonProperty("elements") String pelements) {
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
        return false;
    }

    @Override
    public boolean isLine() {

        return false;
    }

    @Override
    public boolean isWord() {

        return true;
    }

    @Override
    public String text() {
        return getElement();
    }

    public boolean isInRectangle(IOBZone _rect) {
        final IOBZone wordRect = getRectangle();
        // Containment includes all four edges and compares corners directly, so it expects both
        // rectangles to have x1<=x2 and y1<=y2.
        return wordRect.getX1() >= _rect.getX1() && wordRect.getY1() >= _rect.getY1() && wordRect.getX2() <= _rect.getX2() && wordRect.getY2() <= _rect.getY2();
    }

    public String text(final Rectangle area) {
        if (getElement()==null) {
            return "";
        } else if (isInRectangle(area)) {
            return getElement();
        } else {
            Rectangle wordRect = getRectangle();
            // Top and bottom are taken with min and max, so the area's y corners may come in
            // either order. The centre test is strict, so a centre lying exactly on an edge gives
            // an empty string.
            double areaTop = Math.min(area.getY1(), area.getY2());
            double areaBottom = Math.max(area.getY1(), area.getY2());
            if (wordRect.getCenter().getY() > areaTop && wordRect.getCenter().getY() < areaBottom) {
                return getWordOfRestrictedArea(area).getWord();
            } else {
                return "";
            }
        }
    }

    private RWord getWordOfRestrictedArea(final IOBZone area) {
        final Rectangle wordRect = getRectangle();
        final int nbLetters = getElement().length();
        final double letterSize = wordRect.getWidth() / nbLetters; // px
        final double areaLeft = Math.min(area.getX1(), area.getX2());
        final double areaRight = Math.max(area.getX1(), area.getX2());
        // Example: a word "ABCDEF" from x 100 to 160 has 10px letters, and an area from 125 to 200
        // overlaps it by 35px, so ceil(3.5)=4 letters are kept.
        final double lengthSelectedLetters = Math.min(areaRight, wordRect.getX2()) - Math.max(areaLeft, wordRect.getX1());
        final double delta = areaLeft - wordRect.getX1();
        final int nbLetterToKeep = Math.max(0, (int) Math.ceil(lengthSelectedLetters / letterSize));
        int sizeToKeep = nbLetters;
        // The returned word takes the area's horizontal span and the area's y corners, not the
        // word's own box.
        final Rectangle newArea = new Rectangle(areaLeft, area.getY1(), areaRight, area.getY2());
        if (delta > 0) {
            // Continuing the example, delta 25 skips ceil(2.5)=3 letters; 3+4 is more than 6, so
            // sizeToKeep stays 6 and substring(2,6) returns "CDEF".
            final int nbLetterToLeave = (int) Math.ceil(delta / letterSize);
            if (nbLetterToLeave + nbLetterToKeep <= nbLetters) {
                sizeToKeep = nbLetterToLeave + nbLetterToKeep;
            }
            return new RWord(newArea, getElement().substring(Math.min(nbLetterToLeave - 1, sizeToKeep), sizeToKeep));
        } else {
            // When the area starts at or left of the word, letters are counted from the start, so
            // the same word with an area from 90 to 135 overlaps 35px and keeps "ABCD".
            if (nbLetterToKeep <= nbLetters) {
                sizeToKeep = nbLetterToKeep;
            }
            return new RWord(newArea, getElement().substring(0, sizeToKeep));
        }
    }

    @JsonIgnore
    public Option<IOBBeehiveZone> getZone() {
        // Scala's Option.apply gives None for a null rectangle and Some otherwise.
        return Option.apply(getRectangle());
    }

    @JsonIgnore
    public String getWord() {

        return text();
    }

    @Override
    public List<IZonedWord> getZonedWords() {

        // A word is its own single zoned word.
        return Collections.singletonList(this);
    }

    /**
     * Makes the same three-way choice as text(Rectangle). It returns this word when it lies fully
     * inside, a new trimmed word when only its centre line crosses the area, and null otherwise or
     * when the word has no text.
     */
    public RWord getWordOfZone(final IOBZone area) {
        if (getElement()==null) {
            return null;
        } else if (isInRectangle(area)) {
            return RWord.this;
        } else {
            final Rectangle wordRect = getRectangle();
            final double areaTop = Math.min(area.getY1(), area.getY2());
            final double areaBottom = Math.max(area.getY1(), area.getY2());
            if (wordRect.getCenter().getY() > areaTop && wordRect.getCenter().getY() < areaBottom) {
                return getWordOfRestrictedArea(area);
            } else {
                return null;
            }
        }
    }


}
