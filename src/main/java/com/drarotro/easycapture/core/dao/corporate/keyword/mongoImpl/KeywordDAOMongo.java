/*
 * Keeps one MongoDB document per buyer, found by buyerId, whose keywords array holds that buyer's
 * entries. Subclasses pick the collection, the element field naming the target (targetKey) and how
 * a fresh document is built. Replacing a target's keywords first pulls the old entries and then
 * adds the new ones, saving a new document when the buyer has none yet.
 */
package com.drarotro.easycapture.core.dao.corporate.keyword.mongoImpl;

import com.fasterxml.jackson.databind.JsonNode;
import com.mongodb.BasicDBObject;
import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.easycapture.core.dao.corporate.keyword.KeywordDAO;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;
import com.drarotro.easycapture.core.model.part.keyword.AKeywords;
import com.drarotro.easycapture.core.model.part.keyword.interfaces.IKeyword;

import java.net.UnknownHostException;
import java.util.List;

import play.libs.Json;

abstract public class KeywordDAOMongo<KS extends AKeywords, K extends IKeyword> extends GenericMongoDAO<KS> implements KeywordDAO<K, KS> {

    private Class<KS> ksClass;
    /**
     * Field name inside each keyword element that holds the target ID; it is spliced into the
     * query text, while values are bound through # placeholders.
     */
    private String targetKey;

    /**
     * IOC constructor
     */
    protected KeywordDAOMongo(Class<KS> ksClass, AppMongoDatabase database, String collectionName, String pTargetKey) throws UnknownHostException {
        super(ksClass, database, collectionName);
        this.ksClass = ksClass;
        this.targetKey = pTargetKey;

        putIndexOnKeywordsCollection();
    }

    private void putIndexOnKeywordsCollection() {
        BasicDBObject keyIndexBuyerId = new BasicDBObject("buyerId", 1);
        BasicDBObject optionIndexBuyerId = new BasicDBObject("name", "OnlyBuyerId");

        // Ascending index named OnlyBuyerId backs every buyerId lookup and update; it is requested
        // on each construction.
        this.getCollection().getDBCollection().createIndex(keyIndexBuyerId, optionIndexBuyerId);
    }

    @Override
    public KS getKeywordsByBuyerId(String buyerID) {
        return this.getCollection().findOne("{buyerId: #}", buyerID).as(ksClass);
    }

    @Override
    public boolean deleteKeywords(String buyerID, String targetID) {
        return this.removeBuyerKeyword(buyerID, targetID);
    }

    @Override
    public boolean deleteKeywords(String targetID) {
        // An empty filter with multi pulls the target's entries from every buyer's document;
        // returns true if at least one document changed.
        return this.getCollection().update("{}").multi().with("{ $pull: { keywords: { " + targetKey + ": # }}}", targetID).getN() > 0;

    }

    @Override
    public Iterable getKeywordsByBuyerId(List buyerID) {
        return this.getCollection().find("{buyerId: { $in: # }}", buyerID).as(ksClass);
    }


    @Override
    public boolean updateBuyerKeyword(String buyerID, String thirdPartID, List pKeywords) {
        // The old entries for the target are pulled first, so the result reflects only the add; an
        // empty list still clears the target and then returns false.
        this.removeBuyerKeyword(buyerID, thirdPartID);
        return this.addBuyerKeyword(buyerID, pKeywords);
    }

    private boolean addBuyerKeyword(String buyerID, List pKeywords) {
        if (buyerID == null || buyerID.isEmpty() || pKeywords == null || pKeywords.isEmpty()) {
            return false;
        }
        JsonNode json = Json.toJson(pKeywords.toArray(new IKeyword[0]));

        // Without multi, only the first document with this buyerId is touched; $addToSet skips
        // keywords already equal to an existing element.
        int result = this.getCollection().update("{buyerId: #}", buyerID).with("{ $addToSet: {keywords:{$each: " + json + "}}}")
                .getN();
        // Zero means no document for this buyer was changed, so the subclass builds a new one and
        // it is saved instead.
        if (result == 0) {
            result = this.getCollection().save(createNewKeywordList(buyerID, pKeywords)).getN();
        }
        return result > 0;
    }

    abstract protected KS createNewKeywordList(String pBuyer, List pKeywords);

    private boolean removeBuyerKeyword(String buyerID, String thirdPartID) {
        if (thirdPartID == null || thirdPartID.isEmpty() || buyerID == null || buyerID.isEmpty()) {
            return false;
        }
        return this.getCollection().update("{buyerId: #}", buyerID).with(
                "{ $pull: { keywords: { " + targetKey + ": # }}}", thirdPartID)
                .getN() > 0;
    }

    @Override
    public boolean changeTargetID(String buyerID, String oldThirdPartID, String newThirdPartID) {
        if (buyerID == null || oldThirdPartID == null || newThirdPartID == null || buyerID.isEmpty() || oldThirdPartID.isEmpty() || newThirdPartID.isEmpty()) {
            return false;
        }
        // multi covers all of the buyer's documents, but the positional $ rewrites only the first
        // matching element in each; for example, two entries with old ID a leave the second one
        // unchanged.
        return this.getCollection().update("{buyerId: #, \"keywords." + targetKey + "\": #}", buyerID, oldThirdPartID)
                .multi().with("{ $set: { \"keywords.$." + targetKey + "\" : # } }", newThirdPartID).getN() > 0;
    }

}
