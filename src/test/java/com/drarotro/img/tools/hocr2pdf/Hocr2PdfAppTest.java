/*
 * Runs Hocr2PdfApp.main end to end on a page built here. A 600 by 400 white image with four black
 * words is written as /tmp/toHocr/in.tiff, next to an hOCR file that gives each word's box. main
 * is called with no arguments, so the test relies on it reading those two files and writing the
 * three PDFs under /tmp, which are deleted beforehand. Each PDF must then have one 600 by 400 page
 * holding a single 600 by 400 image, with every word's text at its box.
 */
package com.drarotro.img.tools.hocr2pdf;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class Hocr2PdfAppTest {

    /**
     * Each row holds a word, then the left, top, right and bottom of its box in pixels, in hOCR
     * bbox order.
     */
    private static final String[][] WORDS = {
            {"FACTURE", "40", "30", "220", "70"},
            {"FA-2024-0153", "260", "30", "480", "70"},
            {"Total", "40", "200", "130", "230"},
            {"1234,56", "160", "200", "290", "230"}};

    @Test
    public void writesThePageImageAndTheWordsAtTheirPlaces() throws IOException {
        File folder = new File("/tmp/toHocr");
        folder.mkdirs();
        BufferedImage image = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, 600, 400);
        graphics.setColor(Color.BLACK);
        graphics.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
        StringBuilder words = new StringBuilder();
        for (String[] word : WORDS) {
            // Each word's baseline is drawn 4 pixels above the bottom of its box; for example,
            // FACTURE is drawn at x=40, y=66.
            graphics.drawString(word[0], Integer.parseInt(word[1]), Integer.parseInt(word[4]) - 4);
            // Each word becomes an ocrx_word span whose title carries its box, for example "bbox
            // 40 30 220 70".
            words.append("<span class='ocrx_word' title='bbox ").append(word[1]).append(' ').append(word[2]).append(' ')
                    .append(word[3]).append(' ').append(word[4]).append("'>").append(word[0]).append("</span> ");
        }
        graphics.dispose();
        // ImageIO.write returns false when no writer for "tiff" is available, so a missing TIFF
        // writer fails here and not later.
        assertTrue(ImageIO.write(image, "tiff", new File(folder, "in.tiff")));
        String hocr = "<html><body><div class='ocr_page' title='image \"in.tiff\"; bbox 0 0 600 400'>"
                + "<div class='ocr_carea' title='bbox 40 30 480 230'><p class='ocr_par' title='bbox 40 30 480 230'>"
                + "<span class='ocr_line' title='bbox 40 30 480 230'>" + words + "</span></p></div></div></body></html>";
        Files.write(new File(folder, "in.hocr").toPath(), hocr.getBytes(StandardCharsets.UTF_8));
        // Deleting old outputs first means a stale PDF from an earlier run cannot satisfy the
        // checks.
        for (String out : new String[]{"/tmp/hocr2pdf.pdf", "/tmp/hocr2pdf-txtImg.pdf", "/tmp/hocr2pdf-txt.pdf"}) {
            new File(out).delete();
        }

        Hocr2PdfApp.main(new String[0]);

        for (String out : new String[]{"/tmp/hocr2pdf.pdf", "/tmp/hocr2pdf-txtImg.pdf", "/tmp/hocr2pdf-txt.pdf"}) {
            try (PDDocument pdf = PDDocument.load(new File(out))) {
                assertEquals(1, pdf.getNumberOfPages());
                PDPage page = pdf.getPage(0);
                // The page size in points is expected to equal the image size in pixels, within
                // 0.01.
                assertEquals(600f, page.getMediaBox().getWidth(), 0.01f);
                assertEquals(400f, page.getMediaBox().getHeight(), 0.01f);
                assertWordsAtTheirPlaces(pdf);
                assertPageImage(page);
            }
        }
    }

    private static void assertPageImage(PDPage page) throws IOException {
        List<PDImageXObject> images = new ArrayList<>();
        // Every XObject on the page is cast to an image, so the page must hold images only.
        for (org.apache.pdfbox.cos.COSName name : page.getResources().getXObjectNames()) {
            images.add((PDImageXObject) page.getResources().getXObject(name));
        }
        assertEquals(1, images.size());
        assertEquals(600, images.get(0).getWidth());
        assertEquals(400, images.get(0).getHeight());
    }

    private static void assertWordsAtTheirPlaces(PDDocument pdf) throws IOException {
        List<TextPosition> letters = new ArrayList<>();
        StringBuilder text = new StringBuilder();
        // Collects each text chunk the stripper writes, along with the glyph positions behind it.
        PDFTextStripper stripper = new PDFTextStripper() {
            @Override
            protected void writeString(String string, List<TextPosition> positions) throws IOException {
                text.append(string).append(' ');
                letters.addAll(positions);
            }
        };
        // Sorting by position keeps the extracted text in reading order, whatever order the text
        // was written into the PDF.
        stripper.setSortByPosition(true);
        stripper.getText(pdf);
        for (String[] word : WORDS) {
            assertTrue(text + " lacks " + word[0], text.toString().contains(word[0]));
            // Looks for the first glyph equal to the word's first letter whose x lies within 1
            // point of the box's left edge; for FACTURE, that is an F near x=40.
            TextPosition first = letters.stream().filter(p -> p.getUnicode().equals(word[0].substring(0, 1))
                    && Math.abs(p.getXDirAdj() - Float.parseFloat(word[1])) < 1).findFirst().orElse(null);
            // For FACTURE, the check below expects a y of 70 - 5 = 65, within 1 point.
            assertTrue("no " + word[0] + " at x=" + word[1], first != null);
            // the baseline is drawn 5 points above the bottom of the word's box
            assertEquals(Float.parseFloat(word[4]) - 5, first.getYDirAdj(), 1f);
        }
    }
}
