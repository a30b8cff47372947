/*
 * Produces an RDocument from hOCR output. The input is run through the injected OCR engine unless
 * its extension already ends in hocr, and HocrInput then parses the hOCR file using the given
 * RDocument. After that, PDF files named after the input's base name in the temp directory are
 * merged into one PDF, which is attached to the result. The constructor rejects engines that
 * cannot output hOCR, so later conversions can always request that output.
 */
package com.drarotro.easycapture.core.modelTools.rdocument.io.imageInputImpl;

import com.google.inject.Inject;
import com.drarotro.common.tools.ocr.OcrEngine;
import com.drarotro.common.tools.ocr.OcrException;
import com.drarotro.common.tools.ocr.abbyy.OCREngineException;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RDocument;
import com.drarotro.easycapture.core.modelTools.rdocument.io.HocrInput;
import com.drarotro.easycapture.core.modelTools.rdocument.io.ImageInput;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.pdfbox.multipdf.PDFMergerUtility;

import play.Logger;

public class ImageInputHocrImpl implements ImageInput {

	private static final Logger.ALogger logger = Logger.of(ImageInputHocrImpl.class);

	private final OcrEngine ocrEngine;

	@Inject
	public ImageInputHocrImpl(OcrEngine ocrEngine) throws OcrException {
		this.ocrEngine = ocrEngine;
		// Fails when the object is constructed by injection, rather than at the first conversion.
		if (!this.ocrEngine.availableOutput().contains(OcrEngine.OUTPUT.HOCR)) {
			throw new OcrException("Can't use Hocr ouput with the engine : " + ocrEngine.getClass());
		}
	}

	@Override
	public RDocument apply(File in, RDocument newRdRDocument, OCRParams pOcrParams) throws OcrException {
		try {
			// Any IOException from parsing or PDF merging is rethrown wrapped in an OcrException.
			final File hocrFile = getHocrFile(in);
			RDocument res = convertHocrToPages(hocrFile, newRdRDocument);
			if (in != null) {
				res.setPDF(getPDFFile(in));
			}
			return res;
		} catch (IOException ex) {
			throw new OcrException(ex);
		}
	}

	@Override
	public RDocument apply(File in, RDocument newRdRDocument) throws OcrException {
		return apply(in, newRdRDocument, null);
	}

	/**
	 * Looks for temp files base-001.pdf, base-002.pdf and so on, stopping at the first missing
	 * number. For scan.tif with scan-001.pdf and scan-002.pdf present, both are merged into
	 * scan-merged.pdf and then deleted.
	 */
	private static File getPDFFile(File in) throws IOException {
		if (in != null) {
			String beginPath = FileUtils.getTempDirectoryPath();
			beginPath += File.separator + FilenameUtils.getBaseName(in.getName());
			String pdfPath = beginPath + "-%03d";
			pdfPath += ".pdf";
			PDFMergerUtility merger = new PDFMergerUtility();
			int nbpPage = 1;
			File pageFile;
			for (pageFile = new File(pdfPath.replace("%03d", String.format("%03d", nbpPage))); pageFile.exists(); pageFile = new File(
					pdfPath.replace("%03d", String.format("%03d", nbpPage)))) {
				merger.addSource(pageFile);
				nbpPage++;
			}
			File outputFile = new File(beginPath + "-merged.pdf");
			merger.setDestinationFileName(outputFile.getAbsolutePath());
			merger.mergeDocuments(null);
			// Delete files with pages:
			for (int i = 1; i < nbpPage; i++) {
				pageFile = new File(pdfPath.replace("%03d", String.format("%03d", i)));
				pageFile.delete();
			}
			// The merged PDF stays on disk until the JVM exits.
			outputFile.deleteOnExit();
			return outputFile;
		}
		return in;
	}

	/**
	 * No engine state is held here, so reset has nothing to clear.
	 */
	@Override
	public void reset() {
	}

	private File getHocrFile(File file) throws OCREngineException {
		logger.debug("Trying to get the hocr file with input : " + file.getAbsolutePath());

		String extension = FilenameUtils.getExtension(file.getName());
		File hocr;
		// Any extension ending in hocr, compared case-sensitively, is taken as already converted
		// and used as is.
		if (!extension.endsWith("hocr")) {
			// File is not hocr.
			// Try to transform file with the ocr engine
			long start = System.currentTimeMillis();
			// The engine returns a file per requested output; only the hOCR entry is used.
			Map<OcrEngine.OUTPUT, File> hocrMap = ocrEngine.apply(file, OcrEngine.OUTPUT.HOCR);
			hocr = hocrMap.get(OcrEngine.OUTPUT.HOCR);
			long end = System.currentTimeMillis();
			logger.info("OcrEngine do its job in : " + (end - start) + " ms");
		} else {
			logger.debug("File is already a hocr");
			hocr = file;
		}
		return hocr;
	}

	private RDocument convertHocrToPages(File hocr, RDocument newRdRDocument) throws IOException {

		long startDocIn = System.currentTimeMillis();
		RDocument res = HocrInput.fromHocrFile(hocr, newRdRDocument);
		long endDocIn = System.currentTimeMillis();
		logger.debug("Convert the hocr file in RDocument in : " + (endDocIn - startDocIn) + " ms");
		return res;
	}

}
