package com.drarotro.easycapture.core;

import de.bwaldvogel.mongo.MongoServer;
import play.Application;
import play.Mode;
import play.inject.guice.GuiceApplicationBuilder;
import standin.mongo.MongoStandIn;

/**
 * Builds the application as the program does (the module of application.conf), against the MongoDB stand-in
 * started once in this JVM on a free port.
 */
public final class TestApplication {

    private static MongoServer mongo;

    private TestApplication() {
    }

    /**
     * Synchronized so that the server starts only once per JVM. Port 0 takes a free port, and the
     * property is set before the first build so the application's configuration connects to that
     * port.
     */
    public static synchronized Application build() {
        if (mongo == null) {
            mongo = MongoStandIn.start("127.0.0.1", 0);
            System.setProperty("tools.data.mongodb.port", String.valueOf(MongoStandIn.port(mongo)));
        }
        return new GuiceApplicationBuilder().in(Mode.TEST).build();
    }
}
