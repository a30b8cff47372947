/*
 * Checks AppInformationService against APP_INFORMATION_COLLECTION, which is dropped first so the
 * run starts with no record. The first getAppInformation is expected to create one record with no
 * default document type. setInitialDefaultDocType takes effect only on its first call,
 * changeDefaultDocType overwrites the value, and the collection still holds one record at the end.
 */
package com.drarotro.easycapture.core.services.General;

import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.easycapture.core.TestApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import play.Application;
import play.test.Helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class AppInformationServiceTest {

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
    public void aDefaultInformationIsCreatedThenItsDefaultDocumentTypeIsSetOnceAndChanged() {
        AppMongoDatabase database = app.injector().instanceOf(AppMongoDatabase.class);
        database.get("APP_INFORMATION_COLLECTION").drop();
        AppInformationService service = app.injector().instanceOf(AppInformationService.class);

        assertNull(service.getAppInformation().getDefaultDocumentType());
        assertEquals(1, database.get("APP_INFORMATION_COLLECTION").count());

        service.setInitialDefaultDocType("invoiceType");
        // This second call must be ignored because an initial type is already set.
        service.setInitialDefaultDocType("otherType");
        assertEquals("the initial type is set only once", "invoiceType", service.getAppInformation().getDefaultDocumentType());

        service.changeDefaultDocType("salesInvoiceType");
        assertEquals("salesInvoiceType", service.getAppInformation().getDefaultDocumentType());
        assertEquals(1, database.get("APP_INFORMATION_COLLECTION").count());

        // The application mode is read through AppService, not from the record changed above.
        assertEquals("VIDEOCODAGE", app.injector().instanceOf(AppService.class).getApplicationMode());
    }
}
