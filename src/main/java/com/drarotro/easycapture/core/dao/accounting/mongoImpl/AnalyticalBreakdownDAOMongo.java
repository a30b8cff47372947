/*
 * Reads and deletes the analytical breakdown stored for a buyer, keyed by the buyerID field of one
 * Mongo collection.
 */
package com.drarotro.easycapture.core.dao.accounting.mongoImpl;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AAnalyticalBreakdown;
import com.drarotro.easycapture.core.dao.accounting.AnalyticalBreakdownDAO;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;

import java.net.UnknownHostException;

/**
 * DAO Analytical breakdown
 */
public class AnalyticalBreakdownDAOMongo
        extends GenericMongoDAO<AAnalyticalBreakdown>
        implements AnalyticalBreakdownDAO {

    @Inject
    public AnalyticalBreakdownDAOMongo(
            @Named("mongo.db") AppMongoDatabase database) throws UnknownHostException {
        super(AAnalyticalBreakdown.class, database, "ANALYTICAL_BREAKDOWN_COLLECTION");
    }

    @Override
    public AAnalyticalBreakdown getAnalyticalBreakDownByBuyer(String buyerID) {
        // A null or empty buyerID returns null without querying.
        if (buyerID == null || buyerID.isEmpty()) {
            return null;
        }

        // If several documents share the buyerID, findOne returns just one of them.
        return getCollection()
                .findOne("{buyerID : #}", buyerID)
                .as(AAnalyticalBreakdown.class);
    }

    @Override
    public long deleteAnalyticalBreakDownForBuyer(String buyerID) {
        // Removes every document for the buyer and returns how many went; a null or empty id
        // returns 0 without touching the collection.
        if (buyerID == null || buyerID.isEmpty()) {
            return 0;
        }
        return getCollection().remove("{buyerID : #}", buyerID).getN();
    }
}
