/*
 * STAND-IN for ABBYY FineReader Engine (com.abbyy.FREngine, a proprietary SDK not available here):
 * only the members EasyCapture calls; the recognition is handed on to tesseract's hOCR.
 */
package com.abbyy.FREngine;

/** Types of page elements. */
public enum PageElementTypeEnum {
	PET_Text,
	PET_Table,
	PET_Picture,
	PET_Barcode
}
