/*
 * Turns documents into temporary image files, one per page, in the system temp directory.
 * convertCustom picks the path by extension. PDFs are rendered page by page with PDFBox and shrunk
 * until each file fits a size budget; GIF and JPEG are re-encoded, TIFF is copied as is, and
 * anything else yields null. convert adds OCR cleanup on top, rewriting every resulting .png file
 * as a blurred, black-and-white grayscale image, while pdfToImagePage reuses the same rendering
 * for a single page.
 */
package com.drarotro.common.tools.pictures;

import com.google.common.collect.Lists;
import com.google.common.io.Files;
import com.google.inject.Inject;
import com.drarotro.common.utils.ConfigurationFactory;
import com.drarotro.common.utils.IOBConfiguration;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.FileImageOutputStream;

import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

import play.Logger;

public class PictConvertEngineImpl implements PictConvertEngine {
	private static final play.Logger.ALogger logger = play.Logger
			.of(PictConvertEngineImpl.class);
	
	/**
	 * Target length in pixels for the longer side of a rendered page, before any size-driven
	 * shrinking.
	 */
	private static final int ACCEPTABLE_MAX_PREVIEW_SIZE = 3000;

	
	/**
	 * Largest accepted page file, in bytes; bigger files are rescaled and written again.
	 */
	private static final int ACCEPTABLE_MAX_PREVIEW_SPACE = 1200000;
	
	
	private IOBConfiguration conf;

	@Inject
	public PictConvertEngineImpl(IOBConfiguration conf) {
		this.conf= conf;
	}

	@Override
	public List<File> convert(final File in) throws IOException {
		// Resolution used when rendering PDF pages for OCR. Passing png sends GIF and JPEG to .png
		// files, while TIFF copies keep their own extension and so skip the cleanup below.
		float dpi = conf.getFloat("tools.tesseract.dpi.toimageOCR");
		List<File> convertedFiles = convertCustom(in, "png", dpi, false);

		// improve image for OCR : grayscale, blur, then fixed threshold
		float[] matrix = { 0.0625f, .125f, 0.0625f, 0.125f, 0.25f, 0.125f,
				0.0625f, 0.125f, 0.0625f, };
		// The kernel weights sum to 1 (4×0.0625 + 4×0.125 + 0.25), so the blur smooths noise
		// without shifting overall brightness.
		if (convertedFiles != null) {
			for (File f : convertedFiles) {
				if ("png".equalsIgnoreCase(FilenameUtils.getExtension(f
						.getName()))) {
					BufferedImage img = ImageIO.read(f);
					// Drawing into a TYPE_BYTE_GRAY image reduces the colour page to a single
					// 8-bit gray channel.
					BufferedImage image = new BufferedImage(img.getWidth(),
							img.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
					Graphics g = image.getGraphics();
					g.drawImage(img, 0, 0, null);
					g.dispose();

					// ConvolveOp's default edge handling zero-fills the one-pixel border, which
					// the threshold then keeps black.
					BufferedImageOp op = new ConvolveOp(new Kernel(3, 3,
							matrix));
					BufferedImage blurredImage = op.filter(image, null);
					BufferedImage thresholdedImg = thresholdImage(
							blurredImage, 100);
					ImageIO.write(thresholdedImg, "png", f);
				}
			}
		}
		return convertedFiles;
	}

	/**
	 * Returns a new gray image whose pixels are only 0 or 255: each value below threshold becomes
	 * black and the rest white, so with 100 a value of 99 becomes 0 and 100 becomes 255. The image
	 * is processed one row at a time through the raster, reusing a single width-sized buffer, and
	 * the input image is left unchanged.
	 */
	public static BufferedImage thresholdImage(BufferedImage image,
			int threshold) {
		BufferedImage result = new BufferedImage(image.getWidth(),
				image.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
		result.getGraphics().drawImage(image, 0, 0, null);
		WritableRaster raster = result.getRaster();
		int[] pixels = new int[image.getWidth()];
		for (int y = 0; y < image.getHeight(); y++) {
			raster.getPixels(0, y, image.getWidth(), 1, pixels);
			for (int i = 0; i < pixels.length; i++) {
				if (pixels[i] < threshold)
					pixels[i] = 0;
				else
					pixels[i] = 255;
			}
			raster.setPixels(0, y, image.getWidth(), 1, pixels);
		}
		return result;
	}

	@Override
	public List<File> convertCustom(final File in, final String outputExtension, final float dpi,
			final boolean useCompression) throws IOException {
		String extension = FilenameUtils.getExtension(in.getName());
		// Extension matching is case-insensitive. For a name without an extension, FilenameUtils
		// returns an empty string, which falls through to the null result.
		if (extension != null && "pdf".equalsIgnoreCase(extension)) {
			return pdfToImages(in, dpi, useCompression);
		} else if (extension != null
				&& ("gif".equalsIgnoreCase(extension)
						|| "jpg".equalsIgnoreCase(extension) || "jpeg"
							.equalsIgnoreCase(extension))) {
			// Only this branch uses outputExtension; PDF pages are always named .png, and TIFF
			// copies keep their original name.
			return convertImgTo(in, outputExtension);
		} else if (extension != null
				&& ("tiff".equalsIgnoreCase(extension) || "tif"
						.equalsIgnoreCase(extension))) {
			return copyFileToTempFolder(in);
		} else {
			// File not supported
			return null;
		}

	}

	private List<File> copyFileToTempFolder(File in) throws IOException {
		// Keeps the original name, so a file with the same name already in the temp directory is
		// overwritten.
		File out = FileUtils.getFile(FileUtils.getTempDirectory(), in.getName());
		FileUtils.copyFile(in, out);
		return Lists.newArrayList(out);
	}

	private List<File> convertImgTo(File in, final String outputExtension) throws IOException {
		final String outputFileName = FilenameUtils.getBaseName(in.getName()) + "." + outputExtension;
		File out = FileUtils.getFile(FileUtils.getTempDirectory(), outputFileName);
		// ImageIO detects the input format from its content and re-encodes the image in the
		// requested format under the same base name.
		ImageIO.write(ImageIO.read(in), outputExtension, out);
		return Lists.newArrayList(out);
	}

	@Override
	public List<File> pdfToImages(File in, float imgDPI, boolean useCompression)
			throws IOException {
		PDDocument document = PDDocument.load(in);
		List<File> files = getFilesImagesFromPDDocument(in, imgDPI, useCompression,
				document);
		document.close();

		return files;
	}

	@Override
	public File pdfToImagePage(File in, float imgDPI, boolean useCompression, int pTargetPage)
			throws IOException {
		PDDocument document = PDDocument.load(in);
		// Use only the target page :
		PDDocument smallDoc = new PDDocument();
		smallDoc.addPage(document.getPage(pTargetPage));

		List<File> files = getFilesImagesFromPDDocument(in, imgDPI, useCompression, smallDoc);

		smallDoc.close();
		document.close();

		return files != null && files.size() > 0  ? files.get(0) : null;
	}

	private List<File> getFilesImagesFromPDDocument(File in, float imgDPI, boolean useCompression, PDDocument document) throws IOException {
		PDFRenderer pdfRenderer = new PDFRenderer(document);
		String inName = FilenameUtils.getBaseName(in.getName());
		// The base name is taken twice, so report.v2.pdf becomes report.v2 and then report; its
		// page images are report-001.png, report-002.png and so on.
		String outputFileName = FilenameUtils.getBaseName(inName);
		outputFileName = outputFileName + "-%03d.png";
		List<File> files = new ArrayList<>();
		File out = FileUtils.getFile(FileUtils.getTempDirectory(), outputFileName);
		// One JPEG writer is reused for every page, so the .png-named files hold JPEG-encoded
		// data; ImageIO.read in convert detects the format from content.
		Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("jpg");
		ImageWriter writer = writers.next();
		for (int page = 0; page < document.getNumberOfPages(); ++page) {
            File imgFile = getImageThumbnailByPage(imgDPI, useCompression, pdfRenderer, out, writer, page);
			files.add(imgFile);
		}
		document.close();

		return files;
	}

	private File getImageThumbnailByPage(float imgDPI, boolean useCompression, PDFRenderer pdfRenderer, File out, ImageWriter writer, int page) throws IOException {
		File imgFile = new File(out.getAbsolutePath().replace("%03d",
				String.format("%03d", (page + 1))));
		BufferedImage bim;

		bim = pdfRenderer
				.renderImageWithDPI(page, imgDPI, ImageType.RGB);

        // Scale that brings the longer side to 3000 px. An A4 page at 300 dpi (2480×3508) gets
        // about 0.855, giving 2121×3000; small renders are scaled up, so 612×792 gets about 3.79.
        float scaleSize = ACCEPTABLE_MAX_PREVIEW_SIZE / (float) Math.max(bim.getHeight(), bim.getWidth());

        boolean acceptableSpaceSizeFound = false;

        ImageWriteParam param = null;
        // Quality 0.2 applies only when compression is requested and the writer supports it;
        // otherwise param stays null and the writer's defaults are used.
        if(useCompression) {
            param = writer.getDefaultWriteParam();
            if(param.canWriteCompressed()){
                param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                param.setCompressionQuality(0.2f);
            }
        }

        // shrink the image until the written file fits the acceptable size
        while(!acceptableSpaceSizeFound) {
            int newWidth = (int) Math.round(Math.ceil(bim.getWidth() * scaleSize));
            int newHeight = (int) Math.round(Math.ceil(bim.getHeight() * scaleSize));
            Image bimImage = bim.getScaledInstance(newWidth, newHeight,
                    Image.SCALE_SMOOTH);

            // If shrinking drives either side below 100 px, the configured default preview image
            // is copied in place of the page and the loop stops. A configuration failure is only
            // logged, and the loop still stops.
            if(newWidth<100 || newHeight<100){
                logger.warn("Impossible to get Image with acceptable size/quality. Set default Preview image.");
                try {
                    Files.copy(new File(ConfigurationFactory.getInstance().getPreviewDefaultImgPath()), imgFile);
                } catch (ConfigurationException e) {
                    logger.error("Can not load default preview Image", e);
                }
                acceptableSpaceSizeFound =true;
                break;
            }
            // The scaled Image is drawn onto an RGB BufferedImage because IIOImage needs a
            // RenderedImage, which getScaledInstance does not return.
            BufferedImage subImage = new BufferedImage(bimImage.getWidth(null), bimImage.getHeight(null),
                    BufferedImage.TYPE_INT_RGB);
            Graphics2D bGr = subImage.createGraphics();
            bGr.drawImage(bimImage, 0, 0, null);
            bGr.dispose();
            FileImageOutputStream output = new FileImageOutputStream(imgFile);
            writer.setOutput(output);
            writer.write(null, new IIOImage(subImage, null, null), param);
            output.flush();
            output.close();

            // An oversized file is written again at 90% of the previous scale, so 0.855 becomes
            // about 0.77 and then 0.69. This repeats until the file fits, a side would drop to one
            // pixel or less, or the 100 px floor above applies.
            if (imgFile.length() > ACCEPTABLE_MAX_PREVIEW_SPACE && bim.getWidth()*scaleSize>1 && bim.getHeight()*scaleSize>1) {
                scaleSize*=0.9;
                continue;
            }

            acceptableSpaceSizeFound = true;

        }

		return imgFile;
	}


}
