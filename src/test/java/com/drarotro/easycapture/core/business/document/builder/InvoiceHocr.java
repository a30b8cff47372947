/*
 * Builds tesseract-style hOCR in memory, with a page, and for each input row an area, a paragraph,
 * a line and one span per word, each carrying a bbox title. The HTML is written as UTF-8 to a
 * temporary file, parsed with HocrInput.fromHocrFile, and the file is deleted afterwards.
 */
package com.drarotro.easycapture.core.business.document.builder;

import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RDocument;
import com.drarotro.easycapture.core.modelTools.rdocument.io.HocrInput;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Writes an A4 page (300 dpi) of text lines as tesseract's hOCR would and reads it into an RDocument:
 * each line is {x, y, text}, each character 24 px wide, each line 40 px high.
 */
public final class InvoiceHocr {

    private InvoiceHocr() {
    }

    public static RDocument read(Object[][] lines) throws IOException {
        StringBuilder html = new StringBuilder("<html><body><div class='ocr_page' title='bbox 0 0 2480 3508'>");
        for (Object[] line : lines) {
            // Each row must be {Integer, Integer, String} in that order; anything else throws
            // ClassCastException.
            int x = (int) line[0];
            int y = (int) line[1];
            String text = (String) line[2];
            html.append("<div class='ocr_carea' title='bbox ").append(x).append(' ').append(y).append(' ')
                    .append(x + 24 * text.length()).append(' ').append(y + 40).append("'>")
                    .append("<p class='ocr_par' title='bbox ").append(x).append(' ').append(y).append(' ')
                    .append(x + 24 * text.length()).append(' ').append(y + 40).append("'>")
                    .append("<span class='ocr_line' title='bbox ").append(x).append(' ').append(y).append(' ')
                    .append(x + 24 * text.length()).append(' ').append(y + 40).append("'>");
            int wordX = x;
            // Each word advances the cursor by its own length plus one space. Example: in "Date :
            // 12/03/2024" at x = 1500, the date starts at 1500 + 7 * 24 = 1668, which matches the
            // test's zone. Consecutive spaces give empty words that still advance the cursor by 24
            // px.
            for (String word : text.split(" ")) {
                html.append("<span class='ocrx_word' title='bbox ").append(wordX).append(' ').append(y).append(' ')
                        .append(wordX + 24 * word.length()).append(' ').append(y + 40).append("'>")
                        .append(word.replace("&", "&amp;").replace("<", "&lt;")).append("</span> ");
                wordX += 24 * (word.length() + 1);
            }
            html.append("</span></p></div>");
        }
        html.append("</div></body></html>");
        File file = File.createTempFile("invoice", ".hocr");
        try {
            Files.write(file.toPath(), html.toString().getBytes(StandardCharsets.UTF_8));
            // The file is deleted in finally, whether parsing succeeds or fails, once fromHocrFile
            // has returned.
            return HocrInput.fromHocrFile(file);
        } finally {
            file.delete();
        }
    }
}
