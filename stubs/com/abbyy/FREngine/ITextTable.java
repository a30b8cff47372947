/*
 * STAND-IN for ABBYY FineReader Engine (com.abbyy.FREngine, a proprietary SDK not available here):
 * only the members EasyCapture calls; the recognition is handed on to tesseract's hOCR.
 */
package com.abbyy.FREngine;

/** A table element. */
public interface ITextTable {

	int getCellsCount();

	ITextTableCell getCell(int index);

	ICaptions getCaptions();

	/** Frees the object. */
	void Release();
}
