/*
 * Mongo-backed DAO for document types, built on the generic DAO over its own collection, adding a
 * lookup by third-party type.
 */
package com.drarotro.easycapture.core.dao.bean.mongoImpl;

import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.easycapture.core.dao.bean.DocumentTypeDAO;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;
import com.drarotro.easycapture.core.template.DocumentType;

import java.net.UnknownHostException;

import javax.inject.Inject;
import javax.inject.Named;

public class DocumentTypeDAOMongo extends GenericMongoDAO<DocumentType> implements DocumentTypeDAO {

    @SuppressWarnings("unchecked")
    @Inject
    public DocumentTypeDAOMongo(@Named("mongo.db") AppMongoDatabase database) throws UnknownHostException {
        // Binds the generic DAO to DocumentType and the "DOCUMENT_TYPE_COLLECTION" collection.
        super(DocumentType.class, database, "DOCUMENT_TYPE_COLLECTION");
    }

	@Override
	public Iterable<DocumentType> getByThirdPartType(String thirdpartTypeID) {
		// Matches documents whose thirdPartTypeID equals the argument bound to # and maps each one
		// to DocumentType.
		return this.getCollection().find("{thirdPartTypeID : #}", thirdpartTypeID).as(DocumentType.class);
}
}
