/*
 * Gives access to one MongoDB database: collections through a Jongo instance on the driver's DB
 * handle, and GridFS buckets built on demand and kept by name.
 */
package com.drarotro.common.db;

import com.mongodb.DB;
import com.mongodb.gridfs.GridFS;

import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jongo.Jongo;
import org.jongo.MongoCollection;

/**
 * The application's database: its collections through Jongo and its GridFS buckets.
 */
public class AppMongoDatabase {

    private final DB db;
    private final Jongo jongo;
    private final Map<String, GridFS> gridFsByBucket = new ConcurrentHashMap<>();

    public AppMongoDatabase(MongoConnectionFactory factory, String dbName) throws UnknownHostException {
        this.db = factory.getClient().getDB(dbName);
        this.jongo = new Jongo(db);
    }

    public MongoCollection get(String collection) {
        return jongo.getCollection(collection);
    }

    public GridFS getGridFs(String bucket) {
        // Each bucket name builds its GridFS once, and later calls from any thread get that same
        // object.
        return gridFsByBucket.computeIfAbsent(bucket, b -> new GridFS(db, b));
    }
}
