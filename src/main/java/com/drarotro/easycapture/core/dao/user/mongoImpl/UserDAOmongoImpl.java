/*
 * Implements user lookups against the Users collection through Jongo, binding each # placeholder
 * in a query string to the matching argument. Documents are told apart by a type field: the DMS
 * queries filter on type DMSUser, while the other lookups map whatever matches to OBUser.
 */
package com.drarotro.easycapture.core.dao.user.mongoImpl;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.easycapture.core.dao.bean.DaoDatabaseException;
import com.drarotro.easycapture.core.dao.user.UserDAO;
import com.drarotro.easycapture.core.model.users.DMSUser;
import com.drarotro.easycapture.core.model.users.OBUser;

import java.net.UnknownHostException;

import org.bson.types.ObjectId;
import org.jongo.MongoCollection;

public class UserDAOmongoImpl implements UserDAO {
    public static final String COLLECTION_NAME = "Users";
    private final MongoCollection mongoCollection;

    @Inject
    public UserDAOmongoImpl(@Named("mongo.db") AppMongoDatabase database) throws UnknownHostException {
        this.mongoCollection = database.get(COLLECTION_NAME);
    }

    public MongoCollection getCollection() {
        return mongoCollection;
    }

    @Override
    public void save(OBUser pUser) throws DaoDatabaseException {
        if (pUser != null) {
            getCollection().save(pUser);
        }
    }

    @Override
    public Iterable<OBUser> getUsers() throws DaoDatabaseException {
        return getCollection().find().as(OBUser.class);
    }

    @Override
    public Iterable<OBUser> getUsersInGroup(String idGroup) throws DaoDatabaseException {
        // $oid turns the group id string into an ObjectId, so this matches users whose groups
        // array holds an element with that _id.
        return getCollection().find("{ groups : {$elemMatch : {_id : {$oid : #}}}}", idGroup).as(OBUser.class);
    }

    @Override
    public OBUser getUsersFromLogin(String login) throws DaoDatabaseException {
        // findOne returns null when no user has that login.
        return getCollection().findOne("{login : #}", login).as(OBUser.class);
    }
    
    @Override
    public OBUser getUserByID(String pID) throws DaoDatabaseException {
        // An id that is not a valid ObjectId hex string makes the ObjectId constructor throw
        // before any query runs.
        return getCollection().findOne(new ObjectId(pID)).as(OBUser.class);
    }

    @Override
    public boolean deleteUser(String pID) throws DaoDatabaseException {
        // True when the removal reports at least one deleted document, false when no document had
        // that id.
        return getCollection().remove(new ObjectId(pID)).getN() > 0;
    }

    @Override
    public Iterable<DMSUser> getDMSUserWithoutIdUserOrFullName() {
        return getCollection().find("{type : \"DMSUser\", $or:[ {idDMSUser: { $exists: false}},{fullName: { $exists: false}}]}").as(DMSUser.class);
    }
    
    @Override
    public DMSUser getUsersFromIDDMS(String pIDDMS) {
        // A null or empty id returns null without querying.
        if((pIDDMS != null) && (!pIDDMS.isEmpty())) {
            return getCollection().findOne("{type : \"DMSUser\", idDMSUser: { $exists: true}, idDMSUser: #}", pIDDMS).as(DMSUser.class);
        }
        return null;
    }
}
