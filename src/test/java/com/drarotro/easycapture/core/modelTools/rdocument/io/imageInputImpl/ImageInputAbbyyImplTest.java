/*
 * Exercises ImageInputAbbyyImpl, the reading path through the ABBYY engine, on the DrawnInvoice
 * fixtures. The first test reads the two-page PDF into pages that nest areas, paragraphs, lines
 * and words. It checks the recognised text of each line and that every line and word box lies
 * inside its parent's box. The second test checks that after reset the shared AbbyyEngine hands
 * out a different IEngine on the next open, while recognition still gives the fixture's words. A
 * Play application is built before each test and stopped after it.
 */
package com.drarotro.easycapture.core.modelTools.rdocument.io.imageInputImpl;

import com.abbyy.FREngine.IEngine;
import com.drarotro.common.tools.ocr.abbyy.AbbyyEngine;
import com.drarotro.easycapture.core.TestApplication;
import com.drarotro.easycapture.core.dao.bean.DocumentDetectionDao;
import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RDocument;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RLine;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RPage;
import com.drarotro.easycapture.core.modelTools.rdocument.DrawnInvoice;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bson.types.ObjectId;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import play.Application;
import play.test.Helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

public class ImageInputAbbyyImplTest {

    private Application app;

    @Before
    public void startApp() {
        app = TestApplication.build();
    }

    @After
    public void stopApp() {
        Helpers.stop(app);
    }

    @Test
    public void pdfIsReadIntoParagraphsAndLinesWithBoxes() throws IOException {
        // A fresh ObjectId gives this run's document a bean ID that no earlier run used.
        String beanID = new ObjectId().toString();
        RDocument document = new RDocument(new Rectangle(), beanID, 0);
        document.setDocumentDetectionDao(app.injector().instanceOf(DocumentDetectionDao.class));

        // The return value is ignored and the document passed in is inspected, so apply is
        // expected to fill that same instance.
        app.injector().instanceOf(ImageInputAbbyyImpl.class).apply(DrawnInvoice.pdf(), document);

        assertEquals(2, document.getNbPage());
        assertEquals(DrawnInvoice.PAGE, document.getRectangle());
        for (int page = 0; page < 2; page++) {
            // getPage is 1-based while the fixture arrays are 0-based, hence page + 1.
            RPage rPage = document.getPage(page + 1);
            assertEquals(DrawnInvoice.PAGE, rPage.getRectangle());
            List<String> lines = new ArrayList<>();
            // Walks page, area, paragraph, line and word in turn; lines from all areas of the page
            // are gathered into one list in the order they are visited.
            rPage.getElement().forEach(area -> area.getElement().forEach(paragraph -> {
                for (RLine line : paragraph.getElement()) {
                    lines.add(line.text());
                    assertInside(line.getRectangle(), paragraph.getRectangle());
                    line.getElement().forEach(word -> assertInside(word.getRectangle(), line.getRectangle()));
                }
            }));
            // List.of over the fixture's array compares line by line, so an extra, missing or
            // reordered line fails.
            assertEquals(List.of(DrawnInvoice.PAGES[page]), lines);
            DrawnInvoice.assertWords(page, rPage.getWords());
        }
    }

    @Test
    public void resetLoadsANewEngineForTheNextDocument() throws IOException {
        AbbyyEngine abbyy = app.injector().instanceOf(AbbyyEngine.class);
        ImageInputAbbyyImpl imageInput = app.injector().instanceOf(ImageInputAbbyyImpl.class);
        File scan = DrawnInvoice.jpeg();
        // The engine that opened the scan is captured before reset so it can be compared by
        // identity after the next read.
        IEngine first = abbyy.openDocument(scan, null, (engine, document) -> engine.getEngine());

        // reset comes before apply, so the document below is read after the engine has been reset.
        imageInput.reset();
        RDocument document = imageInput.apply(scan, new RDocument(new Rectangle(), null, 0));

        DrawnInvoice.assertWords(0, document.getPage(1).getWords());
        // assertNotSame checks identity only: any distinct IEngine instance passes, and the very
        // same instance fails.
        assertNotSame(first, abbyy.openDocument(scan, null, (engine, read) -> engine.getEngine()));
    }

    /**
     * The failure message prints both rectangles so the offending box can be seen; containment
     * itself is decided by Rectangle.contains.
     */
    private static void assertInside(Rectangle inner, Rectangle outer) {
        assertTrue(inner + " out of " + outer, outer.contains(inner));
    }
}
