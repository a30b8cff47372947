/*
 * Contract for per-buyer keyword storage: each buyer owns a keyword set (KS) holding entries (K)
 * grouped by a target ID, which can be read, replaced, deleted and moved to a new target.
 */
package com.drarotro.easycapture.core.dao.corporate.keyword;

import com.drarotro.easycapture.core.model.part.keyword.AKeywords;
import com.drarotro.easycapture.core.model.part.keyword.interfaces.IKeyword;

import java.util.List;

public interface KeywordDAO<K extends IKeyword, KS extends AKeywords> {
    KS getKeywordsByBuyerId(String buyerID);

    Iterable<KS> getKeywordsByBuyerId(List<String> buyerID);

    boolean updateBuyerKeyword(String buyerID, String targetID, List<K> keywords);

    boolean deleteKeywords(String buyerID, String targetID);

    boolean deleteKeywords(String targetID);

    boolean changeTargetID(String buyerID, String oldThirdPartID, String newThirdPartID);


}
