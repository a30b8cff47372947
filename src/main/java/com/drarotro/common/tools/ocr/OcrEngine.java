package com.drarotro.common.tools.ocr;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * An OCR engine: recognizes the text of an input file (PDF or image) into one or more output formats.
 */
public interface OcrEngine {

	/** Output formats an engine can produce. */
	enum OUTPUT {
		HOCR,
		TXT;
	}

	/** Resets the engine (releases what it holds between two documents). */
	void reset();

	/** Outputs this engine can produce. */
	List<OUTPUT> availableOutput();

	/** Languages this engine can recognize. */
	List<Locale> availableLocale();

	/** Languages used by the next recognitions. */
	void setLocale(List<Locale> locales);

	/**
	 * Recognizes the input file.
	 *
	 * @param input the file to recognize
	 * @param outputs the wanted outputs
	 * @return the result file of each wanted output
	 * @throws OcrException when the input can't be read or the recognition fails
	 */
	Map<OUTPUT, File> apply(File input, OUTPUT... outputs) throws OcrException;
}
