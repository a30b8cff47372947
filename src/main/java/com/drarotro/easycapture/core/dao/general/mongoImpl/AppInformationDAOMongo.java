/*
 * Reads and updates the application-information document of a Mongo collection. The first read on
 * an empty collection saves a new default object, so getAppInformation never returns null.
 */
package com.drarotro.easycapture.core.dao.general.mongoImpl;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.easycapture.core.dao.general.AppInformationDAO;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;
import com.drarotro.easycapture.core.model.general.AppInformation;

import java.net.UnknownHostException;

import org.bson.types.ObjectId;

/**
 * Mongo implementation of {@link AppInformationDAO}.
 */
public class AppInformationDAOMongo extends GenericMongoDAO<AppInformation> implements AppInformationDAO {

    @Inject
    public AppInformationDAOMongo(@Named("mongo.db") AppMongoDatabase database) throws UnknownHostException {
        super(AppInformation.class, database, "APP_INFORMATION_COLLECTION");
    }

    @Override
    public AppInformation getAppInformation() {
        // findOne without a query reads whichever document the collection gives first; if the
        // collection holds several, this method does not choose between them.
        AppInformation appInformation = getCollection().findOne().as(AppInformation.class);
        if (appInformation == null) {
            appInformation = new AppInformation();
            save(appInformation);
        }
        return appInformation;
    }

    @Override
    public void changeDefaultDocType(String idDocType) {
        AppInformation appInformation = getAppInformation();
        // Calls getAppInformation first so that a document exists. It then sets only
        // defaultDocumentType on that ObjectId, leaving the other fields and the in-memory object
        // unchanged.
        getCollection().update(new ObjectId(appInformation.getId())).with("{$set: {defaultDocumentType: #}}", idDocType);
    }
}
