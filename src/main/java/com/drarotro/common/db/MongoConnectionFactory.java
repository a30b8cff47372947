/*
 * Builds one MongoClient from the configured protocol, host, port and request timeout, and keeps
 * host and port so mongodump targets the same server. It also formats dates for queries written as
 * text, dumps the database into a folder with mongodump and asks the server to repair it, both on
 * the database named by MongoUtil.
 */
package com.drarotro.common.db;

import com.drarotro.common.utils.IOBConfiguration;
import com.drarotro.common.utils.MongoUtil;
import com.drarotro.common.utils.OBConfigurationKey;
import com.mongodb.BasicDBObject;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientOptions;
import com.mongodb.MongoClientURI;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;

import play.Logger;

/**
 * Opens the connection to the MongoDB server named by the configuration (tools.data.mongodb.*).
 */
public class MongoConnectionFactory {
    private static final Logger.ALogger logger = Logger.of(MongoConnectionFactory.class);

    private final String host;
    private final int port;
    private final MongoClient client;

    public MongoConnectionFactory(IOBConfiguration configuration) {
        String protocol = configuration.getString(OBConfigurationKey.KEY_MONGODB_PROTOCOL, "mongodb://");
        host = configuration.getString(OBConfigurationKey.KEY_MONGODB_URL, "127.0.0.1");
        port = configuration.getInt(OBConfigurationKey.KEY_MONGODB_PORT, 27017);
        // This one timeout, in milliseconds, caps both opening a connection and choosing a server;
        // the default is 10000.
        int timeout = configuration.getInt(OBConfigurationKey.KEY_MONGODB_REQUEST_TIMEOUT, 10000);
        MongoClientOptions.Builder options = MongoClientOptions.builder()
                .connectTimeout(timeout)
                .serverSelectionTimeout(timeout);
        client = new MongoClient(new MongoClientURI(protocol + host + ":" + port, options));
        logger.info("MongoDB connection to " + host + ":" + port);
    }

    public MongoClient getClient() {
        return client;
    }

    /**
     * @return the date as a Mongo date to paste into a query, e.g. {$date:"2020-01-31T00:00:00.000Z"}
     */
    public static String formatDateToMongo(GregorianCalendar pDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // The formatter follows the calendar it is given, so the day written is the day in that
        // calendar's time zone, and the time of day is replaced by midnight UTC.
        format.setCalendar(pDate);
        return "{$date:\"" + format.format(pDate.getTime()) + "T00:00:00.000Z\"}";
    }

    /**
     * Dumps the application's database into the export folder with mongodump.
     */
    public void mongoDump(String exportFolder) throws IOException {
        CommandLine command = new CommandLine(MongoUtil.getMongoBinPath() + "mongodump");
        command.addArgument("--host").addArgument(host);
        command.addArgument("--port").addArgument(String.valueOf(port));
        command.addArgument("--db").addArgument(MongoUtil.getDatabaseName(null));
        // The output path is made absolute and passed without commons-exec quote handling; with
        // the default exit value, a nonzero exit of mongodump throws an ExecuteException.
        command.addArgument("--out").addArgument(new File(exportFolder).getAbsolutePath(), false);
        new DefaultExecutor().execute(command);
    }

    /**
     * Asks the server to repair the application's database.
     *
     * @return true if the server did it
     */
    public boolean mongoRepair() {
        return client.getDB(MongoUtil.getDatabaseName(null)).command(new BasicDBObject("repairDatabase", 1)).ok();
    }
}
