package com.drarotro.common.tools.ocr.abbyy;

import com.abbyy.FREngine.IDocumentProcessingParams;
import com.abbyy.FREngine.IEngine;
import com.abbyy.FREngine.IFRDocument;
import com.google.inject.Singleton;
import com.drarotro.common.tools.ocr.OcrException;
import com.drarotro.common.tools.ocr.abbyy.impl.AbbyyInternalEngine;
import com.drarotro.easycapture.core.modelTools.rdocument.io.imageInputImpl.OCRParams;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import play.Logger;

/**
 * OCR through ABBYY FineReader Engine: opens a file as a recognized document and hands it to a callback.
 */
@Singleton
public class AbbyyEngine {
	private static final Logger.ALogger logger = Logger.of(AbbyyEngine.class);

	// Recognition languages, as ABBYY names them ("French,English")
	private static final List<Locale> TEXT_LANGUAGES = Arrays.asList(Locale.FRENCH, Locale.ENGLISH);

	private final AbbyyInternalEngine internalEngine = new AbbyyInternalEngine();

	/** Restarts the engine: it is unloaded as soon as no page is being read, and loaded again on next use. */
	public void reset() {
		internalEngine.askRestart();
	}

	/**
	 * Loads the file as a document, recognizes it and hands it to the callback; the document is closed afterwards.
	 *
	 * @param file the PDF or image file
	 * @param ocrParams recognition parameters, null for the default ones
	 * @param callback reads the recognized document
	 * @return what the callback returns
	 * @throws OcrException when the file can't be read or recognized
	 */
	public synchronized <T> T openDocument(File file, OCRParams ocrParams,
			BiFunction<AbbyyInternalEngine, IFRDocument, T> callback) throws OcrException {
		if (file == null || !file.canRead()) {
			throw new OcrException("input file not exists is not readable : " + file);
		}
		if (internalEngine.shouldRestart()) {
			internalEngine.unloadEngine();
		}
		IFRDocument document = null;
		try {
			IEngine engine = internalEngine.getEngine();
			document = engine.CreateFRDocument();
			document.AddImageFile(file.getAbsolutePath());

			IDocumentProcessingParams processingParams = engine.CreateDocumentProcessingParams();
			processingParams.SetPredefinedTextLanguage(TEXT_LANGUAGES.stream()
					.map(locale -> locale.getDisplayLanguage(Locale.ENGLISH))
					.collect(Collectors.joining(",")));
			processingParams.setCorrectOrientation(ocrParams == null || ocrParams.isAutorotate());
			long start = System.currentTimeMillis();
			document.Process(processingParams);
			processingParams.Release();
			logger.debug("Recognition of {} in {} ms", file.getName(), System.currentTimeMillis() - start);

			return callback.apply(internalEngine, document);
		} catch (RuntimeException ex) {
			throw new OcrException(ex);
		} finally {
			if (document != null) {
				document.Close();
				document.Release();
			}
			if (internalEngine.shouldRestart()) {
				internalEngine.unloadEngine();
			}
		}
	}
}
