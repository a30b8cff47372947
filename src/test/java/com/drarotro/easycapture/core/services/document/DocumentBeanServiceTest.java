/*
 * Tests DocumentBeanService inside a Play test application. It covers storing a captured document
 * with its PDF, page images and OCR pages, and removing it with or without those companions. It
 * also covers duplicate and completeness checks on invoice indexes, and cleanup of documents in
 * error or whose buyer is not kept. A single template, built before all tests, sets the invoice
 * indexes and makes the invoice number together with the buyer the duplicate key. Helpers create
 * stored invoices whose only filled index is the invoice number, attach companion files through
 * GeneralWorkflowFacade, and count page images directly in the Mongo collection.
 */
package com.drarotro.easycapture.core.services.document;

import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.common.utils.ExtractorsProvider;
import com.drarotro.easycapture.core.TestApplication;
import com.drarotro.easycapture.core.business.document.builder.SimpleDocIndexExtractor;
import com.drarotro.easycapture.core.business.flatDetections.IndexInfoSource;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;
import com.drarotro.easycapture.core.dao.bean.DocumentDetectionDao;
import com.drarotro.easycapture.core.facade.bean.GeneralWorkflowFacade;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentState;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutput;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutputFolder;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RDocument;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RPage;
import com.drarotro.easycapture.core.modelTools.rdocument.DrawnInvoice;
import com.drarotro.easycapture.core.modelTools.rdocument.io.ImageInput;
import com.drarotro.easycapture.core.template.CustomType;
import com.drarotro.easycapture.core.template.Template;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.bson.types.ObjectId;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import play.Application;
import play.test.Helpers;

import static com.drarotro.easycapture.core.TestParties.invoiceType;
import static com.drarotro.easycapture.core.TestParties.newBuyer;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DocumentBeanServiceTest {

    private static Application app;
    private static DocumentBeanService service;
    private static GeneralWorkflowFacade facade;
    private static DocumentDetectionDao detectionDao;
    private static AppMongoDatabase database;
    private static Template template;

    @BeforeClass
    public static void startApp() {
        app = TestApplication.build();
        service = app.injector().instanceOf(DocumentBeanService.class);
        facade = app.injector().instanceOf(GeneralWorkflowFacade.class);
        detectionDao = app.injector().instanceOf(DocumentDetectionDao.class);
        database = app.injector().instanceOf(AppMongoDatabase.class);
        // the default invoice indexes, duplicates controlled on the invoice number and the buyer
        template = new Template(app.injector().instanceOf(ExtractorsProvider.class).provideDocIndexExtractorInvoiceIndexes(),
                Arrays.asList("INVOICE_NUMBER_INDEX", "BUYER_INDEX"), invoiceType(app).getId(), "Facture", CustomType.THIRDPART, false, false,
                new ObjectId().toString(), false, 10);
    }

    @AfterClass
    public static void stopApp() {
        Helpers.stop(app);
    }

    private static DocumentIndexInfo index(String id, String text) {
        // Builds the index from the template's extractor and marks it as read from the document. A
        // source other than DOCUMENT makes a document incomplete, as a later test shows.
        DocumentIndexInfo info = template.getExtractorByIdByClass(id, SimpleDocIndexExtractor.class).buildIndexInfo();
        info.getValue().setText(text);
        info.setSource(IndexInfoSource.DOCUMENT);
        return info;
    }

    /** A stored document of the buyer, with the template's indexes (the invoice number given, the others empty). */
    private static DocumentBean invoice(Buyer buyer, String number) {
        DocumentBean bean = new DocumentBean(number + ".pdf", null, DocumentState.WORKFLOW_DONE);
        bean.setBuyer(buyer);
        // Passed as a mutable list to buildFlatDocumentDetection, which lays out the rest of the
        // template's indexes.
        List<IndexInfo> found = new ArrayList<>(Collections.singletonList(index("INVOICE_NUMBER_INDEX", number)));
        bean.setFlatDocumentIndexes(app.injector().instanceOf(FlatDocumentIndexService.class).buildFlatDocumentDetection(found, null, template));
        service.saveDocumentBean(bean);
        return bean;
    }

    private static long images(String fileId) {
        // Page images are stored under the file id followed by an underscore. The anchored prefix
        // pattern therefore counts every image of one file and no image of another file.
        return database.get("DocumentImage.files").count("{_idFile: {$regex: #}}", "^" + fileId + "_");
    }

    private static File png() throws Exception {
        // A blank 120×160 RGB image written to a temporary file that is deleted when the JVM
        // exits.
        File png = File.createTempFile("page", ".png");
        png.deleteOnExit();
        ImageIO.write(new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB), "png", png);
        return png;
    }

    /** A stored document whose PDF, page image and OCR page are stored too. */
    private static DocumentBean withCompanions(DocumentBean bean) throws Exception {
        // Stores the drawn PDF and links it to the bean through its file id.
        facade.setFileInformation(bean, facade.saveFile(DrawnInvoice.pdf()));
        facade.saveImg(png(), bean.getFileId(), 0);
        // Bound to the detection DAO before the page is added. The removal tests later expect page
        // 1 of this document to be gone.
        RDocument document = new RDocument(new Rectangle(), bean.getId(), 0);
        document.setDocumentDetectionDao(detectionDao);
        document.addNewRPage(new RPage(1, new Rectangle(0, 0, 10, 10), new ArrayList<>(), null, 0));
        return bean;
    }

    @Test
    public void aCapturedDocumentIsStoredWithItsPdfPagesAndImagesThenRemovedWithThem() throws Exception {
        File pdf = DrawnInvoice.pdf();
        DocumentBean bean = new DocumentBean(pdf.getName(), null, DocumentState.TODO);
        // The returned file id is shared by the bean and by the page images saved below.
        String fileId = facade.saveFile(pdf);
        facade.setFileInformation(bean, fileId);
        RDocument document = new RDocument(new Rectangle(), bean.getId(), 0);
        document.setDocumentDetectionDao(detectionDao);
        // Records on the bean the OCR result of running the image input over the PDF.
        facade.ocrDone(bean, app.injector().instanceOf(ImageInput.class).apply(pdf, document));

        DocumentBean stored = service.getDocById(bean.getId());
        // After OCR, the state is HOCR_DONE and the drawn invoice counts two pages.
        assertEquals(DocumentState.HOCR_DONE, stored.getState());
        assertEquals(2, stored.getNbPage());
        assertEquals(fileId, stored.getFileId());
        DrawnInvoice.assertWords(1, stored.getRdocument().getPage(2).getWords());
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), Files.readAllBytes(service.getFileById(fileId).toPath()));
        facade.saveImg(png(), fileId, 0);
        facade.saveImg(png(), fileId, 1);
        assertEquals(2, images(fileId));

        // Removes the bean, the PDF, every image with the file id prefix and the OCR pages.
        service.removeDocBeanAndAllCompanionFiles(bean.getId());
        assertNull(service.getDocById(bean.getId()));
        assertNull(service.getFileById(fileId));
        assertEquals(0, images(fileId));
        assertNull(detectionDao.getPageById(bean.getId(), 1));
    }

    @Test
    public void aDocumentNotYetSentIsRemovedButKeepsItsFiles() throws Exception {
        DocumentBean bean = new DocumentBean("waiting.pdf", null, DocumentState.WORKFLOW_DONE);
        // An output still WAITING marks the document as not yet sent.
        bean.getDocumentOutputs().setOutput(new DocumentOutputFolder(DocumentOutput.STATE.WAITING));
        withCompanions(bean);

        // Only the bean is removed. The PDF and its one image remain.
        service.removeDocBeanAndAllCompanionFiles(bean.getId());
        assertNull(service.getDocById(bean.getId()));
        assertNotNull(service.getFileById(bean.getFileId()));
        assertEquals(1, images(bean.getFileId()));
    }

    @Test
    public void theOtherDocumentWithTheSameInvoiceNumberAndBuyerIsADuplicateAndAFilledDocumentIsComplete() throws Exception {
        // Each buyer gets its own distinct path.
        Buyer buyer = newBuyer(app, false, "/in/duplicates");
        DocumentBean first = invoice(buyer, "FA-2024-0153");
        // Same invoice number but another buyer. This is not a duplicate, because the buyer is
        // part of the key.
        invoice(newBuyer(app, false, "/in/duplicates2"), "FA-2024-0153");
        // Same buyer but another invoice number. This is not a duplicate either.
        invoice(buyer, "FA-2024-0154");
        DocumentBean second = invoice(buyer, "FA-2024-0153");

        // Only the first document matches on both keys, so the duplicate id list holds just that
        // document.
        service.checkDuplicate(second, template);
        assertTrue(second.isDuplicated());
        assertEquals(Collections.singletonList(first.getId()), second.getDuplicatedId());
        List<String> similar = new ArrayList<>();
        // Searching on the invoice number alone for this buyer returns both documents with that
        // number, including the checked one, in the order they were created.
        facade.getSimilarDocument(template, second.getFlatDocumentIndexes(), Collections.singletonList(template.getExtractorByID("INVOICE_NUMBER_INDEX")),
                null, buyer).forEach(bean -> similar.add(bean.getId()));
        assertEquals(Arrays.asList(first.getId(), second.getId()), similar);

        // Without a third part the document is incomplete. With one, it is still incomplete while
        // its mandatory indexes are empty.
        second.setThirdPart(new ThirdPart("0123456789abcdef01234567", "Martin SA", null, null, new ArrayList<>(), null, null, null, null, false));
        assertFalse("empty mandatory indexes", service.checkIsComplete(second, template));
        // Fills the remaining indexes with consistent values: 100.00 excluding VAT at 20.00 gives
        // 20.00 of VAT and 120.00 in total.
        fill(second, Map.of("AMOUNT_EX_VAT_INDEX", "100.00", "VAT_RATE_INDEX", "20.00", "VAT_AMOUNT_INDEX", "20.00", "AMOUNT_INCLUDING_VAT_INDEX", "120.00",
                "DATE_INDEX", "12/03/2024", "DUE_DATE_INDEX", "11/04/2024", "DEVISE_INDEX", "EUR", "TYPEDOC_INDEX", "FACTURE"));
        assertTrue(service.checkIsComplete(second, template));
    }

    private static void fill(DocumentBean bean, Map<String, String> values) {
        // Overwrites the text of indexes that already exist on the bean, found by id, and marks
        // each one as read from the document.
        values.forEach((id, text) -> {
            DocumentIndexInfo info = bean.getFlatDocumentIndexes().getIndexInfoByID(id);
            info.getValue().setText(text);
            info.setSource(IndexInfoSource.DOCUMENT);
        });
    }

    @Test
    public void aDocumentIsIncompleteWithoutThirdPartOrWithADeducedValueAndRemovingItsOriginalEndsADuplicate() throws Exception {
        Buyer buyer = newBuyer(app, false, "/in/incomplete");
        DocumentBean first = invoice(buyer, "FA-2024-0200");
        DocumentBean second = invoice(buyer, "FA-2024-0200");
        // Every index gets the value 1 from the document, so the only thing missing is the third
        // part.
        second.getFlatDocumentIndexes().getIndexInfosFilter().forEach(info -> {
            info.getValue().setText("1");
            info.setSource(IndexInfoSource.DOCUMENT);
        });
        assertFalse("no third part", service.checkIsComplete(second, template));
        second.setThirdPart(new ThirdPart("0123456789abcdef01234567", "Martin SA", null, null, new ArrayList<>(), null, null, null, null, false));
        assertTrue(service.checkIsComplete(second, template));
        // A single DEDUCED source is enough to make the document incomplete again.
        second.getFlatDocumentIndexes().getIndexInfoByID("DATE_INDEX").setSource(IndexInfoSource.DEDUCED);
        assertFalse("a deduced value", service.checkIsComplete(second, template));

        // Marks the second document as a duplicate of the first, then saves it so that the removal
        // below can update it.
        service.checkDuplicate(second, template);
        service.saveDocumentBean(second);
        // Removing the original clears the duplicate flag and the duplicate id list on the
        // remaining document.
        service.removeDocBeanAndAllCompanionFiles(first.getId());
        DocumentBean alone = service.getDocById(second.getId());
        assertFalse(alone.isDuplicated());
        assertTrue(alone.getDuplicatedId().isEmpty());
    }

    @Test
    public void documentsInErrorAreListedOldOnesOfABuyerAndThoseOfNoKnownBuyerRemovedWithTheirFiles() throws Exception {
        Buyer kept = newBuyer(app, false, "/in/kept");
        Buyer gone = newBuyer(app, false, "/in/gone");
        DocumentBean old = invoice(kept, "OLD-1");
        // Both OCR_ERROR and PROCESS_ERROR count as error states.
        old.setState(DocumentState.OCR_ERROR);
        // The last stage was done long before the cutoff day used below.
        old.setLastStageDone(new GregorianCalendar(2020, 0, 10, 18, 0).getTime());
        service.saveDocumentBean(withCompanions(old));
        DocumentBean oldOfAnother = invoice(gone, "OLD-2");
        // Same last-stage time but another buyer, so removal by buyer leaves this document in
        // place.
        oldOfAnother.setLastStageDone(old.getLastStageDone());
        service.saveDocumentBean(oldOfAnother);
        // Keeps the state set by invoice(), which is not an error state, and belongs to the buyer
        // that removeOrphan will not keep.
        DocumentBean orphan = withCompanions(invoice(gone, "ORPHAN-1"));
        DocumentBean recent = invoice(kept, "RECENT-1");
        recent.setState(DocumentState.PROCESS_ERROR);
        service.saveDocumentBean(recent);

        List<String> inError = new ArrayList<>();
        service.getDocumentInError().forEach(bean -> inError.add(bean.getId()));
        assertTrue(inError.containsAll(Arrays.asList(old.getId(), recent.getId())));
        // The orphan is not listed, because its state is not an error state.
        assertFalse(inError.contains(orphan.getId()));

        // The cutoff is the end of the given day, and only documents of the given buyer are
        // removed. That gives one removal, together with its PDF, images and OCR page.
        assertEquals("older than the end of the day asked, of the buyer asked", 1,
                service.removeOlderDocument(new GregorianCalendar(2020, 0, 10), kept.getId()));
        assertNull(service.getDocById(old.getId()));
        assertNull(service.getFileById(old.getFileId()));
        assertEquals(0, images(old.getFileId()));
        assertNull(detectionDao.getPageById(old.getId(), 1));
        assertNotNull(service.getDocById(oldOfAnother.getId()));

        // Every document whose buyer is not in the list is removed, whatever its state or age,
        // together with its companion files.
        service.removeOrphan(Collections.singletonList(kept.getId()));
        assertNull(service.getDocById(orphan.getId()));
        assertNull(service.getDocById(oldOfAnother.getId()));
        assertNull(service.getFileById(orphan.getFileId()));
        assertEquals(0, images(orphan.getFileId()));
        assertNull(detectionDao.getPageById(orphan.getId(), 1));
        // The recent error document of the kept buyer remains.
        assertNotNull(service.getDocById(recent.getId()));
    }
}
