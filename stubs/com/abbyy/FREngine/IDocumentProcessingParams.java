/*
 * STAND-IN for ABBYY FineReader Engine (com.abbyy.FREngine, a proprietary SDK not available here):
 * only the members EasyCapture calls; the recognition is handed on to tesseract's hOCR.
 */
package com.abbyy.FREngine;

/**
 * Recognition parameters of a document (the real SDK reaches these two through
 * getPageProcessingParams(): recognizer and preprocessing parameters).
 */
public interface IDocumentProcessingParams {

	/** Comma-separated language names, e.g. "French,English" (default: English). */
	void SetPredefinedTextLanguage(String languages);

	/** Turns pages upright before recognition. */
	void setCorrectOrientation(boolean correctOrientation);

	/** Frees the object. */
	void Release();
}
