/*
 * STAND-IN for ABBYY FineReader Engine (com.abbyy.FREngine, a proprietary SDK not available here):
 * only the members EasyCapture calls; the recognition is handed on to tesseract's hOCR.
 */
package com.abbyy.FREngine;

/** A line of a paragraph, its box in pixels. */
public interface IParagraphLine {

	int getLeft();

	int getTop();

	int getRight();

	int getBottom();

	/** Frees the object. */
	void Release();
}
