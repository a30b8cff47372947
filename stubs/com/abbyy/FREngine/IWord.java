/*
 * STAND-IN for ABBYY FineReader Engine (com.abbyy.FREngine, a proprietary SDK not available here):
 * only the members EasyCapture calls; the recognition is handed on to tesseract's hOCR.
 */
package com.abbyy.FREngine;

/** A word of a paragraph. */
public interface IWord {

	String getText();

	/** Offset of its first symbol in the paragraph text. */
	int getFirstSymbolPosition();

	/** Frees the object. */
	void Release();
}
