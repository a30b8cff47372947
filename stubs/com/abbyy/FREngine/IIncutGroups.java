/*
 * STAND-IN for ABBYY FineReader Engine (com.abbyy.FREngine, a proprietary SDK not available here):
 * only the members EasyCapture calls; the recognition is handed on to tesseract's hOCR.
 */
package com.abbyy.FREngine;

/** Collection of the incut groups of a section. */
public interface IIncutGroups {

	int getCount();

	IIncutGroup getElement(int index);

	/** Frees the object. */
	void Release();
}
