/*
 * Starts a fresh application for each test through TestApplication and stops it afterwards. It
 * checks that the injector gives the same AppMongoDatabase with or without the "mongo.db"
 * qualifier, that a document saved there can be read back, and that the configuration holds the
 * branding key.
 */
package com.drarotro.easycapture.core;

import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.common.utils.IOBConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import play.Application;
import play.inject.BindingKey;
import play.test.Helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class CaptureModuleTest {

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
    public void moduleBindsTheDatabaseAndConfiguration() {
        AppMongoDatabase database = app.injector().instanceOf(new BindingKey<>(AppMongoDatabase.class).qualifiedWith("mongo.db").asScala());
        // assertSame shows that both lookups return one shared instance, not two connections.
        assertSame(database, app.injector().instanceOf(AppMongoDatabase.class));

        // The probe collection is emptied first, so findOne can only see the document saved just
        // below.
        database.get("moduleProbe").remove();
        database.get("moduleProbe").save(new Probe("reached"));
        assertEquals("reached", database.get("moduleProbe").findOne("{name: #}", "reached").as(Probe.class).name);

        IOBConfiguration configuration = app.injector().instanceOf(IOBConfiguration.class);
        assertEquals("DraroTro", configuration.getString("app.application.branding"));
    }

    /**
     * Probe has a public no-argument constructor and a public field so that as(Probe.class) can
     * build and fill it from the stored document.
     */
    public static class Probe {
        public String name;

        public Probe() {
        }

        Probe(String name) {
            this.name = name;
        }
    }
}
