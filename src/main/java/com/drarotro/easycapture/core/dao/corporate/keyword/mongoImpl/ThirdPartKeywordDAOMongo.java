/*
 * Stores third-party keywords in their own collection, where each entry names its third party in
 * thirdPartID; all behaviour comes from the shared Mongo keyword base.
 */
package com.drarotro.easycapture.core.dao.corporate.keyword.mongoImpl;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.easycapture.core.dao.corporate.keyword.ThirdPartKeywordDAO;
import com.drarotro.easycapture.core.model.part.keyword.ThirdPartKeywords;
import com.drarotro.easycapture.core.model.part.keyword.interfaces.IThirdPartKeyword;

import java.net.UnknownHostException;
import java.util.List;

public class ThirdPartKeywordDAOMongo extends KeywordDAOMongo<ThirdPartKeywords, IThirdPartKeyword> implements ThirdPartKeywordDAO {

    /**
     * IOC constructor
     */
    @Inject
    public ThirdPartKeywordDAOMongo(@Named("mongo.db") AppMongoDatabase database) throws UnknownHostException {
        // thirdPartID becomes the targetKey used by every pull and positional update in the base
        // class.
        super(ThirdPartKeywords.class, database, "THIRDPART_KEYWORDS_COLLECTION", "thirdPartID");
    }


    @Override
    protected ThirdPartKeywords createNewKeywordList(String pBuyer, List pKeywords) {
        // A null id makes the save insert a fresh document.
        return new ThirdPartKeywords(null, pBuyer, pKeywords);
    }
}
