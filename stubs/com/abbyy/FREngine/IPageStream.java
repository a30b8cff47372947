/*
 * STAND-IN for ABBYY FineReader Engine (com.abbyy.FREngine, a proprietary SDK not available here):
 * only the members EasyCapture calls; the recognition is handed on to tesseract's hOCR.
 */
package com.abbyy.FREngine;

/** A stream of page elements, in reading order. */
public interface IPageStream {

	IPageElements getPageElements();

	/** Frees the object. */
	void Release();
}
