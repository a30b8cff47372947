package com.drarotro.common.tools.pictures;

import java.io.File;
import java.io.IOException;
import java.util.List;

public interface PictConvertEngine {

	List<File> convert(File in) throws IOException;
	
	List<File> pdfToImages(File in, float imgDPI, boolean useCompression) throws IOException;

	/**
	 * 
	 * Returns the preview stored in tmp dir 
	 * 
	 * @param in
	 * @param imgDPI
	 * @param useCompression
	 * @param pTargetPage, the page index to be converted, start at 0 
	 * @return PreviewFile corresponding on the targetPage (if exists)
	 * @throws IOException
	 */
	File pdfToImagePage(File in, float imgDPI, boolean useCompression, int pTargetPage) throws IOException;

	/**
	 * The implementation here returns null when the input extension is not handled, and it reuses
	 * the same temp file names for the same input.
	 */
	List<File> convertCustom(File in, String outputExtension, float dpi,
							 boolean useCompression) throws IOException;


}
