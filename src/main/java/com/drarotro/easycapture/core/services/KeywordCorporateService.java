/*
 * Serves buyer keyword lookups and updates by passing them to a keyword DAO, and gathers shareable
 * keywords by first asking a buyer DAO for shareable buyers, then fetching their keywords in one
 * call and filtering them by third-part type.
 */
package com.drarotro.easycapture.core.services;

import com.drarotro.easycapture.core.dao.corporate.BuyerDAO;
import com.drarotro.easycapture.core.dao.corporate.keyword.KeywordDAO;
import com.drarotro.easycapture.core.model.part.AThirdPart;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.keyword.Keyword;
import com.drarotro.easycapture.core.model.part.keyword.Keywords;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class KeywordCorporateService {
  
  private final KeywordDAO keywordsDAO;
  private final BuyerDAO buyerDAO;

  @Inject
  public KeywordCorporateService(KeywordDAO keywordsDAO, BuyerDAO buyerDAO) {
    this.keywordsDAO = keywordsDAO;
    this.buyerDAO = buyerDAO;
  }
  
  public Keywords getKeywordsByBuyerId(String buyerID){
    return this.keywordsDAO.getKeywordsByBuyerId(buyerID);
  }
  
  /**
   * Returns the DAO's success flag unchanged.
   */
  public boolean updateBuyerKeyword(String buyerID, String thirdPartID, List<Keyword> keywords){
    return keywordsDAO.updateBuyerKeyword(buyerID, thirdPartID, keywords);
  }
  
  public List<Keyword> getAllShareableKeywords(AThirdPart.THIRD_PART_TYPE pType) {
    Iterable<Buyer> buyers = buyerDAO.getShareableBuyers();
    
    final List<String> buyerID = new ArrayList<>();
    buyers.forEach(buyer -> buyerID.add(buyer.getId()));
    
    final List<Keyword> allShareableKeywords = new ArrayList<>();
    
    // With no shareable buyers, the keyword DAO is not queried and an empty list is returned.
    if (!buyerID.isEmpty()) {
      Iterable<Keywords> keywords = keywordsDAO.getKeywordsByBuyerId(buyerID);
      // Only keywords of the requested third-part type are kept, appended in iteration order with
      // no de-duplication.
      keywords.forEach(ks -> allShareableKeywords.addAll(ks.getKeywordsByThirdPartType(pType)));
    }
    
    return allShareableKeywords;
  }
  
}
