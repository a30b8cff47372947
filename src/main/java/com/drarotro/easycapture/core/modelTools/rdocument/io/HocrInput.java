/*
 * Reads hOCR output, HTML whose elements carry the classes ocr_page, ocr_carea, ocr_par, ocr_line
 * and ocrx_word, into an RDocument tree by parsing with jsoup. Each level has its own helper that
 * selects the next class down inside its element, builds those children first, then reads the
 * element's bounding box from its title attribute. One entry point parses a single file into a new
 * document; the other reads a numbered series of page files into a document passed in, deleting
 * each file after reading it.
 */
package com.drarotro.easycapture.core.modelTools.rdocument.io;

import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RCArea;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RDocument;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RLine;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RPage;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RParagraph;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RWord;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HocrInput {

    /**
     * Attribute holding the hOCR properties, for example title="image "p1.png"; bbox 0 0 2480
     * 3508".
     */
    private static final String TITLE = "title";

    /**
     * Private, so the class is used only through its static methods.
     */
    private HocrInput() {

    }

    /**
     * @return the document of the pages of one hOCR file (the file is kept)
     */
    public static RDocument fromHocrFile(File hocrFile) throws IOException {
        // Pages are numbered from 1 in the order jsoup finds them.
        List<RPage> pages = extractPages(Jsoup.parse(hocrFile, "utf-8").select(".ocr_page"));
        // A file with no ocr_page yields a zero-sized rectangle; otherwise the document takes the
        // first page's bounds.
        return new RDocument(pages.isEmpty() ? new Rectangle(0.0, 0.0, 0.0, 0.0) : pages.get(0).getRectangle(), pages);
    }

    /**
     * Adds pages to the given document instead of creating one, and returns that same document.
     */
    public static RDocument fromHocrFile(File hocrFile, RDocument newRdRDocument) throws IOException {
        // Number put into the file name: for "/tmp/out_%03d.hocr" the files read are out_001.hocr,
        // out_002.hocr and so on.
        int nbpPage = 1;
        // Running count over all files, since extractPages restarts its numbering at 1 for each
        // file.
        int nbPages = 0;
        // page files are named after hocrFile with "%03d" replaced by the page number; each is deleted once read
        File pageFile = new File(hocrFile.getAbsolutePath().replace("%03d", String.format("%03d", nbpPage)));

        // Stops at the first missing number, so with files 001 and 003 only 001 is read.
        while (pageFile.exists()) {
            Document doc = Jsoup.parse(pageFile, "utf-8");

            Elements ocrPages = doc.select(".ocr_page");
            List<RPage> ocrPagesFromFile = extractPages(ocrPages);
            for (RPage page : ocrPagesFromFile) {
                // Replaces the per-file number with the running one: two files of two pages each
                // give pages 1, 2, 3, 4.
                page.numPage = ++nbPages;
                newRdRDocument.addNewRPage(page);
            }

            nbpPage++;
            // Reached only after the pages are added; if parsing throws, the exception leaves this
            // method and the file stays on disk.
            pageFile.delete();
            pageFile = new File(hocrFile.getAbsolutePath().replace("%03d", String.format("%03d", nbpPage)));
        }

        // Counts only the pages read in this call.
        newRdRDocument.setNbPage(nbPages);
        Rectangle rectDoc = new Rectangle(0.0, 0.0, 0.0, 0.0);
        // If page 1 comes back null, the zero-sized rectangle is kept.
        RPage firstPage = newRdRDocument.getPage(1);
        if (firstPage != null) {
            rectDoc = firstPage.getRectangle();
        }
        newRdRDocument.setRectangle(rectDoc);

        return newRdRDocument;
    }

    /**
     * Pages are numbered from 1 within this list; the last constructor argument is that number
     * minus one.
     */
    private static List<RPage> extractPages(Elements ocrPages) {
        List<RPage> rpages = new ArrayList<>(ocrPages.size());
        int nbPage = 0;
        for (Element ocrPage : ocrPages) {
            nbPage++;
            Elements ocrAreas = ocrPage.select(".ocr_carea");

            List<RCArea> careas = extractCAreas(ocrAreas);

            String title = ocrPage.attr(TITLE);
            String imagePath = getImagePathFromTitle(title);
            Rectangle rect = getRectangleFromTitle(title);

            RPage rpage = new RPage(nbPage, rect, careas, imagePath, nbPage - 1);
            rpages.add(rpage);
        }
        return rpages;
    }

    /**
     * Returns the quoted text after "image", so image "/scans/p1.png" gives /scans/p1.png, or null
     * when the title has none.
     */
    private static String getImagePathFromTitle(String title) {
        Pattern imageRgx = Pattern.compile("image \"([^\"]*)\"");
        Matcher matcher = imageRgx.matcher(title);
        if (matcher.find()) {
            String imagePath = matcher.group(1);
            return imagePath;
        }
        return null;
    }

    /**
     * Each area's paragraphs are built before the area's own box is read.
     */
    private static List<RCArea> extractCAreas(Elements ocrAreas) {
        List<RCArea> careas = new ArrayList<>(ocrAreas.size());
        for (Element ocrAre : ocrAreas) {
            Elements ocrPars = ocrAre.select(".ocr_par");

            List<RParagraph> pars = extractParagraphs(ocrPars);

            String title = ocrAre.attr(TITLE);
            Rectangle rect = getRectangleFromTitle(title);
            RCArea carea = new RCArea(rect, pars);
            careas.add(carea);
        }

        return careas;
    }

    /**
     * Lines are built before the paragraph's box, following the same pattern as the other levels.
     */
    private static List<RParagraph> extractParagraphs(Elements ocrPars) {
        List<RParagraph> pars = new ArrayList<>(ocrPars.size());
        for (Element ocrPar : ocrPars) {
            Elements ocrLines = ocrPar.select(".ocr_line");

            List<RLine> rlines = extractLines(ocrLines);
            String title = ocrPar.attr(TITLE);
            Rectangle rect = getRectangleFromTitle(title);
            RParagraph par = new RParagraph(rect, rlines);
            pars.add(par);
        }

        return pars;
    }

    private static List<RLine> extractLines(Elements ocrLines) {
        List<RLine> rlines = new ArrayList<>(ocrLines.size());
        for (Element ocrLine : ocrLines) {
            Elements ocrxWords = ocrLine.select(".ocrx_word");
            RLine rline = extractWords(ocrLine, ocrxWords);
            rlines.add(rline);
        }

        return rlines;
    }

    /**
     * Overload that builds a whole RLine: its words first, then the line's own box.
     */
    private static RLine extractWords(Element ocrLine, Elements ocrxWords) {
        List<RWord> rwords = extractWords(ocrxWords);
        String title = ocrLine.attr(TITLE);
        Rectangle rect = getRectangleFromTitle(title);
        return new RLine(rect, rwords);
    }

    private static List<RWord> extractWords(Elements ocrxWords) {
        List<RWord> rwords = new ArrayList<>(ocrxWords.size());
        for (Element ocrxWord : ocrxWords) {
            // jsoup's text() returns the element's text with whitespace normalized.
            String text = ocrxWord.text();
            String title = ocrxWord.attr(TITLE);
            Rectangle rect = getRectangleFromTitle(title);
            RWord rword = new RWord(rect, text);
            rwords.add(rword);
        }

        return rwords;
    }

    private static Rectangle getRectangleFromTitle(String title) {
        // Needs four unsigned integers after "bbox": "bbox 10 20 110 45" gives Rectangle(10, 20,
        // 110, 45).
        Pattern reg = Pattern.compile("bbox (\\d+) (\\d+) (\\d+) (\\d+)");
        Matcher match = reg.matcher(title);
        // Every element passed here must carry a bbox in its title; when none matches, group()
        // throws IllegalStateException.
        match.find();

        int[] pos = new int[4];

        // Groups 1 to 4 fill pos[0] to pos[3] in order.
        for (int i = 1; i <= 4; i++) {
            String elem = match.group(i);
            int res = Integer.parseInt(elem);
            pos[i - 1] = res;
        }

        return new Rectangle(pos[0], pos[1], pos[2], pos[3]);

    }
}
