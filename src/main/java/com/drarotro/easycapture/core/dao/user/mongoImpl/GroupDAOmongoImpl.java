/*
 * Stores Group records in the Groups collection through Jongo, taking the collection handle once
 * from the injected named database at construction. Saving hands the object to Jongo, which
 * inserts or updates it by its id. Removal converts the id string to an ObjectId, and listing maps
 * every document to Group as it is read.
 */
package com.drarotro.easycapture.core.dao.user.mongoImpl;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.easycapture.core.dao.bean.DaoDatabaseException;
import com.drarotro.easycapture.core.dao.user.GroupDAO;
import com.drarotro.easycapture.core.model.users.Group;

import java.net.UnknownHostException;

import org.bson.types.ObjectId;
import org.jongo.MongoCollection;

public class GroupDAOmongoImpl implements GroupDAO {
    private static final String COLLECTION_NAME = "Groups";

    private final MongoCollection mongoCollection;

    @Inject
    public GroupDAOmongoImpl(@Named("mongo.db") AppMongoDatabase database) throws UnknownHostException {
        this.mongoCollection = database.get(COLLECTION_NAME);
    }

    public MongoCollection getCollection() {
        return mongoCollection;
    }

    @Override
    public void save(Group pGroup) throws DaoDatabaseException {
        if (pGroup != null) {
            getCollection().save(pGroup);
        }
    }

    @Override
    public void remove(String idGroup) throws DaoDatabaseException {
        // A null id is rejected with a checked DAO error, while save just skips a null group; an
        // id that is not valid ObjectId hex makes the ObjectId constructor throw instead.
        if (idGroup == null) {
            throw new DaoDatabaseException("Can't suppr a null id");
        }
        getCollection().remove(new ObjectId(idGroup));
    }
    
    
    @Override
    public Iterable<Group> getGroups() throws DaoDatabaseException {
        return getCollection().find().as(Group.class);
    }
}
