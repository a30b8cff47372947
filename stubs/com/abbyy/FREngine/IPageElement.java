/*
 * STAND-IN for ABBYY FineReader Engine (com.abbyy.FREngine, a proprietary SDK not available here):
 * only the members EasyCapture calls; the recognition is handed on to tesseract's hOCR.
 */
package com.abbyy.FREngine;

/** A page element; getType() tells which GetAs... answers (the others answer null). */
public interface IPageElement {

	PageElementTypeEnum getType();

	ITextBarcode GetAsBarcode();

	ITextPicture GetAsPicture();

	ITextTable GetAsTable();

	IText GetAsText();

	/** Frees the object. */
	void Release();
}
