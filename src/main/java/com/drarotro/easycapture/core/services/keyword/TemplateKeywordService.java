/*
 * Manages keywords tied to a template ID. A buyer's update or deletion is resolved to that buyer's
 * own detail template, found from a parent template ID. The generic buyer constant saves its list
 * under the given ID and then copies it to every buyer. Any other buyer's update is copied to the
 * buyers that share its detail template.
 */
package com.drarotro.easycapture.core.services.keyword;

import com.drarotro.easycapture.core.dao.corporate.BuyerDAO;
import com.drarotro.easycapture.core.dao.corporate.keyword.TemplateKeywordDAO;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.DetailTemplate;
import com.drarotro.easycapture.core.model.part.keyword.TemplateKeywords;
import com.drarotro.easycapture.core.model.part.keyword.interfaces.ITemplateKeyword;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class TemplateKeywordService extends AKeywordService<TemplateKeywordDAO, TemplateKeywords, ITemplateKeyword> {

	@Inject
	public TemplateKeywordService(TemplateKeywordDAO keywordsDAO, BuyerDAO buyerDAO) {
		super(keywordsDAO, buyerDAO);
	}

	@Override
	public void changeTargetIDOnList(List<ITemplateKeyword> cleanedList, String newTargetID) {
		if (cleanedList == null) {
			return;
		}

		cleanedList.forEach(k -> k.setTemplateID(newTargetID));
	}


	/**
	 * Keeps only this buyer's keywords whose template ID equals templateID. Returns an empty list
	 * when the buyer has no keyword set.
	 */
	public Iterable<ITemplateKeyword> getKeywordsByTemplateID(String buyerID, String templateID) {
		TemplateKeywords templateKeywords = getKeywordsDAO().getKeywordsByBuyerId(buyerID);
    	if (templateKeywords != null) {
			return templateKeywords.getKeywords().stream()
					.filter(k -> k.getTemplateID().equals(templateID))
					.collect(Collectors.toList());
		}
        return Collections.emptyList();
	}

	/**
	 * Each buyer reached gets the list saved under its own detail template whose parent is
	 * targetID, and buyers without such a template are skipped. The same keyword objects are
	 * passed each time, so after the loop their template ID is the last saved buyer's.
	 */
	public void updateBuyerKeyword(String buyerID, String targetID, List<ITemplateKeyword> cleanKeywordList) {
		Iterable<Buyer> buyersToUpdate = null;

		if ("CAPTURE_GENERIC_CONSTANT".equals(buyerID)) {
			updateKeyword(buyerID, targetID, cleanKeywordList);
			buyersToUpdate = getBuyerDAO().getAllBuyers(null);
		} else {
			Buyer buyerSource = getBuyerDAO().getByID(buyerID);
			if (buyerSource != null) {
				DetailTemplate detailTemplate = buyerSource.getDetailTemplateFromParentID(targetID);
				if (detailTemplate != null) {
					buyersToUpdate = getBuyerDAO().getSharedBuyerTemplate(detailTemplate.getId());
				}
			}
		}
		// This is reached when the source buyer is unknown or has no detail template for targetID;
		// nothing further is saved beyond the generic save.
		if (buyersToUpdate == null) {
            return;
        }
        buyersToUpdate.forEach(buyer -> {
			DetailTemplate detailTemplate = buyer.getDetailTemplateFromParentID(targetID);
			if (detailTemplate != null) {
                updateKeyword(buyer.getId(), detailTemplate.getId(), cleanKeywordList);
            }
        });

	}

	/**
	 * A null or empty ID deletes nothing. For a regular buyer, the parent template ID is mapped to
	 * that buyer's detail template ID. For the generic constant, or when the buyer or template is
	 * missing, the parent ID itself is used.
	 */
	public void deleteKeywordsFromParentID(String pBuyerID, String associatedParentTemplateID) {
		if (pBuyerID != null && associatedParentTemplateID != null) {
			if (pBuyerID.isEmpty() || associatedParentTemplateID.isEmpty()) {
				return;
			}

			String associatedTemplate = associatedParentTemplateID;
			if (!pBuyerID.equals("CAPTURE_GENERIC_CONSTANT")) {
				Buyer buyer = getBuyerDAO().getByID(pBuyerID);
				if (buyer != null) {
					DetailTemplate detailTemplate = buyer.getDetailTemplateFromParentID(associatedParentTemplateID);
					if (detailTemplate != null) {
						associatedTemplate = detailTemplate.getId();
					}
				}
			}

			deleteKeywords(pBuyerID, associatedTemplate);
		}
	}
}
