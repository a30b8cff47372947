/*
 * STAND-IN for ABBYY FineReader Engine (com.abbyy.FREngine, a proprietary SDK not available here):
 * only the members EasyCapture calls; the recognition is handed on to tesseract's hOCR.
 */
package com.abbyy.FREngine;

/** An incut (text set apart from the main text). */
public interface IIncut {

	IPageStream getPageStream();

	/** Frees the object. */
	void Release();
}
