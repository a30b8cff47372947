/*
 * STAND-IN for ABBYY FineReader Engine (com.abbyy.FREngine, a proprietary SDK not available here):
 * only the members EasyCapture calls; the recognition is handed on to tesseract's hOCR.
 */
package com.abbyy.FREngine;

/** A paragraph: its lines, its words and the box of each of its symbols. */
public interface IParagraph {

	IParagraphLines getLines();

	IWords getWords();

	/**
	 * Fills charParams with the box of the symbol at position (an offset in the paragraph text).
	 *
	 * @throws IllegalArgumentException when no symbol is at that position
	 */
	void GetCharParams(int position, ICharParams charParams);

	/** Frees the object. */
	void Release();
}
