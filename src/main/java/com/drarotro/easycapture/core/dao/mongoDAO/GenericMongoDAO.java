/*
 * Base for the MongoDB DAOs: each subclass names its collection and entity class, and the stored
 * class then drives Jongo mapping in the shared fetch methods. Subclasses reach the collection
 * through getCollection for their own queries and can add named indexes from their constructors.
 */
package com.drarotro.easycapture.core.dao.mongoDAO;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;
import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.easycapture.core.dao.bean.DaoDatabaseException;

import java.io.IOException;
import java.net.UnknownHostException;

import org.bson.types.ObjectId;
import org.jongo.MongoCollection;

import play.Logger;

public abstract class GenericMongoDAO<T> implements IGenericMongoDAO<T> {
    private static final  Logger.ALogger logger = Logger.of(GenericMongoDAO.class);

    /**
     * Filter value meaning no filter; the log DAO skips any criterion equal to it.
     */
    public static final String DEFAULT_PARAMETER = "_";

    /**
     * Target class for mapping documents in getOne, getAll, getByID and getObjectFromDBObject.
     */
    private Class<T> tClass;
    private MongoCollection mongoCollection;

    protected GenericMongoDAO(Class<T> tClass, AppMongoDatabase database, String collectionName) throws UnknownHostException {
        this.tClass = tClass;
        this.mongoCollection = database.get(collectionName);
    }

    protected MongoCollection getCollection(){
        return mongoCollection;
    }

    /**
     * way is the direction of the key, 1 for ascending and -1 for descending, and the index gets
     * the given name.
     */
    protected void createCollectionIndex(String field, int way, String indexName) {
        BasicDBObject keyIndex = new BasicDBObject(field, way);
        BasicDBObject optionIndex = new BasicDBObject("name", indexName);
        getCollection().getDBCollection().createIndex(keyIndex, optionIndex);
    }

    @Override
    public void save(T object) throws DaoDatabaseException {
        // A null object is ignored rather than saved.
        if(object != null)
            getCollection().save(object);
    }

    @Override
    public T getOne() throws DaoDatabaseException {
        // Returns the first document in the server's natural order, or null when the collection is
        // empty; TypeIndexModelDAOMongoImpl relies on that null to detect an empty collection.
        return getCollection().findOne().as(tClass);
    }

    @Override
    public Iterable<T> getAll() throws DaoDatabaseException {
        return getCollection().find().as(tClass);
    }

    protected T getObjectFromDBObject(DBObject bdOjct) {
        // Goes through the document's JSON text so that Jackson can map it; unknown properties are
        // ignored, and a mapping failure is logged and gives null.
        String json = bdOjct.toString();
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        try {
            return mapper.readValue(json, tClass);
        } catch (IOException e) {
            GenericMongoDAO.logger.error("Unable to deserialize object from mongoDBObject " + tClass.getName(), e);
            return null;
        }
    }


    @Override
    public T getByID(String pID) throws DaoDatabaseException {
        try {
            // A null or empty id, an id that is not a valid ObjectId hex string, and any failure
            // in the lookup all produce null.
            if (pID == null || pID.isEmpty())
                return null;

            return getCollection().findOne(new ObjectId(pID)).as(tClass);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean delete(String pID) throws DaoDatabaseException {
        // Unlike getByID, an id that is not valid ObjectId hex makes the ObjectId constructor
        // throw out of this method; true means at least one document was removed.
        return getCollection().remove(new ObjectId(pID)).getN() > 0;
    }

    @Override
    public long count() {
        return getCollection().count();
    }
}
