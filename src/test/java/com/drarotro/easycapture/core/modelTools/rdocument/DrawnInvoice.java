package com.drarotro.easycapture.core.modelTools.rdocument;

import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RWord;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

import static org.junit.Assert.assertEquals;

/**
 * A two-page invoice drawn with PDFBox in 40 pt Helvetica bold on 540 x 720 pt pages (2250 x 3000 px at 300 dpi),
 * and the words and boxes an OCR must find in it, in pixels at 300 dpi.
 */
public final class DrawnInvoice {

    /** The lines of each page, drawn from x = 40 pt, one line every 80 pt from a baseline at 100 pt. */
    public static final String[][] PAGES = {{"FACTURE 2024-0153", "DUPONT SARL"}, {"TOTAL 1234.56 EUR"}};
    /** The page in pixels at 300 dpi. */
    public static final Rectangle PAGE = new Rectangle(0, 0, 2250, 3000);
    private static final PDType1Font FONT = PDType1Font.HELVETICA_BOLD;
    private static final float SIZE = 40f;
    /**
     * Pixels per point at 300 dpi, about 4.1667. For example, 540 pt × 300 / 72 = 2250 px.
     */
    private static final double PX = 300 / 72.0;
    /**
     * The allowed distance, in pixels, for each edge of a found box.
     */
    private static final double TOLERANCE = 20;

    private DrawnInvoice() {
    }

    public static File pdf() throws IOException {
        File file = File.createTempFile("invoice", ".pdf");
        try (PDDocument document = new PDDocument()) {
            for (String[] lines : PAGES) {
                PDPage page = new PDPage(new PDRectangle(540, 720));
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    content.setFont(FONT, SIZE);
                    for (int line = 0; line < lines.length; line++) {
                        content.beginText();
                        // PDF y counts up from the bottom, so a baseline 100 pt from the top is at
                        // 720 - 100 = 620 pt, and the next line is at 540 pt.
                        content.newLineAtOffset(40, 720 - 100 - 80 * line);
                        content.showText(lines[line]);
                        content.endText();
                    }
                }
            }
            document.save(file);
        }
        // The file is kept until the JVM exits, because callers read it after this method returns.
        file.deleteOnExit();
        return file;
    }

    /** The first page, scanned at 300 dpi into a JPEG. */
    public static File jpeg() throws IOException {
        File file = File.createTempFile("scan", ".jpg");
        // Each call draws a new PDF; only page 0 is rendered.
        try (PDDocument document = PDDocument.load(pdf())) {
            ImageIO.write(new PDFRenderer(document).renderImageWithDPI(0, 300, ImageType.RGB), "jpg", file);
        }
        file.deleteOnExit();
        return file;
    }

    /** Both pages, scanned at 300 dpi in black and white into one multi-page TIFF (in a folder of its own). */
    public static File tiff() throws IOException {
        File file = new File(Files.createTempDirectory("scan").toFile(), "scan.tiff");
        // Throws NoSuchElementException when no TIFF writer is available.
        ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
        try (PDDocument document = PDDocument.load(pdf()); ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            for (int page = 0; page < PAGES.length; page++) {
                // BINARY renders each page in black and white.
                writer.writeToSequence(new IIOImage(new PDFRenderer(document).renderImageWithDPI(page, 300, ImageType.BINARY), null, null), null);
            }
            writer.endWriteSequence();
        } finally {
            // The writer is disposed even when rendering or writing fails.
            writer.dispose();
        }
        file.deleteOnExit();
        // deleteOnExit removes files in reverse order of registration, so scan.tiff goes before
        // its folder, which must be empty to be deleted.
        file.getParentFile().deleteOnExit();
        return file;
    }

    /** Asserts that the words are those drawn on the page, in order, each close to its drawn ink box. */
    public static void assertWords(int pageIndex, List<RWord> words) throws IOException {
        List<String> drawn = new ArrayList<>();
        List<Rectangle> boxes = new ArrayList<>();
        for (int line = 0; line < PAGES[pageIndex].length; line++) {
            String text = PAGES[pageIndex][line];
            int start = 0;
            for (String word : text.split(" ")) {
                // x comes from the width of the text before the word, spaces included. The
                // baseline is measured from the top in points.
                double x = 40 + width(text.substring(0, start)), baseline = 100 + 80 * line;
                drawn.add(word);
                // The box runs from cap height down to the baseline, which fits these all-caps and
                // digit words. It is converted to pixels; the first baseline, for example, is 100
                // × 4.1667 ≈ 416.7 px.
                boxes.add(new Rectangle(x * PX, (baseline - FONT.getFontDescriptor().getCapHeight() / 1000 * SIZE) * PX,
                        (x + width(word)) * PX, baseline * PX));
                start += word.length() + 1;
            }
        }
        // Texts are compared first, so a missing or extra word fails on the word lists rather than
        // on a box index.
        assertEquals(drawn, words.stream().map(RWord::text).collect(Collectors.toList()));
        for (int i = 0; i < boxes.size(); i++) {
            assertBox(drawn.get(i), boxes.get(i), words.get(i).getRectangle());
        }
    }

    private static void assertBox(String word, Rectangle drawn, Rectangle found) {
        double[] expected = {drawn.getX1(), drawn.getY1(), drawn.getX2(), drawn.getY2()};
        double[] actual = {found.getX1(), found.getY1(), found.getX2(), found.getY2()};
        for (int i = 0; i < 4; i++) {
            assertEquals(word + " drawn at " + drawn + ", found at " + found, expected[i], actual[i], TOLERANCE);
        }
    }

    private static double width(String text) throws IOException {
        // Glyph widths are in thousandths of the font size.
        return FONT.getStringWidth(text) / 1000 * SIZE;
    }
}
