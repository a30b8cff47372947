package com.drarotro.easycapture.core.model.rdocument;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.beehive.model.IZonedWord;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitSource;
import com.drarotro.easycapture.core.model.physical.Rectangle;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Container of page with a list of element
 * 
 *
 */
public abstract class RContainerList<E extends RContainer> extends RContainer<List<E>> {

	@JsonCreator
	public RContainerList(@JsonProperty("rectangle") Rectangle prectangle, @JsonProperty("elements") List<E> pelements) {
		super(prectangle, pelements);
	}

	public String getTextOfZone(Rectangle area) {
		StringBuilder result = new StringBuilder();

		List<E> elemIntersect = getElementIntersectZone(area);

		// The first intersecting child decides the branch for all children: list children are
		// recursed into, otherwise only RWord children add text, clipped to area.
		if (elemIntersect.isEmpty() || !(elemIntersect.get(0) instanceof RContainerList)) {
			for (E elem : elemIntersect) {
				if (elem instanceof RWord) {
					result.append(((RWord) elem).text(area)).append(" ");
				}
			}
		} else {
			for (E elem : elemIntersect) {
				result.append(((RContainerList<?>) elem).getTextOfZone(area)).append(" ");
			}
		}

		// @TODO: take care of multi lines
		return result.toString().trim();
	}

	/**
	 * Return all line that contains all or a part text of zone
	 * 
	 * @param area
	 * @return list of line
	 */
	public List<RLine> getLinesOfZone(Rectangle area) {

		List<RLine> rLines = new LinkedList<>();

		List<E> elemIntersect = getElementIntersectZone(area);

		// Descends until the children are lines; those lines are returned whole, not clipped, as
		// the filtered list itself.
		if (elemIntersect.isEmpty() || !(elemIntersect.get(0) instanceof RLine)) {
			for (E elem : elemIntersect) {
				rLines.addAll(((RContainerList<RLine>) elem).getLinesOfZone(area));
			}
		} else {
			return (List<RLine>) elemIntersect;
		}

		return rLines;
	}

	/**
	 * The text and localisation of the zone
	 * 
	 * @return the detection with the text of the zone and its bounding rectangle
	 */
	public DetectionUnitSource getDetectionFromZone(Rectangle area) {
		StringBuilder result = new StringBuilder();
		List<RLine> elemIntersect = getLinesOfZone(area);
		// -1 marks an unset bound; if no line is kept the rectangle is (-1, -1, -1, -1).
		double minX = -1, minY = -1, maxX = -1, maxY = -1;
		Rectangle previousLine = null;

		// Sorting by top edge lets the gap test compare lines in reading order; this sorts the
		// list returned by getLinesOfZone in place.
		elemIntersect.sort(Comparator.comparingDouble(rline -> rline.getRectangle().getY1()));

		for (RLine line : elemIntersect) {
			// in complex layout like table we must keep the coherence of line
			// (labels and values in the same line) this is the interest of
			// document segmentation
			List<RWord> words = line.getWordOfZone(area);
			// skip lines lying more than 3 line heights below the previous kept line
			if (!words.isEmpty()
					&& (previousLine == null || line.getRectangle().getY1() < previousLine.getY2() + previousLine.getHeight() * 3)) {

				// A newline goes between kept lines only, never before the first.
				if (previousLine != null) {
					result.append("\n");
				}

				previousLine = line.getRectangle();
				result.append(String.join(" ", words.stream().map(RWord::getWord).collect(Collectors.toList())));

				double minLinex = words.stream().mapToDouble(w -> w.getRectangle().getX1()).min().orElse(-1);
				double maxLinex = words.stream().mapToDouble(w -> w.getRectangle().getX2()).max().orElse(-1);

				// words is non-empty here, so minLinex and maxLinex come from real word boxes.
				if (minX == -1 || (minLinex > -1 && minLinex < minX)) {
					minX = minLinex;
				}
				if (maxX == -1 || (maxLinex > -1 && maxLinex > maxX)) {
					maxX = maxLinex;
				}
				if (minY == -1 || line.getRectangle().getY1() < minY) {
					minY = line.getRectangle().getY1();
				}
				if (maxY == -1 || line.getRectangle().getY2() > maxY) {
					maxY = line.getRectangle().getY2();
				}
			}
		}

		String textResult = result.toString().trim();
		return new DetectionUnitSource(textResult, new Rectangle(minX, minY, maxX, maxY), textResult);
	}

	/** give element of the element intersect with rectangle zone */
	public List<E> getElementIntersectZone(Rectangle area) {
		// A null element list gives an empty result; null children are skipped.
		if (getElement() == null) {
			return new ArrayList<>();
		}
		return getElement().stream().filter(e -> e != null && e.isIntersectRectangle(area))
				.collect(Collectors.toList());
	}

	@Override
	public List<IZonedWord> getZonedWords() {
		if (getElement() == null) {
			return new ArrayList<>();
		}
		// Children's word lists are appended in order into one new list.
		return getElement().stream().map(RContainer::getZonedWords).collect(ArrayList::new, List::addAll, List::addAll);
	}

}
