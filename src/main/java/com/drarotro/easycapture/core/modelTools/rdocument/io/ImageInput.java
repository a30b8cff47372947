/*
 * Contract for turning an input file into an RDocument, with or without OCRParams, that reports
 * failure as OcrException and also offers a no-argument reset.
 */
package com.drarotro.easycapture.core.modelTools.rdocument.io;

import com.drarotro.common.tools.ocr.OcrException;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RDocument;
import com.drarotro.easycapture.core.modelTools.rdocument.io.imageInputImpl.OCRParams;

import java.io.File;

public interface ImageInput { 

/**
 * An existing document is passed in with the file; how it is used is left to each implementation.
 */
RDocument apply (   File inputFile
                  ,  RDocument oldRdRDocument
			      ) throws OcrException;


RDocument apply ( File inputFile
                  ,  RDocument oldRdRDocument
			      ,  OCRParams params
			      ) throws OcrException;

void reset();
}
