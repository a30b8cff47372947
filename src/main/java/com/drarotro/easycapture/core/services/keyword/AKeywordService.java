/*
 * Holds the keyword logic shared by every kind of keyword set, typed by the DAO, the keyword-set
 * class and the keyword class. Reads, deletions and target-ID renames go straight to the keyword
 * DAO. An update first drops null and empty keywords, then lets the subclass stamp the target ID
 * on each one, and only then saves the list. Shareable keywords are pulled from the buyers that
 * the buyer DAO returns as shareable.
 */
package com.drarotro.easycapture.core.services.keyword;

import com.drarotro.easycapture.core.dao.corporate.BuyerDAO;
import com.drarotro.easycapture.core.dao.corporate.keyword.KeywordDAO;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.keyword.AKeywords;
import com.drarotro.easycapture.core.model.part.keyword.interfaces.IKeyword;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.inject.Inject;

public abstract class AKeywordService<KDAO extends KeywordDAO<K, KS>, KS extends AKeywords, K extends IKeyword> {

	private final KDAO keywordsDAO;
	private final BuyerDAO buyerDAO;

	@Inject
	public AKeywordService(KDAO keywordsDAO, BuyerDAO buyerDAO) {
		this.keywordsDAO = keywordsDAO;
		this.buyerDAO = buyerDAO;
	}


	public KS getKeywordsByBuyerId(String buyerID) {
		return keywordsDAO.getKeywordsByBuyerId(buyerID);
	}

    /**
     * Gathers the IDs of the shareable buyers, loads their keyword sets in one DAO call and
     * flattens them into one list. With no shareable buyers the keyword DAO is never queried and
     * the list stays empty. A null predicate returns the list unfiltered.
     */
    public List<K> getAllShareableKeywords(Predicate<K> filterKeyword) {
        Iterable<Buyer> buyers = getBuyerDAO().getShareableBuyers();
        List<String> buyerID = new ArrayList<>();
        buyers.forEach(buyer -> buyerID.add(buyer.getId()));
        List<K> allShareableKeywords = new ArrayList<>();
        if(!buyerID.isEmpty()) {
            Iterable<KS> keywords = getKeywordsDAO().getKeywordsByBuyerId(buyerID);
            keywords.forEach(ks -> allShareableKeywords.addAll(ks.getKeywords()));
        }
        if (filterKeyword != null) {
            return allShareableKeywords.stream().filter(filterKeyword).collect(Collectors.toList());
        } else {
            return allShareableKeywords;
        }
    }

    /**
     * The parameter is replaced by a filtered copy, but the keyword objects in it are the caller's
     * own, so setting the target ID changes them too.
     */
    public void updateKeyword(String buyerID, String targetID, List<K> cleanKeywordList) {
		cleanKeywordList = cleanKeywordList(cleanKeywordList);
		changeTargetIDOnList(cleanKeywordList, targetID);
		keywordsDAO.updateBuyerKeyword(buyerID, targetID, cleanKeywordList);
	}

    public abstract void changeTargetIDOnList(List<K> cleanKeywordList, String targetID);

	public boolean deleteKeywords(String buyerID, String targerID) {
		return keywordsDAO.deleteKeywords(buyerID, targerID);
	}

	/**
	 * A null list becomes an empty list, and null or empty keywords are dropped: [k1, null,
	 * emptyKeyword] yields [k1].
	 */
	protected List<K> cleanKeywordList(List<K> keywords) {
		if (keywords == null) {
			return new ArrayList<>();
		}

		return keywords.stream()
				.filter(k -> k != null && !k.isEmpty())
				.collect(Collectors.toList());
	}

    public KDAO getKeywordsDAO() {
		return keywordsDAO;
	}

    public BuyerDAO getBuyerDAO() {
        return buyerDAO;
    }

    public void changeTargetID(String pBuyerID, String pOldTargetID, String pNewTargetID) {
        getKeywordsDAO().changeTargetID(pBuyerID, pOldTargetID, pNewTargetID);
    }
}
