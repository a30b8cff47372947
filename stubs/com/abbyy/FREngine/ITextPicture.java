/*
 * STAND-IN for ABBYY FineReader Engine (com.abbyy.FREngine, a proprietary SDK not available here):
 * only the members EasyCapture calls; the recognition is handed on to tesseract's hOCR.
 */
package com.abbyy.FREngine;

/** A picture element. */
public interface ITextPicture {

	ICaptions getCaptions();

	/** Frees the object. */
	void Release();
}
