/*
 * Checks that ConnectorService stores connectors of different classes in one collection and hands
 * each back as its own class. The collection is dropped first so the count of two is exact, and
 * the folder connector is saved twice so the second save must update it.
 */
package com.drarotro.easycapture.core.services.connectors;

import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.easycapture.core.TestApplication;
import com.drarotro.easycapture.core.model.connectors.AConnector;
import com.drarotro.easycapture.core.model.connectors.output.WindowsFolder;
import com.drarotro.easycapture.core.model.output.script.ScriptConnector;
import com.drarotro.easycapture.core.model.users.CaptureUser;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import play.Application;
import play.test.Helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class ConnectorServiceTest {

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
    public void connectorsAreSavedUpdatedAndReadBackAsTheirOwnClass() {
        // Dropping the collection removes whatever was stored before, so getAllConnectors returns
        // only the two saved here.
        app.injector().instanceOf(AppMongoDatabase.class).get("CONNECTOR_COLLECTION").drop();
        ConnectorService service = app.injector().instanceOf(ConnectorService.class);
        CaptureUser user = new CaptureUser("admin", "secret");

        WindowsFolder folder = new WindowsFolder(null, true, true, 5, WindowsFolder.GATHER_OPTION.BUYER);
        service.saveConnector(folder, user);
        service.saveConnector(new ScriptConnector(null, false, "print(document.name)", 3000L), user);
        assertNotNull("the save gives the connector its id", folder.getId());
        folder.setNbScheduledDocuments(7);
        // Saving again with the id set by the first save updates the connector, so the count stays
        // at two and the count of 7 is read back.
        service.saveConnector(folder, user);

        List<AConnector> connectors = new ArrayList<>();
        service.getAllConnectors().forEach(connectors::add);
        assertEquals(2, connectors.size());

        // Each connector is asked for by class and used as that class, down to fields only it has,
        // such as the gather option and the script timeout.
        WindowsFolder readFolder = service.getSpecificConnector(WindowsFolder.class);
        assertEquals(folder.getId(), readFolder.getId());
        assertEquals(7, readFolder.getNbScheduledDocuments());
        assertEquals(WindowsFolder.GATHER_OPTION.BUYER, readFolder.getGatherOption());
        ScriptConnector readScript = service.getSpecificConnector(ScriptConnector.class);
        assertEquals("print(document.name)", readScript.getScript());
        assertEquals(3000L, readScript.getTimeout());
    }
}
