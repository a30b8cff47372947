/*
 * Builds PDF files from OCR results held in an RDocument and the scanned page images, giving one
 * PDF page per RPage sized to that page's rectangle. Each public method creates a PDDocument,
 * draws each page through a PDPageContentStream, saves to the given stream and returns null.
 * convert hides the word text under the scan image. convertOnlyHocr paints the image, then white
 * boxes and visible text over each word. drawImgAndRectangle adds red and green outlines keyed by
 * page number. All drawing flips top-down pixel coordinates into PDF's bottom-up space by
 * subtracting y from the page height, and text goes through printText, which drops characters the
 * font cannot encode.
 */
package com.drarotro.img.tools.hocr2pdf;

import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RDocument;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RLine;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RPage;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RWord;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

public class Hocr2Pdf {

    /**
     * Shared font used by convertOnlyHocr; the other two converters read the same Helvetica
     * constant into a local.
     */
    private static final PDFont HELVETICA = PDType1Font.HELVETICA;
    /**
     * Raises each text baseline this many units above the word box's bottom edge, because
     * printText puts its text origin at pageHeight plus this value.
     */
    private static int TEXT_HOFFSET = 5;

    /**
     * The i-th image goes to the i-th RPage in iteration order, so images must hold at least as
     * many entries as there are pages, or images.get throws IndexOutOfBoundsException.
     */
    public static List<BufferedImage> convert(List<BufferedImage> images, RDocument rDocument, OutputStream outputStream) throws IOException {
        PDDocument document = new PDDocument();
        PDFont font = PDType1Font.HELVETICA;

        int nbRPage = -1;
        for (RPage rPage : rDocument.getElement()) {
            nbRPage++;
            BufferedImage bufferedImage = images.get(nbRPage);
            BufferedImage rgbBuffImage = getRgbBufferedImage(bufferedImage);
            PDImageXObject jpgImage = LosslessFactory.createFromImage(document, rgbBuffImage);

            float width = (float) rPage.getRectangle().getWidth();
            float height = (float) rPage.getRectangle().getHeight();
            PDRectangle pageRect = new PDRectangle(width, height);
            PDPage page = new PDPage(pageRect);
            document.addPage(page);

            PDPageContentStream contentStream = new PDPageContentStream(document, page);

            int pageHeight = toInt(rPage.getRectangle().getHeight());
            // The text is written before the image, so the image drawn at the origin at its own
            // pixel size covers it, and the words stay in the content stream under the picture.
            printText(TEXT_HOFFSET, font, rPage, contentStream, pageHeight);

            contentStream.drawImage(jpgImage, 0, 0);
            contentStream.close();
        }
        document.save(outputStream);
        document.close();
        // The PDF goes only to outputStream, and the returned list is null.
        return null;
    }

    /**
     * Writes each word of rPage in one text object and relies on newLineAtOffset moving relative
     * to the current line start. The origin is set once at (0, pageHeight + hOffset), and each
     * word steps down to its box and then steps back. Example with pageHeight 1000, hOffset 5 and
     * word box (100, 200, 300, 240): the font size is 40, the baseline is at (100, 765), and the
     * reverse offset (-100, 240) restores (0, 1005).
     */
    private static void printText(int hOffset, PDFont font, RPage rPage, PDPageContentStream contentStream, int pageHeight) throws IOException {
        contentStream.beginText();
        // Sets a font before any word is shown; each word then replaces this size with its own box
        // height.
        contentStream.setFont(font, 11);
        contentStream.newLineAtOffset(0, pageHeight + hOffset);
        for (RLine rLine : rPage.getLines()) {
            for (RWord rWord : rLine.getElement()) {
                Rectangle rect = rWord.getRectangle();
                // Coordinates are truncated to int, so fractional box edges lose their fraction
                // before positioning and sizing.
                int[] coordinates = new int[]{toInt(rect.getX1()), toInt(rect.getY1()), toInt(rect.getX2()), toInt(rect.getY2())};

                // The font size equals the box height in page units, so a zero-height box gives
                // size 0.
                float bboxHeightPt = Math.abs(coordinates[3] - coordinates[1]);
                contentStream.setFont(font, bboxHeightPt);

                // Moves down by y2, the box bottom in top-down pixels, which puts the baseline at
                // the box's bottom edge raised by hOffset.
                contentStream.newLineAtOffset(coordinates[0], -1 * coordinates[3]);
                contentStream.showText(encodableText(font, rWord.text()));
                // Undoes the previous offset so the next word is again placed from the fixed
                // origin.
                contentStream.newLineAtOffset(-1 * coordinates[0], coordinates[3]);
            }
        }
        contentStream.endText();

    }

    /**
     * Walks the text by code point so a surrogate pair is tested as one character. It keeps each
     * character that font.encode accepts and drops each one it rejects with
     * IllegalArgumentException; empty text gives an empty string.
     */
    private static String encodableText(PDFont font, String text) throws IOException {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            int cp = text.codePointAt(i);
            String ch = new String(Character.toChars(cp));
            try {
                font.encode(ch);
                sb.append(ch);
            } catch (IllegalArgumentException e) {
                // character not available in the font encoding, skip it
            }
            i += Character.charCount(cp);
        }
        return sb.toString();
    }


    /**
     * Pages are matched through rPage.numPage, read as 1-based: the image index is numPage - 1,
     * and both rectangle maps are keyed by numPage itself. A missing image leaves a text-only
     * page, and a missing map entry draws no rectangles.
     */
    public static List<BufferedImage> drawImgAndRectangle(List<BufferedImage> images, RDocument rDocument, Map<Integer, List<Rectangle>> redRectangles, Map<Integer, List<Rectangle>> greenRectangles, OutputStream outputStream) throws IOException {
        final int rectOffset = 20;

        PDDocument document = new PDDocument();
        PDFont font = PDType1Font.HELVETICA;

        for (RPage rPage : rDocument.getElement()) {
            int nbRPage = rPage.numPage - 1;
            PDImageXObject jpgImage = null;
            if (images != null && images.size() > nbRPage) {
                BufferedImage bufferedImage = images.get(nbRPage);
                BufferedImage rgbBuffImage = getRgbBufferedImage(bufferedImage);
                jpgImage = LosslessFactory.createFromImage(document, rgbBuffImage);
            }
            float width = (float) rPage.getRectangle().getWidth();
            float height = (float) rPage.getRectangle().getHeight();
            PDRectangle pageRect = new PDRectangle(width, height);
            PDPage page = new PDPage(pageRect);
            document.addPage(page);

            PDPageContentStream contentStream = new PDPageContentStream(document, page);

            // The order sets the layering: hidden text first, then the image over it, then red and
            // later green outlines on top, so green covers red where they cross.
            printText(TEXT_HOFFSET, font, rPage, contentStream, (int) height);
            if (jpgImage != null)
                contentStream.drawImage(jpgImage, 0, 0);

            List<Rectangle> redRects = redRectangles.get(rPage.numPage);
            List<Rectangle> greenRects = greenRectangles.get(rPage.numPage);

            // With rectOffset 20, each outline runs 20 units outside every edge of its rectangle.
            drawRectangle(redRects, rectOffset, contentStream, (int) height, Color.RED);
            drawRectangle(greenRects, rectOffset, contentStream, (int) height, Color.GREEN);

            contentStream.close();
        }
        document.save(outputStream);
        document.close();
        return null;
    }

    /**
     * Strokes each non-null rectangle as four separate 6-unit lines, pushed rectOffset outward on
     * every side and flipped with pageHeight - y. Example with pageHeight 1000, box (10, 10, 100,
     * 100) and offset 20: the top edge is at y = 1010 from x = -10 to 120, the bottom edge at y =
     * 880, the right edge at x = 120 and the left edge at x = -10. The colour and width set here
     * stay in effect for later drawing on the stream.
     */
    private static void drawRectangle(List<Rectangle> redRectangles, final int rectOffset, PDPageContentStream contentStream, int pageHeight, Color color) throws IOException {

        if (redRectangles != null) {
            for (Rectangle rRect : redRectangles) {
                if (rRect == null)
                    continue;
                int[] coordinates = new int[]{toInt(rRect.getX1()), toInt(rRect.getY1()), toInt(rRect.getX2()), toInt(rRect.getY2())};
                contentStream.setStrokingColor(color);
                contentStream.setLineWidth(6);

                // draw line(x1, y1, x2, y2)
                OBDrawLine(contentStream,coordinates[0] - rectOffset, pageHeight - coordinates[1] + rectOffset, coordinates[2] + rectOffset, pageHeight - coordinates[1] + rectOffset);
                OBDrawLine(contentStream,coordinates[2] + rectOffset, pageHeight - coordinates[1] + rectOffset, coordinates[2] + rectOffset, pageHeight - coordinates[3] - rectOffset);
                OBDrawLine(contentStream,coordinates[0] - rectOffset, pageHeight - coordinates[3] - rectOffset, coordinates[2] + rectOffset, pageHeight - coordinates[3] - rectOffset);
                OBDrawLine(contentStream,coordinates[0] - rectOffset, pageHeight - coordinates[1] + rectOffset, coordinates[0] - rectOffset, pageHeight - coordinates[3] - rectOffset);
            }
        }

    }

    /**
     * Each segment is its own path and is stroked at once, so the corners are not joined.
     */
    private static void OBDrawLine(PDPageContentStream contentStream,float x1, float y1, float x2, float y2) throws IOException {
        contentStream.moveTo(x1, y1);
        contentStream.lineTo(x2, y2);
        contentStream.stroke();
    }

    /**
     * Fills each rectangle with color, moved out by rectOffset at the left and top. The rectangle
     * starts at the flipped top edge pageHeight - y1 and has a negative height, so it extends
     * downward. Unlike drawRectangle, null entries are not skipped.
     */
    private static void drawFilledRectangle(List<Rectangle> redRectangles, final int rectOffset, PDPageContentStream contentStream, int pageHeight, Color color) throws IOException {

        if (redRectangles != null) {
            for (Rectangle rRect : redRectangles) {
                int[] coordinates = new int[]{toInt(rRect.getX1()), toInt(rRect.getY1()), toInt(rRect.getX2()), toInt(rRect.getY2())};
                contentStream.setNonStrokingColor(color);

                contentStream.addRect(coordinates[0] - rectOffset, pageHeight - coordinates[1] - rectOffset, toInt(rRect.getWidth()) + rectOffset, toInt(rRect.getHeight()) * -1 + rectOffset);

                // fill paints the whole current path, so this fills both the word rectangle added
                // above and another 1 by 1 square at (1, 1).
                OBFillRect(contentStream,1, 1, 1, 1);
            }
        }

    }

    private static  void OBFillRect(PDPageContentStream contentStream,float x, float y, float width, float height) throws IOException
    {
        contentStream.addRect(x,y ,width, height);
        contentStream.fill();
    }

    /**
     * Takes images by position in page order and accepts a short or null list, which gives
     * text-only pages. For each word, a white fill and a light gray outline with zero offset are
     * painted over the image, and then the text is printed last so it shows on the white boxes.
     */
    public static List<BufferedImage> convertOnlyHocr(List<BufferedImage> images, RDocument rDocument, OutputStream outputStream) throws IOException {
        PDDocument document = new PDDocument();
        PDFont font = HELVETICA;

        int numRpage = -1;
        for (RPage rPage : rDocument.getElement()) {
            numRpage++;
            BufferedImage bufferedImage = null;
            if (images != null && images.size() > numRpage) {
                bufferedImage = images.get(numRpage);
            }

            float width = (float) rPage.getRectangle().getWidth();
            float height = (float) rPage.getRectangle().getHeight();
            PDRectangle pageRect = new PDRectangle(width, height);
            PDPage page = new PDPage(pageRect);
            document.addPage(page);

            PDPageContentStream contentStream = new PDPageContentStream(document, page);

            int pageHeight = toInt(rPage.getRectangle().getHeight());
            if (bufferedImage != null) {
                BufferedImage rgbBuffImage = getRgbBufferedImage(bufferedImage);
                PDImageXObject jpgImage = LosslessFactory.createFromImage(document, rgbBuffImage);
                contentStream.drawImage(jpgImage, 0, 0);
            }

            for (RLine rLine : rPage.getLines()) {
                for (RWord rWord : rLine.getElement()) {
                    drawFilledRectangle(Collections.singletonList( rWord.getRectangle() ), 0, contentStream, pageHeight, Color.WHITE);
                    drawRectangle(Collections.singletonList(rWord.getRectangle()), 0, contentStream, pageHeight, Color.LIGHT_GRAY);
                }
            }


            // The white fills left the non-stroking colour set to white, and text is filled with
            // that colour, so it must be reset to black before printText.
            contentStream.setNonStrokingColor(Color.BLACK);
            printText(TEXT_HOFFSET, font, rPage, contentStream, pageHeight);

            contentStream.close();
        }
        document.save(outputStream);
        document.close();
        return null;
    }

    /**
     * Copies the image into an opaque TYPE_INT_RGB buffer, painting transparent pixels over white,
     * so LosslessFactory receives an RGB image without alpha.
     */
    private static BufferedImage getRgbBufferedImage(BufferedImage bufferedImage) {
        BufferedImage rgbBuffImage = new BufferedImage(bufferedImage.getWidth(), bufferedImage.getHeight(), BufferedImage.TYPE_INT_RGB);
        rgbBuffImage.createGraphics().drawImage(bufferedImage, 0, 0, Color.WHITE, null);
        return rgbBuffImage;
    }

    /**
     * Truncates toward zero like an int cast, so 12.9 becomes 12 and -12.9 becomes -12; values
     * beyond the int range are clamped to its bounds.
     */
    private static int toInt(double val) {
        return new Double(val).intValue();
    }

}
