/*
 * Declares data access for LedgerType documents, offering only the inherited generic Mongo
 * operations.
 */
package com.drarotro.easycapture.core.dao.accounting;

import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;
import com.drarotro.easycapture.core.model.accounting.LedgerType;

public interface LedgerTypeDAO extends IGenericMongoDAO<LedgerType> {}
