/*
 * Tests the ImageInput bound in the injector on the DrawnInvoice fixtures in PDF, JPEG and
 * multi-page TIFF form, and on a missing and a damaged file. For the PDF it checks the words of
 * each page and the copy of each page read back through DocumentDetectionDao by bean ID. It also
 * checks the merged PDF from getPDF, which must have two pages and extractable text. The error
 * tests pin how failures are wrapped: the thrown OcrException must carry another OcrException as
 * its cause. startApp builds the application and resolves both shared fields, which newDocument
 * and every test rely on.
 */
package com.drarotro.easycapture.core.modelTools.rdocument.io.imageInputImpl;

import com.drarotro.common.tools.ocr.OcrException;
import com.drarotro.easycapture.core.TestApplication;
import com.drarotro.easycapture.core.dao.bean.DocumentDetectionDao;
import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RDocument;
import com.drarotro.easycapture.core.modelTools.rdocument.DrawnInvoice;
import com.drarotro.easycapture.core.modelTools.rdocument.io.ImageInput;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.bson.types.ObjectId;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import play.Application;
import play.test.Helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class ImageInputHocrImplTest {

    private Application app;
    private ImageInput imageInput;
    private DocumentDetectionDao detectionDao;

    @Before
    public void startApp() {
        app = TestApplication.build();
        imageInput = app.injector().instanceOf(ImageInput.class);
        detectionDao = app.injector().instanceOf(DocumentDetectionDao.class);
    }

    @After
    public void stopApp() {
        Helpers.stop(app);
    }

    /**
     * Each document gets the detection DAO before apply; the PDF test later reads stored pages
     * back through that same DAO by bean ID and page number.
     */
    private RDocument newDocument(String beanID) {
        RDocument document = new RDocument(new Rectangle(), beanID, 0);
        document.setDocumentDetectionDao(detectionDao);
        return document;
    }

    @Test
    public void pdfIsReadIntoStoredPagesAndAMergedSearchablePdf() throws IOException {
        String beanID = new ObjectId().toString();

        RDocument document = imageInput.apply(DrawnInvoice.pdf(), newDocument(beanID));

        assertEquals(2, document.getNbPage());
        assertEquals(DrawnInvoice.PAGE, document.getRectangle());
        // Pages are numbered from 1 in both getPage and getPageById, while assertWords takes a
        // 0-based fixture index.
        for (int page = 1; page <= 2; page++) {
            DrawnInvoice.assertWords(page - 1, document.getPage(page).getWords());
            DrawnInvoice.assertWords(page - 1, detectionDao.getPageById(beanID, page).getWords());
        }
        // try-with-resources closes the PDFBox document; PDFTextStripper can only find both
        // phrases if the merged PDF carries a text layer on its pages.
        try (PDDocument pdf = PDDocument.load(document.getPDF())) {
            assertEquals(2, pdf.getNumberOfPages());
            String text = new PDFTextStripper().getText(pdf);
            assertTrue(text, text.contains("FACTURE 2024-0153") && text.contains("TOTAL 1234.56 EUR"));
        }
    }

    @Test
    public void jpegIsReadIntoOnePage() throws IOException {
        RDocument document = imageInput.apply(DrawnInvoice.jpeg(), newDocument(new ObjectId().toString()));

        assertEquals(1, document.getNbPage());
        DrawnInvoice.assertWords(0, document.getPage(1).getWords());
    }

    @Test
    public void multiPageTiffIsReadIntoPagesNumberedAcrossTheHocr() throws IOException {
        RDocument document = imageInput.apply(DrawnInvoice.tiff(), newDocument(new ObjectId().toString()));

        assertEquals(2, document.getNbPage());
        for (int page = 1; page <= 2; page++) {
            // Each page's own number must equal its position, 1 then 2, across the pages of the
            // single TIFF.
            assertEquals(page, document.getPage(page).getNumPage());
            DrawnInvoice.assertWords(page - 1, document.getPage(page).getWords());
        }
    }

    @Test
    public void missingFileEndsInTheEnginesOcrException() {
        // The path is expected not to exist, so only the error path is exercised.
        File missing = new File("/tmp/no-such-invoice.pdf");
        try {
            imageInput.apply(missing, newDocument(new ObjectId().toString()));
            fail("a missing file was read");
        } catch (OcrException ex) {
            // Two layers are expected: the OcrException thrown by apply wraps the engine's own
            // OcrException, whose message ends with the file's absolute path.
            assertTrue(String.valueOf(ex.getCause()), ex.getCause() instanceof OcrException);
            assertEquals("input file not exists is not readable : " + missing.getAbsolutePath(), ex.getCause().getMessage());
        }
    }

    @Test
    public void damagedPdfEndsInAnOcrException() throws IOException {
        File damaged = File.createTempFile("damaged", ".pdf");
        damaged.deleteOnExit();
        // The file starts with a PDF header but the rest is plain text, so it cannot be parsed as
        // a document.
        Files.write(damaged.toPath(), "%PDF-1.4 not a document".getBytes());
        try {
            imageInput.apply(damaged, newDocument(new ObjectId().toString()));
            fail("a damaged file was read");
        } catch (OcrException ex) {
            assertTrue(String.valueOf(ex.getCause()), ex.getCause() instanceof OcrException);
            // Here the chain goes one level deeper: the engine's OcrException must in turn wrap an
            // IOException.
            assertTrue(String.valueOf(ex.getCause().getCause()), ex.getCause().getCause() instanceof IOException);
        }
    }
}
