/*
 * STAND-IN for ABBYY FineReader Engine (com.abbyy.FREngine, a proprietary SDK not available here):
 * only the members EasyCapture calls; the recognition is handed on to tesseract's hOCR.
 */
package com.abbyy.FREngine;

/** The loaded engine (see {@link Engine#InitializeEngine()}). */
public interface IEngine {

	IFRDocument CreateFRDocument();

	IDocumentProcessingParams CreateDocumentProcessingParams();

	ICharParams CreateCharParams();

	/** Frees the object. */
	void Release();
}
