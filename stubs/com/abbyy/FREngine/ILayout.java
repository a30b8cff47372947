/*
 * STAND-IN for ABBYY FineReader Engine (com.abbyy.FREngine, a proprietary SDK not available here):
 * only the members EasyCapture calls; the recognition is handed on to tesseract's hOCR.
 */
package com.abbyy.FREngine;

/** The layout of a page: its size in pixels. */
public interface ILayout {

	int getWidth();

	int getHeight();

	/** Frees the object. */
	void Release();
}
