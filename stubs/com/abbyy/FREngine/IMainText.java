/*
 * STAND-IN for ABBYY FineReader Engine (com.abbyy.FREngine, a proprietary SDK not available here):
 * only the members EasyCapture calls; the recognition is handed on to tesseract's hOCR.
 */
package com.abbyy.FREngine;

/** The main text of a section. */
public interface IMainText {

	IPageStream getPageStream();

	/** Frees the object. */
	void Release();
}
