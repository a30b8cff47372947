/*
 * STAND-IN for ABBYY FineReader Engine (com.abbyy.FREngine, a proprietary SDK not available here):
 * only the members EasyCapture calls; the recognition is handed on to tesseract's hOCR.
 */
package com.abbyy.FREngine;

/** A barcode element. */
public interface ITextBarcode {

	int getColumnNumber();

	IText getText();

	/** Frees the object. */
	void Release();
}
