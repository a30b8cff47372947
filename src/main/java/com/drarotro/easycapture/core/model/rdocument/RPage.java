/*
 * Page node mapped for Mongo through Jongo id annotations; it holds container areas plus its page
 * number, the owning document's bean id and image data. Its text joins area texts with newlines.
 * getLines flattens areas, then paragraphs, then lines once and caches the result, and getWords
 * builds a word list from those lines. searchText matches a multi-word query against consecutive
 * page words without regard to accents or case. For each match it reports the joined text and the
 * bounding rectangle together with this page number.
 */
package com.drarotro.easycapture.core.model.rdocument;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitPaginated;
import com.drarotro.easycapture.core.model.physical.Rectangle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.jongo.marshall.jackson.oid.MongoId;
import org.jongo.marshall.jackson.oid.MongoObjectId;

/**
 * Page store in Mongo data base a document have a list of pages
 * 
 *
 */
public class RPage extends RContainerList<RCArea> {

	// Part of document in list

	/** the current numero of page in document **/
	public int numPage;

	/**
	 * Marked as the Mongo object id; only a getter exposes it.
	 */
	@MongoObjectId
	@MongoId
	private String id;

	/**
	 * Set by RDocument before saving, so the page can be looked up by document id and page number.
	 */
	public String beanID;

	public final String imagePath;

	public int imageOffset;

	@JsonCreator
	public RPage(@JsonProperty("numPage") int num, @JsonProperty("rectangle") Rectangle prectangle, @JsonProperty("elements") List<RCArea> pelements,
			@JsonProperty("imagePath") String imagePath, @JsonProperty("imageOffset") int imageOffset) {
		super(prectangle, pelements);
		this.numPage = num;
		this.imagePath = imagePath;
		this.imageOffset = imageOffset;
	}

	@Override
	public boolean isDocument() {
		return false;
	}

	@Override
	public boolean isPage() {
		return true;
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
		return false;
	}

	@Override
	public String text() {
		return getElement().stream().map(RCArea::text).collect(Collectors.joining("\n"));
	}

	/**
	 * Built on the first call and never rebuilt, so later changes to areas, paragraphs or lines
	 * are not reflected; callers receive the cached list itself.
	 */
	private List<RLine> linesCache = null;

	public List<RLine> getLines() {
		if (linesCache != null)
			return linesCache;
		linesCache = new LinkedList<>();
		for (RCArea rCArea : getElement()) {
			for (RParagraph p : rCArea.getElement()) {
				linesCache.addAll(p.getElement());
			}
		}
		return linesCache;
	}

	/**
	 * A new list is built on each call from the cached lines.
	 */
	public List<RWord> getWords() {
		List<RWord> RWords = new LinkedList<>();
		List<RLine> Lines = getLines();
		for (RLine line : Lines) {
			RWords.addAll(line.getElement());
		}
		return RWords;
	}

	public String getId() {
		return id;
	}

	public String getBeanID() {
		return beanID;
	}

	public void setBeanID(String beanID) {
		this.beanID = beanID;
	}

	/** get the number of the current page **/
	public int getNumPage() {
		return numPage;
	}

	public void setNumPage(int numPage) {
		this.numPage = numPage;
	}

	/** Search the text in this page */
	public List<DetectionUnitPaginated> searchText(String pText) {
		if (pText == null || pText.isEmpty()) {
			return Collections.emptyList();
		}

		// The query gets the same DataUtil.removeDiacritics and lowercase treatment as each page
		// word, then is split on single whitespace characters. With two spaces, "Total  Amount"
		// yields an empty middle token, and that token matches any non-null word because
		// contains("") is true.
		String[] textToFinds = DataUtil.removeDiacritics(pText).toLowerCase().split("\\s");

		// A query made only of whitespace splits into no tokens and returns no matches.
		if (textToFinds.length == 0) {
			return Collections.emptyList();
		}

		List<DetectionUnitPaginated> detectionUnits = new ArrayList<>();

		// Each word index is a candidate start, and token j must be a substring of word i+j. For
		// example, "tot amo" matches consecutive words "Total" and "Amount:". Matches can overlap
		// and can cross line or area boundaries, because the words come from one flat page list.
		for (int i = 0; i < getWords().size(); i++) {
			List<RWord> foundWords = new ArrayList<RWord>();
			for (int j = 0; j < textToFinds.length; j++) {
				// Stops when the query runs past the last word; the partial match is then rejected
				// by the size check below.
				if (i + j >= getWords().size()) {
					break;
				}
				RWord documentText = getWords().get(i + j);
				String textToFind = textToFinds[j];
				if (documentText.text() == null
						|| !DataUtil.removeDiacritics(documentText.text()).toLowerCase().contains(textToFind)) {
					break;
				} else {
					foundWords.add(documentText);
				}
			}

			if (foundWords.size() == textToFinds.length) {
				// The detection text joins the original word texts with spaces, and its rectangle
				// is the union of the matched words' rectangles.
				detectionUnits.add(new DetectionUnitPaginated(foundWords.stream().map(RWord::text).reduce((r1, r2) -> r1 + " " + r2).orElse(""),
						foundWords.stream().map(RWord::getRectangle).reduce((r1, r2) -> new Rectangle(Math.min(r1.getX1(), r2.getX1()),
								Math.min(r1.getY1(), r2.getY1()), Math.max(r1.getX2(), r2.getX2()), Math.max(r1.getY2(), r2.getY2())))
								.orElse(new Rectangle()),
						this.numPage));
			}

		}

		return detectionUnits;
	}

}
