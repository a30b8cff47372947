/*
 * Checks LogService end to end: logs are added through the actor and directly, counted and
 * filtered, paged, then verified as a checksum tree, both whole and node by node. A message is
 * then changed straight in the database, which must break the tree and only the altered node.
 * Finally all logs are cleaned. The node size property is set before the application is built and
 * cleared after it stops.
 */
package com.drarotro.easycapture.core.services.logs;

import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.easycapture.core.TestApplication;
import com.drarotro.easycapture.core.model.logs.Log;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import play.Application;
import play.test.Helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LogServiceTest {

    private Application app;
    private LogService logService;

    @Before
    public void startApp() {
        // small nodes, so that five logs make a tree of several levels
        System.setProperty("app.logger.tree.nbMaxChildren", "2");
        app = TestApplication.build();
        logService = app.injector().instanceOf(LogService.class);
        // Starts from an empty log store, so the counts below cover only this test's five logs.
        logService.cleanLogs();
    }

    @After
    public void stopApp() {
        // Cleared so applications built later read the default node size again.
        System.clearProperty("app.logger.tree.nbMaxChildren");
        Helpers.stop(app);
    }

    @Test
    public void logsAreChainedInAChecksumTreeThatShowsAnAlteration() throws InterruptedException {
        logService.sendAddLog(new Log("through the actor", Log.ACTION.ADD, Log.TOPIC.TEMPLATES, "template1", "alice"));
        // sendAddLog returns before the log is stored, so this polls up to 50 times at 100 ms,
        // about 5 seconds, until the first log appears.
        for (int i = 0; i < 50 && logService.getNbLogs(null, null, null, null, null, null) == 0; i++) {
            Thread.sleep(100);
        }
        for (int i = 1; i <= 4; i++) {
            assertTrue(logService.addLog(new Log("document " + i, Log.ACTION.INTERPRET, Log.TOPIC.DOCUMENTS, "doc" + i, "bob")));
        }

        // "_" in every filter is expected to count all five logs, as null does.
        assertEquals(5, logService.getNbLogs("_", "_", "_", "_", "_", "_"));
        assertEquals(4, logService.getNbLogs(null, "DOCUMENTS", null, "bob", null, null));
        List<Log> alices = new ArrayList<>();
        logService.getLogs(null, "TEMPLATES", "ADD", "alice", null, null, 10, 0).forEach(alices::add);
        assertEquals(1, alices.size());
        assertEquals("through the actor", alices.get(0).getMessage());
        List<Log> page = new ArrayList<>();
        // Pages of 3, page index 1. The four document logs come newest first, so page 0 holds
        // documents 4, 3 and 2, and page 1 holds only document 1.
        logService.getLogs(null, "DOCUMENTS", null, null, null, null, 3, 1).forEach(page::add);
        assertEquals("the second page of 3 holds the oldest document log", 1, page.size());
        assertEquals("document 1", page.get(0).getMessage());

        assertTrue(logService.checkTreeLogIntegrity());
        List<Log> all = new ArrayList<>();
        logService.getLogs(null, null, null, null, null, null, 10, 0).forEach(all::add);
        for (Log log : all) {
            assertTrue(log.getMessage(), logService.checkLogNodeIntegrity(log.getId()));
        }

        AppMongoDatabase database = app.injector().instanceOf(AppMongoDatabase.class);
        // Changes a stored message through the database directly, bypassing the service, so its
        // checksums are not updated.
        database.get("LOGS_COLLECTION").update("{message: 'document 3'}").with("{$set: {message: 'forged'}}");
        assertFalse(logService.checkTreeLogIntegrity());
        for (Log log : all) {
            // The logs were read before the change, so their messages are the originals. Every
            // node must still verify except the one for "document 3".
            assertEquals(log.getMessage(), !"document 3".equals(log.getMessage()), logService.checkLogNodeIntegrity(log.getId()));
        }

        // cleanLogs returns the number removed, here 5, and an empty tree counts as intact.
        assertEquals(5, logService.cleanLogs());
        assertEquals(0, logService.getNbLogs(null, null, null, null, null, null));
        assertTrue(logService.checkTreeLogIntegrity());
    }
}
