/*
 * Runs DbService's database export in a started application holding a buyer and two finished
 * documents, only one of them with a last-stage date before the export's cutoff. The export runs
 * in the background and reports its progress in a DbExportResult, which the tests poll until it
 * ends and then read step by step. One test expects a full dump, every step reported done and only
 * the old document removed. The other points the tools property at an empty folder, so the dump
 * fails, and expects an error and nothing removed.
 */
package com.drarotro.easycapture.core.services.db;

import com.drarotro.common.utils.MongoUtil;
import com.drarotro.easycapture.core.TestApplication;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentState;
import com.drarotro.easycapture.core.model.exceptions.OBAlreadyProcessingException;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.services.document.DocumentBeanService;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.GregorianCalendar;
import java.util.List;

import org.bson.RawBsonDocument;
import org.junit.After;
import org.junit.Test;

import play.Application;
import play.test.Helpers;

import static com.drarotro.easycapture.core.TestParties.newBuyer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class DbServiceTest {

    /**
     * System property that the failing test points at an empty folder before the application
     * starts; it is cleared after each test so that setting does not reach the next one.
     */
    private static final String BIN = "tools.data.mongodb.alternative.bin";

    private Application app;
    private DocumentBeanService documents;
    private DocumentBean old;
    private DocumentBean recent;

    /**
     * Not a Before method, so a test can set BIN before the application is built.
     */
    private void startApp() throws Exception {
        app = TestApplication.build();
        documents = app.injector().instanceOf(DocumentBeanService.class);
        Buyer buyer = newBuyer(app, false, "/in/export");
        old = new DocumentBean("old.pdf", null, DocumentState.WORKFLOW_DONE);
        old.setBuyer(buyer);
        // Only the old document gets a last-stage date, a year before the cutoff;
        // GregorianCalendar months count from 0.
        old.setLastStageDone(new GregorianCalendar(2020, 0, 10).getTime());
        documents.saveDocumentBean(old);
        recent = new DocumentBean("recent.pdf", null, DocumentState.WORKFLOW_DONE);
        recent.setBuyer(buyer);
        documents.saveDocumentBean(recent);
    }

    @After
    public void stopApp() {
        System.clearProperty(BIN);
        Helpers.stop(app);
    }

    /** an export that archives logs, and documents and bundles of the test's buyer older than 2021 */
    private DbExportResult export(File folder) {
        return new DbExportResult(folder.getAbsolutePath(), true, true, true, new GregorianCalendar(2021, 0, 1), new GregorianCalendar(2021, 0, 1),
                old.getBuyer().getId());
    }

    /**
     * Polls every 100 ms, at most 600 times or about a minute, until DONE or DONE_WITH_ERROR; on
     * timeout it just returns and the state assertions then fail.
     */
    private static void awaitEnd(DbExportResult result) throws InterruptedException {
        for (int i = 0; i < 600 && result.getCurrentState() != DbExportState.DONE && result.getCurrentState() != DbExportState.DONE_WITH_ERROR; i++) {
            Thread.sleep(100);
        }
    }

    /**
     * The first progression step reported for the state; get throws if that state never appears.
     */
    private static DbExportValue step(DbExportResult result, DbExportState state) {
        return result.getProgressionStep().stream().filter(step -> step.getKey() == state).findFirst().get().getValue();
    }

    /** the _id of each document of a dumped collection */
    private static List<String> ids(File bson) throws IOException {
        // A dump file is BSON documents back to back, each opening with its total length as a
        // little-endian int32, so the length read at each offset both bounds the document and
        // steps to the next one.
        ByteBuffer bytes = ByteBuffer.wrap(Files.readAllBytes(bson.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        List<String> ids = new ArrayList<>();
        for (int offset = 0; offset < bytes.limit(); offset += bytes.getInt(offset)) {
            ids.add(new RawBsonDocument(bytes.array(), offset, bytes.getInt(offset)).getObjectId("_id").getValue().toHexString());
        }
        return ids;
    }

    @Test
    public void theDatabaseIsDumpedThenWhatIsOlderThanTheDateAskedIsRemovedAndEachStepIsReportedDone() throws Exception {
        startApp();
        DbService service = app.injector().instanceOf(DbService.class);
        File folder = Files.createTempDirectory("export").toFile();
        DbExportResult result = export(folder);

        service.launchExportDB(result);
        try {
            // The first export is still running, so a second launch is refused with
            // OBAlreadyProcessingException.
            service.launchExportDB(export(folder));
            fail("a second export was started during the first");
        } catch (OBAlreadyProcessingException expected) {
            // refused
        }
        awaitEnd(result);

        assertEquals(DbExportState.DONE, result.getCurrentState());
        List<DbExportState> steps = new ArrayList<>();
        for (OBPairValue<DbExportState, DbExportValue> step : result.getProgressionStep()) {
            assertTrue(step.getKey() + " done", step.getValue().getDone());
            steps.add(step.getKey());
        }
        // Every state but DONE_WITH_ERROR appears, and the count shows that none appears twice.
        assertEquals(EnumSet.complementOf(EnumSet.of(DbExportState.DONE_WITH_ERROR)), EnumSet.copyOf(steps));
        assertEquals(DbExportState.values().length - 1, steps.size());
        // The dump lands in a folder named after the database, with .bson and .metadata.json files
        // named after collections.
        File dump = new File(folder, MongoUtil.getDatabaseName(null));
        // The dump holds both documents, the old one too, though it is removed from the database
        // afterwards.
        assertTrue(ids(new File(dump, "DocumentBean.bson")).containsAll(List.of(old.getId(), recent.getId())));
        assertTrue(ids(new File(dump, "BUYERS_COLLECTION.bson")).contains(old.getBuyer().getId()));
        String metadata = new String(Files.readAllBytes(new File(dump, "DocumentBean.metadata.json").toPath()), StandardCharsets.UTF_8);
        assertTrue(metadata, metadata.contains("\"collectionName\": \"DocumentBean\"") && metadata.contains("OnlyBeanState"));
        // Exactly one document is archived and removed: the old one, while the recent one stays.
        assertEquals(1, step(result, DbExportState.ARCHIVE_OLD_DOCUMENTS).getRemoveObject());
        assertNull(documents.getDocById(old.getId()));
        assertNotNull(documents.getDocById(recent.getId()));
    }

    @Test
    public void anExportWhoseDumpFailsEndsInErrorAndRemovesNothing() throws Exception {
        // An empty folder as the tools location keeps the dump step from running.
        System.setProperty(BIN, Files.createTempDirectory("noMongoTools").toString());
        startApp();
        DbExportResult result = export(Files.createTempDirectory("export").toFile());

        app.injector().instanceOf(DbService.class).launchExportDB(result);
        awaitEnd(result);

        assertEquals(DbExportState.DONE_WITH_ERROR, result.getCurrentState());
        assertFalse(step(result, DbExportState.DUMP).getDone());
        // The old document is still there, since nothing is removed after a failed dump.
        assertNotNull(documents.getDocById(old.getId()));
    }
}
