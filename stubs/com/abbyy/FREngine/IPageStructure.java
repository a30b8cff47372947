/*
 * STAND-IN for ABBYY FineReader Engine (com.abbyy.FREngine, a proprietary SDK not available here):
 * only the members EasyCapture calls; the recognition is handed on to tesseract's hOCR.
 */
package com.abbyy.FREngine;

/** Logical structure of a page: running titles and sections. */
public interface IPageStructure {

	/** Header, null when none. */
	IRunningTitle getHeader();

	/** Footer, null when none. */
	IRunningTitle getFooter();

	IPageSections getPageSections();

	/** Frees the object. */
	void Release();
}
