/*
 * Adds zone queries to nodes whose element is a list of child nodes. Each query keeps only the
 * children whose rectangles intersect the zone, recursing through nested lists until lines or
 * words are reached. getDetectionFromZone combines getLinesOfZone with each line's own word
 * filtering to produce text and a bounding rectangle.
 */
package com.drarotro.easycapture.core.model.sourceinformation.rdocument;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.beehive.model.IZonedWord;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitSource;
import com.drarotro.easycapture.core.model.physical.IOBZone;
import com.drarotro.easycapture.core.model.physical.Rectangle;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

public abstract class RContainerList<E extends RContainer> extends RContainer<List<E>> {

    @JsonCreator
    public RContainerList(@JsonProperty("rectangle") Rectangle prectangle,
                          @JsonProperty("elements") List<E> pelements) {
        super(prectangle, pelements);
    }

    public String getTextOfZone(Rectangle area) {
        StringBuilder result = new StringBuilder();
        List<E> elemIntersect = getElementIntersectZone(area);
        // The first intersecting child decides the branch for all of them. If it is itself a list,
        // each child is queried recursively and the results are joined with spaces; otherwise only
        // RWord children add their text clipped to the area.
        if (!elemIntersect.isEmpty() && elemIntersect.get(0) instanceof RContainerList) {
            for (E elem : elemIntersect) {
                result.append(((RContainerList) elem).getTextOfZone(area)).append(" ");
            }
        } else {
            for (E elem : elemIntersect) {
                if (elem instanceof RWord) {
                    result.append(((RWord) elem).text(area)).append(" ");
                }
            }
        }
        return result.toString().trim();
    }

    public List<RLine> getLinesOfZone(IOBZone area) {
        List<RLine> rLines = new LinkedList<>();
        List<E> elemIntersect = getElementIntersectZone(area);
        // Once the children are lines, the filtered list is returned directly. It is a new list
        // built by getElementIntersectZone, so sorting it leaves this node's elements untouched.
        if (!elemIntersect.isEmpty() && elemIntersect.get(0) instanceof RLine) {
            return (List<RLine>) elemIntersect;
        } else {
            for (E elem : elemIntersect) {
                // Casts each child to a list and concatenates the lines it finds, in child order.
                rLines.addAll(((RContainerList) elem).getLinesOfZone(area));
            }
        }
        return rLines;
    }

    public DetectionUnitSource getDetectionFromZone(IOBZone area) {
        StringBuilder result = new StringBuilder();
        List<RLine> elemIntersect = getLinesOfZone(area);
        // -1 marks each bound as not yet set; if no line contributes a word, the rectangle is (-1,
        // -1, -1, -1).
        double minX = -1.;
        double minY = -1.;
        double maxX = -1.;
        double maxY = -1.;
        // multi Size detection : skip line more than 3 line size than previous
        Rectangle previousLine = null;
        // sort line by Y
        elemIntersect.sort(Comparator.comparingDouble(r -> r.getRectangle().getY1()));
        for (RLine line : elemIntersect) {
            List<RWord> words = line.getWordOfZone(area);
            if (!words.isEmpty()) {
                // multi Size detection : skip line more than 3 line size than previous
                if(previousLine != null && line.getRectangle().getY1() >= previousLine.getY2()+previousLine.getHeight()*3){
                    continue;
                }
                // A newline goes only between kept lines, never before the first one.
                if(previousLine!=null) {
                    result.append("\n");
                }
                previousLine = line.getRectangle();
                result.append(String.join(" ", words.stream().map(RWord::getWord).collect(Collectors.toList())));
                // Horizontal bounds come from the words inside the zone, but vertical bounds come
                // from the whole line rectangle.
                double minLinex = words.stream().mapToDouble(w -> w.getRectangle().getX1()).min().orElse(-1);
                double maxLinex = words.stream().mapToDouble(w -> w.getRectangle().getX2()).max().orElse(-1);
                if (minX == -1 || (minLinex > -1 && minLinex < minX)) {
                    minX = minLinex;
                }
                if (maxX == -1 || (maxLinex > -1 && maxLinex > maxX)) {
                    maxX = maxLinex;
                }
                if (minY == -1 || (line.getRectangle().getY1() < minY)) {
                    minY = line.getRectangle().getY1();
                }
                if (maxY == -1 || (line.getRectangle().getY2() > maxY)) {
                    maxY = line.getRectangle().getY2();
                }
            }
        }
        String textResult = result.toString().trim();
        return new DetectionUnitSource(textResult, new Rectangle(minX, minY, maxX, maxY), textResult);
    }

    public List<E> getElementIntersectZone(IOBZone area) {
        if (getElement() == null) {
            return new ArrayList<>();
        }
        // Null children are dropped, and a null element list yields an empty list.
        return getElement().stream()
                .filter(e -> e != null && e.isIntersectRectangle(area))
                .collect(Collectors.toList());

    }

    @Override
    public List<IZonedWord> getZonedWords() {
        if (getElement() == null) {
            return new ArrayList<>();
        }
        // Concatenates each child's word list, in order, into one new ArrayList.
        return getElement().stream()
                .map(RContainer::getZonedWords)
                .collect(ArrayList::new, List::addAll, List::addAll);
    }

}
