/*
 * Interprets the tools.ocr.pdf.output setting as PDF output checks and an ABBYY compliance mode.
 * The configuration sits in a static field set by the constructor, so a PDFUtils must be built
 * before any static method runs.
 */
package com.drarotro.common.utils;

import com.abbyy.FREngine.PDFAComplianceModeEnum;

public class PDFUtils {

	// Values accepted for the pdf output setting.
	public enum PdfOutput {
		PDFA,
		PDFA_1A,
		PDFA_1B,
		PDFA_2A,
		PDFA_2U,
		PDFA_3A,
		PDFA_3U,
		PDFTEXT,
		ORIGINAL;
	}

	private static IOBConfiguration conf;

	public PDFUtils(IOBConfiguration pConf){
		conf = pConf;
	}

	public static boolean outputIsOriginal(){
		return conf.getString("tools.ocr.pdf.output").equals(PdfOutput.ORIGINAL.name());
	}

	public static boolean outputIsPDFA(){
		// Substring match: every PDFA_ value passes, as does any text containing PDFA.
		return conf.getString("tools.ocr.pdf.output").contains( "PDFA" );
	}

	public static PDFAComplianceModeEnum getAbbyyEnumPDFA()
	{
		final String outputPDFA = conf.getString( "tools.ocr.pdf.output" );
		// Plain PDFA maps to 1a like PDFA_1A; PDFTEXT, ORIGINAL and unknown values yield PCM_None.
		if ((outputPDFA.equals( PdfOutput.PDFA.name() )) || (outputPDFA.equals( PdfOutput.PDFA_1A.name() )))
		{
			return PDFAComplianceModeEnum.PCM_Pdfa_1a;
		}
		else if (outputPDFA.equals( PdfOutput.PDFA_1B.name() ))
		{
			return PDFAComplianceModeEnum.PCM_Pdfa_1b;
		}
		else if (outputPDFA.equals( PdfOutput.PDFA_2A.name() ))
		{
			return PDFAComplianceModeEnum.PCM_Pdfa_2a;
		}
		else if (outputPDFA.equals( PdfOutput.PDFA_2U.name() ))
		{
			return PDFAComplianceModeEnum.PCM_Pdfa_2u;
		}
		else if (outputPDFA.equals( PdfOutput.PDFA_3A.name() ))
		{
			return PDFAComplianceModeEnum.PCM_Pdfa_3a;
		}
		else if (outputPDFA.equals( PdfOutput.PDFA_3U.name() ))
		{
			return PDFAComplianceModeEnum.PCM_Pdfa_3u;
		}
		else
		{
			// Not a PDF/A output
			return PDFAComplianceModeEnum.PCM_None;
		}
	}
}
