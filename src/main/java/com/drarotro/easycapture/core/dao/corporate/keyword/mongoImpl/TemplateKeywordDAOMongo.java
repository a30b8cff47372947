/*
 * Stores template keywords in their own collection. Each entry names its template in templateID
 * and can also be pulled by document type.
 */
package com.drarotro.easycapture.core.dao.corporate.keyword.mongoImpl;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.easycapture.core.dao.corporate.keyword.TemplateKeywordDAO;
import com.drarotro.easycapture.core.model.part.keyword.TemplateKeywords;
import com.drarotro.easycapture.core.model.part.keyword.interfaces.ITemplateKeyword;

import java.net.UnknownHostException;
import java.util.List;

public class TemplateKeywordDAOMongo extends KeywordDAOMongo<TemplateKeywords, ITemplateKeyword> implements TemplateKeywordDAO {

    /**
     * IOC constructor
     */
    @Inject
    public TemplateKeywordDAOMongo(@Named("mongo.db") AppMongoDatabase database) throws UnknownHostException {
        super(TemplateKeywords.class, database, "TEMPLATES_KEYWORDS_COLLECTION", "templateID");
    }


    @Override
    protected TemplateKeywords createNewKeywordList(String pBuyer, List pKeywords) {
        // A null id makes the save create a new document for this buyer.
        return new TemplateKeywords(null, pBuyer, pKeywords);
    }

    @Override
    public boolean deleteKeywordsByType(String docType) {
        // Pulls entries of the given documentType from every buyer's keyword array; returns true
        // if any document changed.
        return this.getCollection().update("{}").multi().with("{ $pull: { keywords: { documentType: # }}}", docType).getN() > 0;
    }
}
