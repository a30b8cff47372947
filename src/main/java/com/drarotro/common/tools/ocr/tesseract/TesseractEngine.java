/*
 * Runs the Tesseract command-line OCR tool over a document. The picture conversion engine first
 * turns the input into one cleaned image per page. Then, for each requested output format, every
 * page image is passed to the executable with the current language list, and the result is renamed
 * to a per-page name in the system temp directory. The locale list set by setLocale is the only
 * mutable state, and each run reads it to build the -l argument. Leftover page images are then
 * deleted or scheduled for deletion, depending on configuration.
 */
package com.drarotro.common.tools.ocr.tesseract;

import com.google.inject.Inject;
import com.drarotro.common.tools.cli.Executor;
import com.drarotro.common.tools.ocr.OcrEngine;
import com.drarotro.common.tools.ocr.OcrException;
import com.drarotro.common.tools.pictures.PictConvertEngine;
import com.drarotro.common.tools.pictures.PictConvertEngineImpl;
import com.drarotro.common.utils.IOBConfiguration;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import play.Logger;

public class TesseractEngine implements OcrEngine {
	private static final play.Logger.ALogger logger = play.Logger
			.of(TesseractEngine.class);

	private final IOBConfiguration conf;
	private final PictConvertEngine pconvertEngine;
	/**
	 * Joined into the -l argument on each run; it starts as the two locales of availableLocale and
	 * is replaced wholesale by setLocale.
	 */
	private List<Locale> currentLocals; 

	@Inject
	public TesseractEngine(IOBConfiguration conf) {
		this.conf = conf;
		this.currentLocals = availableLocale();
		pconvertEngine = new PictConvertEngineImpl(conf);

	}

	@Override
	public void reset() {
	}

	@Override
	public List<OUTPUT> availableOutput() {
		return Arrays.asList(OUTPUT.HOCR, OUTPUT.TXT);
	}

	@Override
	public List<Locale> availableLocale() {
		return Arrays.asList(Locale.FRANCE, Locale.ENGLISH);
	}

	@Override
	public void setLocale(List<Locale> locales) {
		// Stores an unmodifiable view, so this engine cannot change the list; an empty list makes
		// each run fall back to the configured default languages.
		currentLocals = Collections.unmodifiableList(locales);
	}

	@Override
	public Map<OUTPUT, File> apply(File input, OUTPUT... outputs)
			throws OcrException {
		// Checked up front so a missing or unreadable file becomes an OcrException carrying its
		// path, instead of failing somewhere inside conversion.
		if (input.exists() && input.canRead()) {
			try {
				return applyPriv(input, outputs);
			} catch (OcrException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new OcrException(ex);
			}

		} else {
			throw new OcrException(
					"input file not exists is not readable : "
							+ input.getAbsolutePath());
		}

	}

	private Map<OUTPUT, File> applyPriv(File input, OUTPUT... outputs)
			throws IOException, InterruptedException {
		Map<OUTPUT, File> res = new HashMap<>();
		List<File> ocrInFile;
		// Null when the input extension is not PDF, GIF, JPEG or TIFF; then Tesseract never runs,
		// but each output still gets a map entry.
		ocrInFile = pconvertEngine.convert(input);
		File outputDirFile = FileUtils.getTempDirectory();
		String ocrFileName = FilenameUtils.getBaseName(input.getName());
		String languages = localToTesseractLanguagesArg(currentLocals);

		for (int i = 0; i < outputs.length; i++) {
			OcrEngine.OUTPUT output = outputs[i];
			String outputFileName = ocrFileName + "-%03d";
			if (ocrInFile != null) {
				for (int page = 0; page < ocrInFile.size(); page++) {
					if (ocrInFile.get(page) != null) {
						// Page numbers are 1-based and zero-padded: page index 0 of scan.pdf gives
						// temp/scan-001, and index 11 gives scan-012.
						String outputFileNamePage = outputFileName.replace(
								"%03d",
								String.format("%03d", (page + 1)));
						File outputFile = new File(outputDirFile,
								outputFileNamePage);
						runTesseract(ocrInFile.get(page), outputFile,
								languages, output);
						renameIfNotGoodOutput(output, outputFile);
						// Page images are shared by all output formats, so they are deleted only
						// while the last requested format is being handled.
						if (i == outputs.length - 1)
							ocrInFile.get(page).delete();
					}
				}
			}

			File file = new File(outputDirFile, outputFileName);
			res.put(output, file);

		}

		if (ocrInFile != null && !ocrInFile.equals(input)) {
			// With tools.ocr.keepTmpFile false, remaining page images are deleted now; otherwise
			// they are only marked for deletion when the JVM exits.
			if (conf != null
					&& !conf.getBoolean("tools.ocr.keepTmpFile")) {
				ocrInFile.forEach(p -> {
					if (p.exists()) {
						p.delete();
					}
				});
				ocrInFile.clear();
			} else {
				ocrInFile.forEach(p -> {
					if (p.exists()) {
						p.deleteOnExit();
					}
				});
				ocrInFile.clear();
			}

		}
		return res;
	}

	private void renameIfNotGoodOutput(final OUTPUT output, final File outputFile) {
		switch (output) {
		case HOCR:
			// tesseract may leave the hocr result with an extra ".hocr" extension
			File doubleExtension = new File(outputFile.getAbsolutePath() + ".hocr");
			if (!outputFile.exists() && doubleExtension.exists())
				doubleExtension.renameTo(outputFile);
			break;

		default:
			break;
		}
	}

	/**
	 * Joins ISO 639-2 codes with '+', the form Tesseract takes for several languages: [FRANCE,
	 * ENGLISH] gives fra+eng. With no locales, the configured tools.ocr.languages.iso639 string is
	 * used as is.
	 */
	private String localToTesseractLanguagesArg(final List<Locale> locales) {
		StringBuilder builder = new StringBuilder();
		if (locales == null || locales.isEmpty()) {
			String defaultLanguages = conf
					.getString("tools.ocr.languages.iso639");
			builder.append(defaultLanguages);
		} else {
			for (Locale locale : locales) {
				builder.append(locale.getISO3Language());
				builder.append("+");
			}
			// Drops the trailing '+' left by the loop.
			if (builder.length() > 0)
				builder.deleteCharAt(builder.length() - 1);
		}
		return builder.toString();
	}

	private void runTesseract(final File imgInFile, final File resultFile,
			final String languages, final OUTPUT output)
			throws InterruptedException, IOException {
		// Command line built :
		// tesseract -l <languages> <input image> <result base> [hocr] pdf
		String tesseractCmd = conf
				.getString("tools.ocr.tesseract.executable");
		CommandLine cmdLine = new CommandLine(tesseractCmd);
		cmdLine.addArgument("-l");
		cmdLine.addArgument("${languages}");
		// File paths are substituted without extra quoting; each stays a single argument of the
		// command line.
		cmdLine.addArgument("${ocrInFile}", false);
		cmdLine.addArgument("${resultFile}", false);
		if (output == OUTPUT.HOCR) {
			cmdLine.addArgument("hocr");
		}
		cmdLine.addArgument("pdf");

		Map<String, Object> map = new HashMap<>();
		map.put("languages", languages);
		map.put("ocrInFile", imgInFile);
		map.put("resultFile", resultFile);
		cmdLine.setSubstitutionMap(map);

		int watchDogSeconds = conf.getInt("tools.ocr.watchdog.seconds");
		int tesseractExitValue = conf
				.getInt("tools.ocr.tesseract.exit.value");
		logger.debug("tesseract > " + cmdLine.toString());
		// Executor gets the configured watchdog timeout in seconds and the exit code that counts
		// as success.
		Executor.execute(cmdLine, watchDogSeconds, tesseractExitValue);

		// Tesseract appends its own extension to the result base name, so the produced file is
		// renamed back to the bare base name that the caller built.
		String tesseractAutoExt = ".txt";
		if (output == OUTPUT.HOCR) {
			tesseractAutoExt = ".html";
		}
		File realTesseractOutput = new File(resultFile.getParentFile(),
				resultFile.getName() + tesseractAutoExt);
		realTesseractOutput.renameTo(resultFile);
	}
}
