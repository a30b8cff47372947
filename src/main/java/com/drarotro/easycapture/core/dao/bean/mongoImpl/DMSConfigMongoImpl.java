/*
 * Keeps the DMS configuration in one Mongo collection through Jongo and treats its first document
 * as the configuration. The collection handle is fetched once in the constructor and reused by
 * every method.
 */
package com.drarotro.easycapture.core.dao.bean.mongoImpl;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.easycapture.core.dao.bean.DMSConfigDAO;
import com.drarotro.easycapture.core.model.output.dms.DMSConfig;

import java.net.UnknownHostException;

import org.jongo.MongoCollection;

public class DMSConfigMongoImpl implements DMSConfigDAO {
    private static final String COLLECTION_NAME = "DMSConfig";

    private final MongoCollection mongoCollection;

    @Inject
    public DMSConfigMongoImpl(@Named("mongo.db") final AppMongoDatabase pMongoDatabase) throws UnknownHostException{
        mongoCollection = pMongoDatabase.get(COLLECTION_NAME);
    }

    private MongoCollection getCollection(){
        return mongoCollection;
    }

    @Override
    public DMSConfig getDMSConfig() {
        // With no query, the first document found is returned, or null when the collection is
        // empty.
        return getCollection().findOne().as(DMSConfig.class);
    }

    @Override
    public boolean save(final DMSConfig pDmsConfig) {
        return getCollection().save(pDmsConfig).getN() > 0;
    }

    @Override
    public boolean clean() {
        return getCollection().remove().getN() > 0;
    }

    @Override
    public void cleanDocType(String idDocType) {
        // Both updates use an empty filter with multi, so every stored config loses the array
        // entries whose docType equals the removed id, first in dmsType and then in
        // captureToDMSes.
        getCollection().update("{}").multi().with("{ $pull: { \"dmsType\": { docType: # }}}", idDocType);
        getCollection().update("{}").multi().with("{ $pull: { \"captureToDMSes\": { docType: # }}}", idDocType);
    }
}
