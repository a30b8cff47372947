/*
 * STAND-IN for ABBYY FineReader Engine (com.abbyy.FREngine, a proprietary SDK not available here):
 * only the members EasyCapture calls; the recognition is handed on to tesseract's hOCR.
 */
package com.abbyy.FREngine;

/** A page header or footer. */
public interface IRunningTitle {

	int getTextsCount();

	IText getText(int index);

	/** Frees the object. */
	void Release();
}
