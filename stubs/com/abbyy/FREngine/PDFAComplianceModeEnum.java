/*
 * STAND-IN for ABBYY FineReader Engine (com.abbyy.FREngine, a proprietary SDK not available here):
 * only the members EasyCapture calls; the recognition is handed on to tesseract's hOCR.
 */
package com.abbyy.FREngine;

/** PDF/A compliance modes of the PDF export. */
public enum PDFAComplianceModeEnum {
	PCM_None,
	PCM_Pdfa_1a,
	PCM_Pdfa_1b,
	PCM_Pdfa_2a,
	PCM_Pdfa_2u,
	PCM_Pdfa_3a,
	PCM_Pdfa_3u
}
