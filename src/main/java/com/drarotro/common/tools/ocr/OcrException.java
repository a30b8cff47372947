package com.drarotro.common.tools.ocr;

import com.drarotro.common.tools.ocr.abbyy.OCREngineException;

/**
 * Error of an OCR engine (unreadable input, failed recognition).
 */
public class OcrException extends OCREngineException {

	private static final long serialVersionUID = 1L;

	public OcrException(String message) {
		super(message);
	}

	public OcrException(Throwable cause) {
		super(cause);
	}
}
