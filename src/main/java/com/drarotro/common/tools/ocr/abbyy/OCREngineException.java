package com.drarotro.common.tools.ocr.abbyy;

import java.io.IOException;

/**
 * Error of an OCR engine, an I/O error for its callers; {@link com.drarotro.common.tools.ocr.OcrException} specialises it.
 */
public class OCREngineException extends IOException {

	private static final long serialVersionUID = 1L;

	public OCREngineException(String message) {
		super(message);
	}

	public OCREngineException(Throwable cause) {
		super(cause);
	}
}
