/*
 * Stores Right records in the Rights collection through Jongo, in the same shape as the group
 * store: the collection is fetched once in the constructor, save skips null, and getRights maps
 * every document to Right.
 */
package com.drarotro.easycapture.core.dao.user.mongoImpl;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.easycapture.core.dao.bean.DaoDatabaseException;
import com.drarotro.easycapture.core.dao.user.RightDAO;
import com.drarotro.easycapture.core.model.users.Rights.Right;

import java.net.UnknownHostException;

import org.jongo.MongoCollection;

public class RightDAOmongoImpl implements RightDAO {
    public static final String COLLECTION_NAME = "Rights";

    private final MongoCollection mongoCollection;

    @Inject
    public RightDAOmongoImpl(@Named("mongo.db") AppMongoDatabase database) throws UnknownHostException {
        this.mongoCollection = database.get(COLLECTION_NAME);
    }

    public MongoCollection getCollection() {
        return mongoCollection;
    }

    @Override
    public void save(Right pUser) throws DaoDatabaseException {
        if (pUser != null) {
            getCollection().save(pUser);
        }
    }

    @Override
    public Iterable<Right> getRights() throws DaoDatabaseException {
        // The returned Iterable is backed by a Jongo cursor, so documents are read as it is
        // iterated, not all at once.
        return getCollection().find().as(Right.class);
    }
}
