/*
 * STAND-IN for ABBYY FineReader Engine (com.abbyy.FREngine, a proprietary SDK not available here):
 * only the members EasyCapture calls; the recognition is handed on to tesseract's hOCR.
 */
package com.abbyy.FREngine;

/** A section of a page: main text and incuts. */
public interface IPageSection {

	IMainText getMainText();

	IIncutGroups getIncutGroups();

	/** Frees the object. */
	void Release();
}
