/*
 * Looks up third-party types in their own MongoDB collection: the constructor binds the DAO to
 * that collection, and getByAccountType returns the first type whose accountType equals the
 * argument, or null when none matches.
 */
package com.drarotro.easycapture.core.dao.corporate.mongoImpl;

import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartTypeDAO;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;
import com.drarotro.easycapture.core.model.part.ThirdPartType;

import java.net.UnknownHostException;

import javax.inject.Inject;
import javax.inject.Named;

public class ThirdPartTypeDAOMongo extends GenericMongoDAO<ThirdPartType> implements ThirdPartTypeDAO {
    @Inject
    public ThirdPartTypeDAOMongo(@Named("mongo.db") AppMongoDatabase database) throws UnknownHostException {
        super(ThirdPartType.class, database, "THIRDPART_TYPE_COLLECTION");
    }

    @Override
    public ThirdPartType getByAccountType( String accountType) {
        return getCollection().findOne("{accountType: #}", accountType).as(ThirdPartType.class);
    }


}
