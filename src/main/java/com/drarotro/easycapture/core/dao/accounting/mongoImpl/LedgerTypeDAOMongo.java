/*
 * Binds the generic Mongo DAO to ledger type records without adding any query of its own, so every
 * read and write comes from the generic base class.
 */
package com.drarotro.easycapture.core.dao.accounting.mongoImpl;

import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.easycapture.core.dao.accounting.LedgerTypeDAO;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;
import com.drarotro.easycapture.core.model.accounting.LedgerType;

import java.net.UnknownHostException;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * DAO to query the ledger type collection in MongoDB.
 */
public class LedgerTypeDAOMongo extends GenericMongoDAO<LedgerType> implements LedgerTypeDAO {

    @Inject
    public LedgerTypeDAOMongo(@Named("mongo.db") final AppMongoDatabase filebase)
            throws UnknownHostException {
        // The third argument names the Mongo collection that holds these records.
        super(LedgerType.class, filebase, "LEDGER_TYPE_COLLECTION");
    }

}
