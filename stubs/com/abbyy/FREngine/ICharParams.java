/*
 * STAND-IN for ABBYY FineReader Engine (com.abbyy.FREngine, a proprietary SDK not available here):
 * only the members EasyCapture calls; the recognition is handed on to tesseract's hOCR.
 */
package com.abbyy.FREngine;

/** Parameters of a symbol: its box in pixels (see {@link IParagraph#GetCharParams}). */
public interface ICharParams {

	int getLeft();

	int getTop();

	int getRight();

	int getBottom();

	/** Frees the object. */
	void Release();
}
