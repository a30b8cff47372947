/*
 * STAND-IN for ABBYY FineReader Engine (com.abbyy.FREngine, a proprietary SDK not available here):
 * only the members EasyCapture calls; the recognition is handed on to tesseract's hOCR.
 */
package com.abbyy.FREngine;

/** Collection of captions. */
public interface ICaptions {

	int getCount();

	ICaption getElement(int index);

	/** Frees the object. */
	void Release();
}
