/*
 * Stamps each kept keyword with the third-party ID when saving. Shareable keywords can also be
 * narrowed to a single third-party type.
 */
package com.drarotro.easycapture.core.services.keyword;

import com.drarotro.easycapture.core.dao.corporate.BuyerDAO;
import com.drarotro.easycapture.core.dao.corporate.keyword.ThirdPartKeywordDAO;
import com.drarotro.easycapture.core.model.part.keyword.ThirdPartKeywords;
import com.drarotro.easycapture.core.model.part.keyword.interfaces.IThirdPartKeyword;

import java.util.List;

import javax.inject.Inject;

public class ThirdPartKeywordService extends AKeywordService<ThirdPartKeywordDAO, ThirdPartKeywords, IThirdPartKeyword> {

	@Inject
	public ThirdPartKeywordService(ThirdPartKeywordDAO keywordsDAO, BuyerDAO buyerDAO) {
		super(keywordsDAO, buyerDAO);
	}

	@Override
	public void changeTargetIDOnList(List<IThirdPartKeyword> cleanedList, String newTargetID) {
		if (cleanedList == null) {
			return;
		}

		// The keywords are changed in place, so the list passed by the base update is the one that
		// reaches the DAO.
		cleanedList.forEach(k -> k.setThirdPartID(newTargetID));
	}

    /**
     * Keeps the keywords whose third-party type equals pType. A null pType matches none, because
     * equals(null) is false.
     */
    public List<IThirdPartKeyword> getAllShareableKeywords(String pType) {
        return super.getAllShareableKeywords(t -> t.getThirdPartType().equals(pType));
    }
}
