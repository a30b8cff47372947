/*
 * STAND-IN for ABBYY FineReader Engine (com.abbyy.FREngine, a proprietary SDK not available here):
 * only the members EasyCapture calls; the recognition is handed on to tesseract's hOCR.
 */
package com.abbyy.FREngine;

/** A document: its image files, recognized by Process, then its pages. */
public interface IFRDocument {

	/** Adds the pages of an image or PDF file. */
	void AddImageFile(String imageFileName);

	/** Recognizes every page (null: default parameters). */
	void Process(IDocumentProcessingParams params);

	IFRPages getPages();

	/** Closes the document and drops its temporary files. */
	void Close();

	/** Frees the object. */
	void Release();
}
