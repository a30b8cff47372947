/*
 * Adds to the generic Mongo DAO a lookup of document types by a third-party type string.
 */
package com.drarotro.easycapture.core.dao.bean;

import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;
import com.drarotro.easycapture.core.template.DocumentType;

public interface DocumentTypeDAO extends IGenericMongoDAO<DocumentType> {
    Iterable<DocumentType> getByThirdPartType(String utility);
}
