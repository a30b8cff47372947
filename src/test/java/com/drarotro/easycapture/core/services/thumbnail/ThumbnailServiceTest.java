/*
 * Checks ThumbnailService, which renders each page of a PDF as an image stored in DocumentImageDao
 * under the file ID and a page index counted from 0. The pdf helper writes a temporary A4 file of
 * the wanted page count. A file whose path is already registered as being processed in
 * SharedVariables must be refused, with nothing stored.
 */
package com.drarotro.easycapture.core.services.thumbnail;

import com.drarotro.common.SharedVariables;
import com.drarotro.easycapture.core.TestApplication;
import com.drarotro.easycapture.core.dao.bean.DocumentImageDao;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.bson.types.ObjectId;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import play.Application;
import play.test.Helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ThumbnailServiceTest {

    private Application app;
    private ThumbnailService service;
    private DocumentImageDao images;

    @Before
    public void startApp() {
        app = TestApplication.build();
        service = app.injector().instanceOf(ThumbnailService.class);
        images = app.injector().instanceOf(DocumentImageDao.class);
    }

    @After
    public void stopApp() {
        Helpers.stop(app);
    }

    /** A PDF of A4 pages, each with its number written on it. */
    private static File pdf(int nbPages) throws IOException {
        File file = File.createTempFile("pages", ".pdf");
        // Removed when the JVM exits, so repeated runs leave no files behind.
        file.deleteOnExit();
        try (PDDocument document = new PDDocument()) {
            for (int page = 1; page <= nbPages; page++) {
                PDPage pdPage = new PDPage(PDRectangle.A4);
                document.addPage(pdPage);
                // Each page's content stream is closed before the next page is added and before
                // the document is saved.
                try (PDPageContentStream content = new PDPageContentStream(document, pdPage)) {
                    content.beginText();
                    content.setFont(PDType1Font.HELVETICA_BOLD, 48);
                    content.newLineAtOffset(100, 600);
                    content.showText("Page " + page);
                    content.endText();
                }
            }
            document.save(file);
        }
        return file;
    }

    @Test
    public void eachPageOfAPdfIsStoredAsAnImageOfTheSourceFile() throws IOException {
        String fileId = new ObjectId().toString();

        // The page count given must match the pages written, here 3.
        assertTrue(service.generatePreviews(pdf(3), 3, fileId));

        for (int page = 0; page < 3; page++) {
            BufferedImage image = ImageIO.read(images.getById(fileId, page).getContent());
            // A4 is 210 by 297 mm, so the height is the longest side at 3000 pixels and the width
            // about 3000 × 210 / 297 ≈ 2121.2. A 2 pixel tolerance allows for rounding.
            assertEquals("the longest side at the preview size", 3000, image.getHeight());
            assertEquals(3000 * 210 / 297.0, image.getWidth(), 2);
        }
        // Pages are indexed 0 to 2, so index 3 must have no image.
        assertNull(images.getById(fileId, 3));
    }

    @Test
    public void aPdfWhosePreviewsAreBeingMadeIsRefused() throws IOException {
        File pdf = pdf(1);
        String fileId = new ObjectId().toString();
        // Registering the path first makes the file look as if it is already being processed.
        SharedVariables.getInstance().tryToRegisterFileProcessingToThumbnail(pdf.getAbsolutePath());
        try {
            assertFalse(service.generatePreviews(pdf, 1, fileId));
            assertNull(images.getById(fileId, 0));
        } finally {
            // The registration lives in the instance from getInstance, beyond this test, so it is
            // removed even when an assertion fails.
            SharedVariables.getInstance().unRegisterFileProcessingToThumbnail(pdf.getAbsolutePath());
        }
    }
}
