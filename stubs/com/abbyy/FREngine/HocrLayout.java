/*
 * STAND-IN for ABBYY FineReader Engine (com.abbyy.FREngine, a proprietary SDK not available here):
 * only the members EasyCapture calls; the recognition is handed on to tesseract's hOCR.
 */
package com.abbyy.FREngine;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * The layout of recognized pages, read from tesseract's hOCR: ocr_page bbox gives the page size; one section
 * without incuts, header or footer; each ocr_carea is a text element, each ocr_par a paragraph, each line span
 * a line, each ocrx_word a word. The symbol positions are offsets in the paragraph text (words joined by a space,
 * lines by a new line); a symbol's box is its share of its word's box.
 */
final class HocrLayout {

	private static final Pattern BBOX = Pattern.compile("bbox\\s+(-?\\d+)\\s+(-?\\d+)\\s+(-?\\d+)\\s+(-?\\d+)");
	// tesseract writes lines as ocr_line, or ocr_header / ocr_caption / ocr_textfloat for special lines
	private static final String LINES = ".ocr_line, .ocr_header, .ocr_caption, .ocr_textfloat";

	private HocrLayout() {
	}

	/** The pages of an hOCR file, in order. */
	static List<IFRPage> readPages(File hocr) throws IOException {
		List<IFRPage> pages = new ArrayList<>();
		for (Element page : Jsoup.parse(hocr, "UTF-8").select("div.ocr_page")) {
			int[] box = bbox(page);
			List<IPageElement> elements = new ArrayList<>();
			for (Element area : page.select(".ocr_carea")) {
				List<IParagraph> paragraphs = new ArrayList<>();
				for (Element par : area.select(".ocr_par")) {
					Paragraph paragraph = readParagraph(par);
					if (paragraph != null) {
						paragraphs.add(paragraph);
					}
				}
				if (!paragraphs.isEmpty()) {
					elements.add(new TextElement(new Text(paragraphs)));
				}
			}
			pages.add(new Page(box[2] - box[0], box[3] - box[1], elements));
		}
		return pages;
	}

	private static Paragraph readParagraph(Element par) {
		StringBuilder text = new StringBuilder();
		List<IParagraphLine> lines = new ArrayList<>();
		List<Word> words = new ArrayList<>();
		for (Element line : par.select(LINES)) {
			boolean lineHasWords = false;
			for (Element word : line.select(".ocrx_word")) {
				String wordText = word.text().trim();
				if (!wordText.isEmpty()) {
					if (text.length() > 0) {
						text.append(lineHasWords ? ' ' : '\n');
					}
					words.add(new Word(wordText, text.length(), bbox(word)));
					text.append(wordText);
					lineHasWords = true;
				}
			}
			if (lineHasWords) {
				lines.add(new Line(bbox(line)));
			}
		}
		return words.isEmpty() ? null : new Paragraph(lines, words);
	}

	private static int[] bbox(Element element) {
		Matcher matcher = BBOX.matcher(element.attr("title"));
		if (!matcher.find()) {
			return new int[4];
		}
		return new int[] { Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)),
				Integer.parseInt(matcher.group(3)), Integer.parseInt(matcher.group(4)) };
	}

	/** Base of the layout objects: nothing to free. */
	abstract static class Item {
		/**
		 * Nothing is freed here because the layout objects are plain Java objects, while in the
		 * FineReader Engine Java API Release frees the underlying engine object.
		 */
		public void Release() {
		}
	}

	/** Base of the collections. */
	abstract static class Items<T> extends Item {
		private final List<T> items;

		Items(List<T> items) {
			this.items = items;
		}

		public int getCount() {
			return items.size();
		}

		public T getElement(int index) {
			return items.get(index);
		}
	}

	static final class Pages extends Items<IFRPage> implements IFRPages {
		Pages(List<IFRPage> items) {
			super(items);
		}
	}

	static final class Page extends Item implements IFRPage, ILayout, IImageDocument {
		private final int width;
		private final int height;
		private final List<IPageElement> elements;

		Page(int width, int height, List<IPageElement> elements) {
			this.width = width;
			this.height = height;
			this.elements = elements;
		}

		@Override
		public IImageDocument getImageDocument() {
			return this;
		}

		@Override
		public ILayout getLayout() {
			return this;
		}

		@Override
		public int getWidth() {
			return width;
		}

		@Override
		public int getHeight() {
			return height;
		}

		@Override
		public IPageStructure getPageStructure() {
			return new PageStructure(elements);
		}
	}

	static final class PageStructure extends Item implements IPageStructure {
		private final List<IPageElement> elements;

		PageStructure(List<IPageElement> elements) {
			this.elements = elements;
		}

		@Override
		public IRunningTitle getHeader() {
			return null;
		}

		@Override
		public IRunningTitle getFooter() {
			return null;
		}

		@Override
		public IPageSections getPageSections() {
			return new Sections(Collections.singletonList(new Section(elements)));
		}
	}

	static final class Sections extends Items<IPageSection> implements IPageSections {
		Sections(List<IPageSection> items) {
			super(items);
		}
	}

	/** The only section of a page: its main text is the stream of every element. */
	static final class Section extends Item implements IPageSection, IMainText, IPageStream {
		private final List<IPageElement> elements;

		Section(List<IPageElement> elements) {
			this.elements = elements;
		}

		@Override
		public IMainText getMainText() {
			return this;
		}

		@Override
		public IPageStream getPageStream() {
			return this;
		}

		@Override
		public IPageElements getPageElements() {
			return new PageElements(elements);
		}

		@Override
		public IIncutGroups getIncutGroups() {
			return new IncutGroups(Collections.emptyList());
		}
	}

	static final class IncutGroups extends Items<IIncutGroup> implements IIncutGroups {
		IncutGroups(List<IIncutGroup> items) {
			super(items);
		}
	}

	static final class PageElements extends Items<IPageElement> implements IPageElements {
		PageElements(List<IPageElement> items) {
			super(items);
		}
	}

	static final class TextElement extends Item implements IPageElement {
		private final IText text;

		TextElement(IText text) {
			this.text = text;
		}

		@Override
		public PageElementTypeEnum getType() {
			return PageElementTypeEnum.PET_Text;
		}

		@Override
		public ITextBarcode GetAsBarcode() {
			return null;
		}

		@Override
		public ITextPicture GetAsPicture() {
			return null;
		}

		@Override
		public ITextTable GetAsTable() {
			return null;
		}

		@Override
		public IText GetAsText() {
			return text;
		}
	}

	static final class Text extends Item implements IText {
		private final List<IParagraph> paragraphs;

		Text(List<IParagraph> paragraphs) {
			this.paragraphs = paragraphs;
		}

		@Override
		public IParagraphs getParagraphs() {
			return new Paragraphs(paragraphs);
		}
	}

	static final class Paragraphs extends Items<IParagraph> implements IParagraphs {
		Paragraphs(List<IParagraph> items) {
			super(items);
		}
	}

	static final class Paragraph extends Item implements IParagraph {
		private final List<IParagraphLine> lines;
		private final List<Word> words;

		Paragraph(List<IParagraphLine> lines, List<Word> words) {
			this.lines = lines;
			this.words = words;
		}

		@Override
		public IParagraphLines getLines() {
			return new Lines(lines);
		}

		@Override
		public IWords getWords() {
			return new Words(new ArrayList<>(words));
		}

		@Override
		public void GetCharParams(int position, ICharParams charParams) {
			for (Word word : words) {
				int index = position - word.first;
				int length = word.text.length();
				if (index >= 0 && index < length) {
					EngineImpl.CharParams params = (EngineImpl.CharParams) charParams;
					int width = word.box[2] - word.box[0];
					// The engine reports each recognized character's own box, but here a character
					// gets an equal slice of its word's width and the word's full height. For
					// index 1 of a 4-letter word spanning 100 to 180, left is 100 + 80*1/4 = 120
					// and right is 140.
					params.left = word.box[0] + width * index / length;
					params.right = word.box[0] + width * (index + 1) / length;
					params.top = word.box[1];
					params.bottom = word.box[3];
					return;
				}
			}
			throw new IllegalArgumentException("No symbol at position " + position);
		}
	}

	static final class Lines extends Items<IParagraphLine> implements IParagraphLines {
		Lines(List<IParagraphLine> items) {
			super(items);
		}
	}

	static final class Line extends Item implements IParagraphLine {
		private final int[] box;

		Line(int[] box) {
			this.box = box;
		}

		@Override
		public int getLeft() {
			return box[0];
		}

		@Override
		public int getTop() {
			return box[1];
		}

		@Override
		public int getRight() {
			return box[2];
		}

		@Override
		public int getBottom() {
			return box[3];
		}
	}

	static final class Words extends Items<IWord> implements IWords {
		Words(List<IWord> items) {
			super(items);
		}
	}

	static final class Word extends Item implements IWord {
		private final String text;
		private final int first;
		private final int[] box;

		Word(String text, int first, int[] box) {
			this.text = text;
			this.first = first;
			this.box = box;
		}

		@Override
		public String getText() {
			return text;
		}

		@Override
		public int getFirstSymbolPosition() {
			return first;
		}
	}
}
