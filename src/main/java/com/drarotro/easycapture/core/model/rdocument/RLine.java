/*
 * Line node of the recognized-document tree: it holds words, renders them joined by single spaces,
 * and maps character offsets in that text back to words and to their bounding rectangle. wordsIn
 * gives each word its start offset in the joined text through a custom collector, then keeps the
 * words whose span overlaps the requested range. rectangleOf takes the union of those words'
 * rectangles. getWordOfZone asks each word that intersects an area for its in-zone part.
 */
package com.drarotro.easycapture.core.model.rdocument;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.model.physical.Rectangle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collector;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;

public class RLine extends RContainerList<RWord> {

	/**
	 * Used both to build the line text and to compute word offsets; the two must stay equal or the
	 * offsets drift away from the text.
	 */
	private static final String TEXT_DELIMITER = " ";

	@JsonCreator
	public RLine(@JsonProperty("rectangle") Rectangle rectangle, @JsonProperty("elements") List<RWord> elements) {
		super(rectangle, elements);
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
		return true;
	}

	@Override
	public boolean isWord() {
		return false;
	}

	@Override
	public String text() {
		return getElement().stream().map(u -> u.text()).collect(Collectors.joining(TEXT_DELIMITER));
	}

	/** in the meantime of two offset return the rectangle covering the area */
	public Rectangle rectangleOf(int begin, int end) {
		// Returns null when no word overlaps the range, which includes every case where end <=
		// begin.
		List<RWord> rwords = wordsIn(begin, end);
		if (rwords.isEmpty()) {
			return null;
		}
		RWord start = rwords.get(0);
		Double posX1 = start.getRectangle().getX1();
		Double posY1 = start.getRectangle().getY1();
		Double posX2 = start.getRectangle().getX2();
		Double posY2 = start.getRectangle().getY2();

		// WARN: Start at position 1 because we initialise precedent with the
		// first element of list
		for (int i = 1; i < rwords.size(); i++) {
			RWord rword = rwords.get(i);
			posX1 = Math.min(rword.getRectangle().getX1(), posX1);
			posY1 = Math.min(rword.getRectangle().getY1(), posY1);
			posX2 = Math.max(rword.getRectangle().getX2(), posX2);
			posY2 = Math.max(rword.getRectangle().getY2(), posY2);
		}

		// Example: words spanning x 10–40, y 5–15 and x 50–90, y 6–16 give Rectangle(10, 5, 90,
		// 16).
		return new Rectangle(posX1, posY1, posX2, posY2);
	}

	public List<RWord> wordsIn(int begin, int end) {
		List<RWord> rwords = new LinkedList<>();
		// The range is half-open [begin, end), so an empty or reversed range yields an empty list.
		if (end <= begin) {
			return rwords;
		}

		return getElement().stream()
				.collect(collectorWordAndOffset())
				.stream()
				.filter((elem) -> {
					// Example: for the text "ab cd" the offsets are 0 and 3. The range [2,4) keeps
					// only "cd", because "ab" spans [0,2) and its end of 2 is not greater than
					// begin.
					int endWord = elem.getKey() + elem.getValue().text().length();
					int startWord = elem.getKey();
					return startWord < end && endWord > begin;
				})
				.map(Pair::getValue).collect(Collectors.toList());
	}

	/** collect list of RWord with theirs offset in the text of the line **/
	private static Collector<RWord, List<Pair<Integer, RWord>>, List<Pair<Integer, RWord>>> collectorWordAndOffset() {
		// Each offset is computed from the previously accumulated entry: the previous offset plus
		// that word's element length plus the delimiter length, with the first word at 0. This
		// relies on the words arriving in line order in one sequential pass.
		return new Collector<RWord, List<Pair<Integer, RWord>>, List<Pair<Integer, RWord>>>() {

			@Override
			public Supplier<List<Pair<Integer, RWord>>> supplier() {
				return ArrayList::new;
			}

			@Override
			public BiConsumer<List<Pair<Integer, RWord>>, RWord> accumulator() {
				return (list, word) -> {
					int length = 0;
					if (list.isEmpty() == false) {
						Pair<Integer, RWord> last = list.get(list.size() - 1);
						length = last.getKey() + last.getValue().getElement().length() + RLine.TEXT_DELIMITER.length();
					}
					list.add(Pair.of(length, word));
				};
			}

			@Override
			public BinaryOperator<List<Pair<Integer, RWord>>> combiner() {
				return (left, right) -> {
					left.addAll(right);
					return left;
				};
			}

			@Override
			public Function<List<Pair<Integer, RWord>>, List<Pair<Integer, RWord>>> finisher() {
				return (list) -> list;
			};

			@Override
			public Set<Characteristics> characteristics() {
				// IDENTITY_FINISH lets the stream skip the pass-through finisher.
				return Collections.unmodifiableSet(EnumSet.of(Collector.Characteristics.IDENTITY_FINISH));
			}
		};
	}

	
	/**
	 * @param area
	 * @return list of words included in area 
	 */
	public List<RWord> getWordOfZone(Rectangle area) {
		List<RWord> rWords = new LinkedList<>();

		// Each word whose rectangle intersects the area is reduced by RWord.getWordOfZone, and
		// null results from that call are filtered out at the end.
		List<RWord> elemIntersect = getElementIntersectZone(area);

		for (RWord elem : elemIntersect)
			rWords.add(elem.getWordOfZone(area));

		return rWords.stream().filter(Objects::nonNull).collect(Collectors.toList());
	}

}
