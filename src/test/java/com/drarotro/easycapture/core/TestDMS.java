package com.drarotro.easycapture.core;

import com.drarotro.easycapture.core.dao.bean.DMSConfigDAO;
import com.drarotro.easycapture.core.model.output.dms.DMSConfig;
import com.drarotro.easycapture.core.services.dms.DMSService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import play.Application;
import standin.dms.DMSStandIn;

/**
 * What the DMS tests share: the DMS stand-in on a free port with its users and workflow, the application with the DMS
 * among its outputs, and a DMS configuration pointing at the stand-in.
 */
public final class TestDMS {

    /** An administrator (also known by an API key), an accountant, and an invoice workflow: the accountant's check, then the administrator's approval, which asks for a comment. */
    private static final String SETUP = "{\"version\": \"6.12.0\", \"users\": ["
            + "{\"idUser\": \"1\", \"login\": \"admin\", \"password\": \"admin-secret\", \"fullName\": \"Administrateur GED\", \"email\": \"admin@ged.local\", \"apiKey\": \"key-1\"},"
            + "{\"idUser\": \"2\", \"login\": \"comptable\", \"password\": \"comptable-secret\", \"fullName\": \"Claire Comptable\", \"email\": \"comptable@ged.local\"}],"
            + "\"workflows\": [{\"idWorkflow\": \"1\", \"workflow\": \"Validation des factures\", \"workflowTasks\": ["
            + "{\"idWorkflowTask\": \"11\", \"taskName\": \"Validation comptable\", \"actor\": \"comptable\", \"msgOk\": \"Facture validée\", \"msgKo\": \"Facture refusée\"},"
            + "{\"idWorkflowTask\": \"12\", \"taskName\": \"Bon à payer\", \"actor\": \"admin\", \"comment\": true}]}]}";

    private TestDMS() {
    }

    public static DMSStandIn startStandIn() throws IOException {
        // Port 0 picks a free port. SETUP is read as UTF-8 because it holds accented names.
        return DMSStandIn.start("127.0.0.1", 0, new ByteArrayInputStream(SETUP.getBytes(StandardCharsets.UTF_8)));
    }

    /** The application as an installation filing into a DMS has it (tools.output holds DMS). */
    public static Application build() {
        // DMS is in tools.output only while this application builds. The finally block clears it
        // even if the build throws, so later applications are built without it.
        System.setProperty("tools.output", "FOLDER,DMS");
        try {
            Application app = TestApplication.build();
            // Asks for DMSService while tools.output still holds DMS, so the service is created
            // under that setting.
            app.injector().instanceOf(DMSService.class);
            return app;
        } finally {
            System.clearProperty("tools.output");
        }
    }

    /** The only DMS configuration: the stand-in, with the administrator's login, saved through the service. */
    public static DMSConfig connect(Application app, DMSStandIn dms) {
        // Clears the stored configurations first, so the one saved below is the only one.
        app.injector().instanceOf(DMSConfigDAO.class).clean();
        DMSConfig config = new DMSConfig(null, "127.0.0.1", "http://", String.valueOf(dms.port()), new ArrayList<>(), "admin", "admin-secret",
                false, true, false, null, false, null, null);
        app.injector().instanceOf(DMSService.class).saveDMSConfig(config, true);
        return config;
    }
}
