/*
 * STAND-IN for ABBYY FineReader Engine (com.abbyy.FREngine, a proprietary SDK not available here):
 * only the members EasyCapture calls; the recognition is handed on to tesseract's hOCR.
 */
package com.abbyy.FREngine;

/** Collection of the pages of a document. */
public interface IFRPages {

	int getCount();

	IFRPage getElement(int index);

	/** Frees the object. */
	void Release();
}
