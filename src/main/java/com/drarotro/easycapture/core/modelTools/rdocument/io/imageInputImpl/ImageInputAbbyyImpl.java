/*
 * Converts an image file into an RDocument by running OCR through an ABBYY engine wrapper and
 * walking the recognized page layout. apply has the engine open the file, and the engine's
 * callback runs processDocument. That method goes through each page: the header, then each body
 * section's main text and incuts, then the footer, turning each text block into one RCArea in that
 * order. Paragraph, line and word boxes are rebuilt from engine coordinates, with words assigned
 * to lines by whether their centre falls inside a line box. Engine objects are released once their
 * data has been copied, and the engine may be unloaded between pages when it asks for a restart.
 */
package com.drarotro.easycapture.core.modelTools.rdocument.io.imageInputImpl;

import com.abbyy.FREngine.ICaption;
import com.abbyy.FREngine.ICaptions;
import com.abbyy.FREngine.ICharParams;
import com.abbyy.FREngine.IFRDocument;
import com.abbyy.FREngine.IFRPage;
import com.abbyy.FREngine.IFRPages;
import com.abbyy.FREngine.IImageDocument;
import com.abbyy.FREngine.IIncut;
import com.abbyy.FREngine.IIncutGroup;
import com.abbyy.FREngine.IIncutGroups;
import com.abbyy.FREngine.IMainText;
import com.abbyy.FREngine.IPageElement;
import com.abbyy.FREngine.IPageElements;
import com.abbyy.FREngine.IPageSection;
import com.abbyy.FREngine.IPageSections;
import com.abbyy.FREngine.IPageStream;
import com.abbyy.FREngine.IPageStructure;
import com.abbyy.FREngine.IParagraph;
import com.abbyy.FREngine.IParagraphLine;
import com.abbyy.FREngine.IParagraphLines;
import com.abbyy.FREngine.IParagraphs;
import com.abbyy.FREngine.IRunningTitle;
import com.abbyy.FREngine.IText;
import com.abbyy.FREngine.ITextBarcode;
import com.abbyy.FREngine.ITextPicture;
import com.abbyy.FREngine.ITextTable;
import com.abbyy.FREngine.ITextTableCell;
import com.abbyy.FREngine.IWord;
import com.abbyy.FREngine.IWords;
import com.google.inject.Inject;
import com.drarotro.common.tools.ocr.OcrException;
import com.drarotro.common.tools.ocr.abbyy.AbbyyEngine;
import com.drarotro.common.tools.ocr.abbyy.impl.AbbyyInternalEngine;
import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RCArea;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RContainer;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RDocument;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RLine;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RPage;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RParagraph;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RWord;
import com.drarotro.easycapture.core.modelTools.rdocument.io.ImageInput;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import play.Logger;

/**
 * Holds no per-document state apart from the injected engine, so the same document objects are
 * passed explicitly down the processing chain.
 */
public class ImageInputAbbyyImpl implements ImageInput {

	private static final Logger.ALogger logger = Logger.of(ImageInputAbbyyImpl.class);
	/**
	 * Wrapper that opens files, runs recognition and hands the internal engine plus recognized
	 * document to a callback.
	 */
	private final AbbyyEngine ocrEngine;

	@Inject
	public ImageInputAbbyyImpl(AbbyyEngine ocrEngine) {
		this.ocrEngine = ocrEngine;
	}

	@Override
	public void reset(){
		// Delegates entirely to the engine wrapper's own reset.
		ocrEngine.reset();
	}

	// Starts text recognition and extracts it
	@Override
	public RDocument apply(File in, RDocument newRdRDocument, OCRParams pOcrParams) throws OcrException {
		// The wrapper opens the file with the given OCR parameters and calls the lambda with its
		// internal engine and the recognized document, and whatever the lambda returns is the
		// result of apply.
		return ocrEngine.openDocument(in, pOcrParams, (engine, document) -> {
			logger.debug("Conversion of file {} in RDocument by Abbyy", in.getName());
			return processDocument(in, engine, document, newRdRDocument);
		});
	}

	@Override
	public RDocument apply(File in, RDocument newRdRDocument) throws OcrException {
		// Passes null OCR parameters, leaving their handling to the engine's openDocument.
		return apply(in, newRdRDocument, null);
	}

	// Process a document
	private RDocument processDocument(File in, AbbyyInternalEngine engine, IFRDocument document,
			RDocument newRdRDocument) {
		// Get document pages
		IFRPages res = document.getPages();
		// Process pages
		processPages(in, engine, res, newRdRDocument);
		// The page count comes from the engine collection, read after all pages have been
		// converted and added.
		newRdRDocument.setNbPage(res.getCount());
		// The pages collection is released only after both processPages and getCount have used it.
		res.Release();
		// Zero rectangle is the fallback used when no page numbered 1 exists, for example for a
		// document with no pages.
		Rectangle rectDoc = new Rectangle(0.0, 0.0, 0.0, 0.0);
		// Pages are numbered from 1 in processPage (i + 1), so number 1 is the first recognized
		// page and its box becomes the document box.
		RPage firstPage = newRdRDocument.getPage(1);
		if (firstPage != null) {
			rectDoc = firstPage.getRectangle();
		}
		newRdRDocument.setRectangle(rectDoc);
		return newRdRDocument;
	}

	// Process pages
	private void processPages(File in, AbbyyInternalEngine engine, IFRPages pages, RDocument newRdRDocument) {
		// Process each page
		int nbPages = pages.getCount();
		// Any failure while converting a page is logged with its stack trace and rethrown
		// unchanged, so it leaves through the engine's openDocument callback.
		try {
			for (int i = 0; i < nbPages; ++i) {
				logger.debug("Process page {}/{} of the file {}", i + 1, nbPages, in.getName());
				processPage(in, engine, pages, newRdRDocument, i);
			}
		} catch (Exception e) {
			logger.error("Processins pages OCR CRASHED", e);
			throw e;
		}
	}

	// Process page
	private void processPage(File in, AbbyyInternalEngine engine, IFRPages pages, RDocument newRdRDocument, int i) {
		// Get page
		IFRPage page = pages.getElement(i);
		// Areas of the page, in text display order
		List<RCArea> rCAreas = new ArrayList<>();
		// Getting page image
		IImageDocument image = page.getImageDocument();
		// Getting page width, height
		int height = page.getLayout().getHeight();
		// Page box runs from the origin to the layout size: a 2480 by 3508 layout gives
		// Rectangle(0, 0, 2480, 3508).
		int width = page.getLayout().getWidth();
		Rectangle pageRectangle = new Rectangle(0.0, 0.0, width, height);

		// Get page structure
		IPageStructure pageStructure = page.getPageStructure();
		// Process header text
		IRunningTitle header = pageStructure.getHeader();
		// Header is optional. Each non-null text in it becomes one RCArea, added before any body
		// area so the page keeps header, body, footer order.
		if (header != null) {
			// Determine number text elements in header
			int nbTextHead = header.getTextsCount();
			for (int j = 0; j < nbTextHead; j++) {
				// Get text
				IText text = header.getText(j);
				if (text != null) {
					// Process text
					IParagraphs paragraphs = text.getParagraphs();
					RCArea rCArea = processParagraphsAsRCArea(engine, paragraphs);

					rCAreas.add(rCArea);
					// Paragraphs are released before their owning text, after their content has
					// been copied into the RCArea.
					paragraphs.Release();
					text.Release();
				}
			}
			header.Release();
		}
		// Get body information on page
		IPageSections sections = pageStructure.getPageSections();

		// Process columns on page
		// Determining the number of columns on page
		int nbSections = sections.getCount();
		// For every element
		for (int j = 0; j < nbSections; ++j) {
			// Get document column
			IPageSection section = sections.getElement(j);
			// Main text is handled before incuts, so within one section its areas come before the
			// areas of that section's incuts.
			IMainText mainText = section.getMainText();
			if (mainText != null) {
				// Process main text
				IPageStream stream = mainText.getPageStream();
				List<RCArea> rCAreasRet = processPageStream(engine, stream);
				rCAreas.addAll(rCAreasRet);
				stream.Release();
				mainText.Release();
			}
			// Get incuts
			IIncutGroups incuts = section.getIncutGroups();
			// Process incuts
			// Determine number of incut groups in the column
			int nbIncutGroups = incuts.getCount();
			// Incut groups each hold several incuts, and each incut has its own page stream that
			// yields RCAreas like the main text does.
			for (int incutGroupIndex = 0; incutGroupIndex < nbIncutGroups; incutGroupIndex++) {
				// Get incut
				IIncutGroup incutGroup = incuts.getElement(incutGroupIndex);
				int nbIncut = incutGroup.getCount();
				// Process incuts
				for (int incutIndex = 0; incutIndex < nbIncut; ++incutIndex) {
					IIncut incut = incutGroup.getElement(incutIndex);
					// Process incut text
					IPageStream stream = incut.getPageStream();
					List<RCArea> rCAreasRet = processPageStream(engine, stream);
					rCAreas.addAll(rCAreasRet);
					stream.Release();
					incut.Release();
				}
				incutGroup.Release();
			}
			// Section children are released before the section itself.
			incuts.Release();
			// Release every element
			section.Release();

		}
		sections.Release();

		// Process footnotes
		// Get footnotes
		IRunningTitle foot = pageStructure.getFooter();
		// Footer mirrors the header handling, and its areas are appended last.
		if (foot != null) {
			// Determine number of text elements in footnotes
			int nbTextFoot = foot.getTextsCount();
			for (int j = 0; j < nbTextFoot; j++) {
				// Get the next one of them
				IText text = foot.getText(j);
				if (text != null) {
					// Process text
					IParagraphs paragraphs = text.getParagraphs();
					RCArea rCArea = processParagraphsAsRCArea(engine, paragraphs);
					rCAreas.add(rCArea);
					paragraphs.Release();
					text.Release();
				}
			}
			foot.Release();
		}

		// Checked once per page, after all areas for this page have been extracted.
		if (engine.shouldRestart()) {
			engine.unloadEngine();
		}

		// Put area into page
		RPage rPage = new RPage(i + 1, pageRectangle , rCAreas, in.getAbsolutePath(), i);
		newRdRDocument.addNewRPage(rPage);
		image.Release();
		pageStructure.Release();
		// Release page
		page.Release();
	}

	// Process page stream
	private List<RCArea> processPageStream(AbbyyInternalEngine engine, IPageStream stream) {
		// One RCArea per page element, in stream order.
		List<RCArea> res = new ArrayList<>();
		// Get body page elements
		IPageElements elements = stream.getPageElements();
		int nbElements = elements.getCount();
		// Process page elements
		for (int elementIndex = 0; elementIndex < nbElements; elementIndex++) {
			// Get an element separately
			IPageElement element = elements.getElement(elementIndex);
			// Every element yields an area, even one whose type gives no paragraphs, in which case
			// the area holds an empty list.
			RCArea ret = processElementAsRCArea(engine, element);
			res.add(ret);
			element.Release();
		}
		// Release unwanted elements
		elements.Release();
		return res;
	}

	// Process elements
	private RCArea processElementAsRCArea(AbbyyInternalEngine engine, IPageElement element) {
		List<RParagraph> ret = processElement(engine, element);
		// The area box is the bounding box of its paragraph boxes, computed the same way as a
		// paragraph's box from its lines.
		List<Rectangle> rectangles = ret.stream().map(RContainer::getRectangle).collect(Collectors.toList());
		Rectangle rectangle = calculateGlobalRectangleOf(rectangles);
		return new RCArea(rectangle, ret);
	}

	// Process elements
	private List<RParagraph> processElement(AbbyyInternalEngine engine, IPageElement element) {

		List<RParagraph> rParagraphs = new ArrayList<>();
		// Only barcode, picture, table and text elements produce paragraphs. Any other type
		// returns the empty list.
		switch (element.getType()) {
		case PET_Barcode: {
			// Barcode
			ITextBarcode barcode = element.GetAsBarcode();
			// A barcode contributes the paragraphs of its recognized text rather than a separate
			// element.
			if (barcode != null) {
				int nbBarCode = barcode.getColumnNumber();
				for (int barCodeIndex = 0; barCodeIndex < nbBarCode; barCodeIndex++) {
					IText textBarCode = barcode.getText();
					List<RParagraph> ret = processParagraphs(engine, textBarCode.getParagraphs());
					rParagraphs.addAll(ret);
					textBarCode.Release();
				}
				barcode.Release();
			}
			break;
		}
		case PET_Picture: {
			// Picture
			ITextPicture pictures = element.GetAsPicture();
			if (pictures != null) {
				// Process captions
				ICaptions captions = pictures.getCaptions();
				List<RParagraph> ret = processCaption(engine, captions);
				rParagraphs.addAll(ret);
				captions.Release();
				pictures.Release();
			}
			break;
		}
		case PET_Table:
			// Table
			ITextTable table = element.GetAsTable();
			if (table != null) {
				// Number of cells
				int nbCells = table.getCellsCount();
				// Process cells
				for (int cellIndex = 0; cellIndex < nbCells; ++cellIndex) {
					ITextTableCell cell = table.getCell(cellIndex);
					// Each cell's element goes back through processElement, so nested tables and
					// pictures are flattened into one paragraph list in cell index order, followed
					// by the table's captions.
					List<RParagraph> ret = processElement(engine, cell.getElement());
					rParagraphs.addAll(ret);
					cell.Release();
				}
				// Process caption
				ICaptions captions = table.getCaptions();
				List<RParagraph> ret = processCaption(engine, captions);
				rParagraphs.addAll(ret);
				captions.Release();
				table.Release();
			}
			break;
		case PET_Text: {
			// Text
			IText text = element.GetAsText();
			if (text != null) {
				// Process text
				IParagraphs paragraphs = text.getParagraphs();
				List<RParagraph> ret = processParagraphs(engine, paragraphs);
				rParagraphs.addAll(ret);
				paragraphs.Release();
				text.Release();
			}
			break;
		}
		default:
			break;
		}
		return rParagraphs;
	}

	private List<RParagraph> processCaption(AbbyyInternalEngine engine, ICaptions captions) {
		List<RParagraph> res = new ArrayList<>();
		// Null captions give an empty list.
		if (captions != null) {
			// Process captions for element
			int nbCaptions = captions.getCount();
			for (int captionIndex = 0; captionIndex < nbCaptions; captionIndex++) {
				// Get caption separately
				ICaption caption = captions.getElement(captionIndex);
				// Process caption
				List<RParagraph> ret = processElement(engine, caption.getElement());
				res.addAll(ret);
				caption.Release();
			}
		}
		return res;
	}

	/**
	 * Used for header and footer texts: all paragraphs of one text become a single RCArea whose
	 * box encloses them.
	 */
	private RCArea processParagraphsAsRCArea(AbbyyInternalEngine engine, IParagraphs paragraphs) {
		List<RParagraph> ret = processParagraphs(engine, paragraphs);

		List<Rectangle> rectangles = ret.stream()
				.map(RContainer::getRectangle)
				.collect(Collectors.toList());
		Rectangle rectangle = calculateGlobalRectangleOf(rectangles);

		return new RCArea(rectangle, ret);
	}

	// Process paragraphs
	private List<RParagraph> processParagraphs(AbbyyInternalEngine engine, IParagraphs paragraphs) {
		List<RParagraph> res = new ArrayList<>();
		// Null paragraphs give an empty list.
		if (paragraphs != null) {
			// Number of elements
			int nbParagraphs = paragraphs.getCount();
			// Process element of the text
			for (int paragraphIndex = 0; paragraphIndex < nbParagraphs; ++paragraphIndex) {
				// Get paragraph
				IParagraph paragraph = paragraphs.getElement(paragraphIndex);
				RParagraph rParagraph = getParagraph(engine, paragraph);
				res.add(rParagraph);
				paragraph.Release();
			}
		}
		return res;
	}

	/**
	 * Builds the paragraph in three passes: line boxes from the engine, word boxes from character
	 * positions, then words are placed into lines by centre containment. A word whose centre lies
	 * in no line box is left out. A word whose centre lies in two overlapping line boxes is added
	 * to both. For example, line (0,0,100,20) takes word (10,5,30,15) because its centre (20,10)
	 * is inside.
	 */
	private RParagraph getParagraph(AbbyyInternalEngine engine, IParagraph paragraph) {
		// List will contain all rectangle of the lines from the current paragraph
		List<Rectangle> rectanglesOfRLine = getRectanglesOfLines(paragraph);
		// Calc Rectangle of the paragraph
		Rectangle rectangleOfParagraph = calculateGlobalRectangleOf(rectanglesOfRLine);
		// List will contain all the words of the paragraph
		List<RWord> rWords = processWords(engine, paragraph);
		// Line count comes from the line boxes, not from the words.
		int nbLines = rectanglesOfRLine.size();
		// Now we should write rWords to rParagraph lines :
		ArrayList<List<RWord>> linesArray = new ArrayList<>(nbLines);
		// Fill array
		for (int i = 0; i < nbLines; ++i) {
			// Pre-creating one empty list per line keeps index i of linesArray aligned with index
			// i of rectanglesOfRLine.
			linesArray.add(new LinkedList<>());
		}
		// Get every words in own line
		for (int i = 0; i < nbLines; i++) {
			Rectangle rectangleOfLine = rectanglesOfRLine.get(i);
			for (RWord rWord : rWords) {
				if (rectangleOfLine.isInside(rWord.getRectangle().getCenter())) {
					// Decide to put rWord in this line
					linesArray.get(i).add(rWord);
				}
			}
		}

		// Now create RLines:
		List<RLine> rLines = new ArrayList<>(linesArray.size());
		// RLine i pairs line box i with word list i. Words inside a line keep the paragraph's word
		// order, because rWords is scanned in order for each line.
		for (int i = 0; i < linesArray.size(); ++i) {
			RLine rLine = new RLine(rectanglesOfRLine.get(i), linesArray.get(i));
			rLines.add(rLine);
		}

		// Now create rParagraph
		RParagraph rParagraph = new RParagraph(rectangleOfParagraph, rLines);
		return rParagraph;
	}

	/**
	 * Returns the bounding box of all inputs: (10,20,100,40) and (5,45,90,60) give (5,20,100,60).
	 * With an empty list the loop never runs and the result is Rectangle(MAX_VALUE, MAX_VALUE,
	 * MIN_VALUE, MIN_VALUE) built from the initial values.
	 */
	private Rectangle calculateGlobalRectangleOf(List<Rectangle> rectanglesOfRLine) {
		// Position information on borders
		double minTop = Double.MAX_VALUE;
		double minLeft = Double.MAX_VALUE;
		double maxRight = Double.MIN_VALUE;
		double maxButtom = Double.MIN_VALUE;

		for (Rectangle rectangle : rectanglesOfRLine) {
			minLeft = Math.min(minLeft, rectangle.getX1());
			maxRight = Math.max(maxRight, rectangle.getX2());
			// Border from upper edge of a page
			minTop = Math.min(minTop, rectangle.getY1());
			// border from down edge of a page
			maxButtom = Math.max(maxButtom, rectangle.getY2());

		}
		Rectangle res = new Rectangle(minLeft, minTop, maxRight, maxButtom);
		return res;
	}

	/**
	 * Line boxes are returned in the engine's line order, which getParagraph relies on to index
	 * lines.
	 */
	private List<Rectangle> getRectanglesOfLines(IParagraph paragraph) {
		// List to return
		List<Rectangle> res = new LinkedList<Rectangle>();
		// Get line information
		IParagraphLines lines = paragraph.getLines();
		// Quantity of lines
		int nbLines = lines.getCount();
		// Process every line in paragraph
		for (int i = 0; i < nbLines; i++) {
			// One of them
			IParagraphLine line = lines.getElement(i);
			// Write this information
			Rectangle elem = new Rectangle(line.getLeft(), line.getTop(), line.getRight(), line.getBottom());
			res.add(elem);
			line.Release();
		}
		lines.Release();
		return res;
	}

	// Process words
	private List<RWord> processWords(AbbyyInternalEngine engine, IParagraph paragraph) {
		// Get information about words
		IWords words = paragraph.getWords();
		// Amount of words
		int nbWord = words.getCount();
		// Capacity is set from the engine word count, and words are kept in engine order.
		List<RWord> rWords = new ArrayList<RWord>(nbWord);
		// process text
		for (int wordIndex = 0; wordIndex < nbWord; ++wordIndex) {
			// Get some word
			IWord word = words.getElement(wordIndex);
			RWord rword = processWord(engine, paragraph, word);
			rWords.add(rword);
			word.Release();
		}
		words.Release();
		return rWords;
	}

	// Process word
	private RWord processWord(AbbyyInternalEngine engine, IParagraph paragraph, IWord word) {
		// Get word
		String wordString = word.getText();
		// The position is derived from character parameters, not from a word-level box.
		Rectangle rectPos = getRectangle(engine, paragraph, word);
		return new RWord(rectPos, wordString);
	}

	/**
	 * The word box takes its left edge from the first character and its right edge from the last.
	 * Its top is the smaller of the two tops and its bottom the larger of the two bottoms.
	 * Characters in between are not consulted.
	 */
	private Rectangle getRectangle(AbbyyInternalEngine engine, IParagraph paragraph, IWord word) {
		int wordOffset = word.getFirstSymbolPosition();
		String wordString = word.getText();
		int wordLength = wordString.length();
		// Rectangle of the first letter
		ICharParams firstCharParams = engine.getEngine().CreateCharParams();
		paragraph.GetCharParams(wordOffset, firstCharParams);

		// Rectangle of the last letter
		ICharParams endCharParams = engine.getEngine().CreateCharParams();
		// Process <=0 here
		int endPosition = wordOffset + wordLength - 1;
		if (endPosition > 0 && endPosition > wordOffset) {
			boolean isFounded = false;
			// When the engine throws for a position, the loop steps back one character and
			// retries. For offset 10 and length 4 it tries 13, then 12, then 11, and stops without
			// trying 10.
			while (!isFounded && endPosition > wordOffset) {
				try {
					paragraph.GetCharParams(endPosition, endCharParams);
					isFounded = true;
				} catch (Exception e) {
					--endPosition;
				}
			}
			if (!isFounded) {
				logger.warn("Abbyy can't count string size of the word {}.", wordString);
				// If no later position succeeds, the end parameters repeat the first character, so
				// the box spans that character only.
				paragraph.GetCharParams(wordOffset, endCharParams);
			}
		} else {
			paragraph.GetCharParams(wordOffset, endCharParams);
		}
		Rectangle r = new Rectangle(firstCharParams.getLeft(),
				Math.min(firstCharParams.getTop(), endCharParams.getTop()), endCharParams.getRight(),
				Math.max(firstCharParams.getBottom(), endCharParams.getBottom()));

		// Both parameter objects are released only after their coordinates have been copied into
		// the rectangle.
		firstCharParams.Release();
		endCharParams.Release();

		return r;
	}
}
