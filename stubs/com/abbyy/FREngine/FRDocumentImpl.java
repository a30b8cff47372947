/*
 * STAND-IN for ABBYY FineReader Engine (com.abbyy.FREngine, a proprietary SDK not available here):
 * only the members EasyCapture calls; the recognition is handed on to tesseract's hOCR.
 */
package com.abbyy.FREngine;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * A document of the stand-in: its files are split into one image per page (PDF pages rendered by PDFBox),
 * each page is turned upright when asked (tesseract's orientation detection), then recognized by
 * {@code tesseract <image> <outbase> -l <langs> hocr} and read back by {@link HocrLayout}.
 */
final class FRDocumentImpl implements IFRDocument {

	private static final String TESSERACT = "tesseract";
	private static final float PDF_DPI = 300f;
	private static final Pattern ROTATE = Pattern.compile("Rotate:\\s*(\\d+)");

	private final List<File> pageImages = new ArrayList<>();
	private final List<IFRPage> pages = new ArrayList<>();
	private File workDir;

	@Override
	public void AddImageFile(String imageFileName) {
		File file = new File(imageFileName);
		try {
			if (isPdf(file)) {
				addPdfPages(file);
			} else {
				addImagePages(file);
			}
		} catch (IOException ex) {
			throw new IllegalArgumentException("Can't read " + imageFileName, ex);
		}
	}

	@Override
	public void Process(IDocumentProcessingParams params) {
		EngineImpl.ProcessingParams processingParams = params != null ? (EngineImpl.ProcessingParams) params
				: new EngineImpl.ProcessingParams();
		String languages = tesseractLanguages(processingParams.languages);
		pages.clear();
		try {
			for (File image : pageImages) {
				File input = processingParams.correctOrientation ? upright(image) : image;
				String outBase = new File(workDir(), "page-" + pages.size()).getAbsolutePath();
				run(TESSERACT, input.getAbsolutePath(), outBase, "-l", languages, "hocr");
				pages.addAll(HocrLayout.readPages(new File(outBase + ".hocr")));
			}
		} catch (IOException ex) {
			throw new IllegalStateException("Recognition failed", ex);
		}
	}

	@Override
	public IFRPages getPages() {
		return new HocrLayout.Pages(new ArrayList<>(pages));
	}

	@Override
	public void Close() {
		pages.clear();
		pageImages.clear();
		if (workDir != null) {
			FileUtils.deleteQuietly(workDir);
			workDir = null;
		}
	}

	@Override
	public void Release() {
	}

	private File workDir() throws IOException {
		if (workDir == null) {
			workDir = Files.createTempDirectory("frengine-").toFile();
		}
		return workDir;
	}

	private File newPageImage() throws IOException {
		return new File(workDir(), "image-" + pageImages.size() + ".png");
	}

	private static boolean isPdf(File file) throws IOException {
		try (InputStream in = Files.newInputStream(file.toPath())) {
			byte[] magic = new byte[4];
			return in.read(magic) == 4 && "%PDF".equals(new String(magic, StandardCharsets.US_ASCII));
		}
	}

	private void addPdfPages(File pdf) throws IOException {
		try (PDDocument document = PDDocument.load(pdf)) {
			PDFRenderer renderer = new PDFRenderer(document);
			for (int page = 0; page < document.getNumberOfPages(); page++) {
				File image = newPageImage();
				ImageIO.write(renderer.renderImageWithDPI(page, PDF_DPI, ImageType.GRAY), "png", image);
				pageImages.add(image);
			}
		}
	}

	// One image per page: a multi-image file (TIFF) is split, a single image is used as it is.
	private void addImagePages(File file) throws IOException {
		try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
			Iterator<ImageReader> readers = in == null ? null : ImageIO.getImageReaders(in);
			if (readers == null || !readers.hasNext()) {
				pageImages.add(file);
				return;
			}
			ImageReader reader = readers.next();
			try {
				reader.setInput(in);
				int count = reader.getNumImages(true);
				if (count <= 1) {
					pageImages.add(file);
				} else {
					for (int index = 0; index < count; index++) {
						File image = newPageImage();
						ImageIO.write(reader.read(index), "png", image);
						pageImages.add(image);
					}
				}
			} finally {
				reader.dispose();
			}
		}
	}

	// Turns the page upright by the angle tesseract's orientation detection gives (kept as it is when it finds none).
	private File upright(File image) throws IOException {
		int angle = 0;
		try {
			Matcher matcher = ROTATE.matcher(run(TESSERACT, image.getAbsolutePath(), "-", "--psm", "0"));
			if (matcher.find()) {
				angle = Integer.parseInt(matcher.group(1));
			}
		} catch (IOException ex) {
			// no orientation found (too little text): the page stays as it is
		}
		BufferedImage source = angle == 0 ? null : ImageIO.read(image);
		if (source == null) {
			return image;
		}
		boolean quarter = angle == 90 || angle == 270;
		int width = quarter ? source.getHeight() : source.getWidth();
		int height = quarter ? source.getWidth() : source.getHeight();
		BufferedImage rotated = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = rotated.createGraphics();
		// clockwise rotation about the centre of the new image
		graphics.translate(width / 2.0, height / 2.0);
		graphics.rotate(Math.toRadians(angle));
		graphics.drawImage(source, -source.getWidth() / 2, -source.getHeight() / 2, null);
		graphics.dispose();
		File uprightImage = new File(workDir(), "upright-" + image.getName() + ".png");
		ImageIO.write(rotated, "png", uprightImage);
		return uprightImage;
	}

	// ABBYY language names ("French,English") to tesseract codes ("fra+eng").
	static String tesseractLanguages(String names) {
		StringJoiner codes = new StringJoiner("+");
		for (String name : names.split(",")) {
			String language = name.trim();
			if (!language.isEmpty()) {
				codes.add(Arrays.stream(Locale.getAvailableLocales())
						.filter(locale -> language.equalsIgnoreCase(locale.getDisplayLanguage(Locale.ENGLISH)))
						.map(Locale::getISO3Language).findFirst()
						.orElseThrow(() -> new IllegalArgumentException("Unknown language : " + language)));
			}
		}
		return codes.length() == 0 ? "eng" : codes.toString();
	}

	// Runs the program and returns what it wrote.
	private static String run(String... command) throws IOException {
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		try (InputStream out = process.getInputStream()) {
			String output = new String(out.readAllBytes(), StandardCharsets.UTF_8);
			if (process.waitFor() != 0) {
				throw new IOException(String.join(" ", command) + " failed : " + output);
			}
			return output;
		} catch (InterruptedException ex) {
			process.destroy();
			Thread.currentThread().interrupt();
			throw new IOException("Interrupted : " + String.join(" ", command), ex);
		}
	}
}
