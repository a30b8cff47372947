package com.drarotro.easycapture.core.dao.corporate.keyword;

import com.drarotro.easycapture.core.model.part.keyword.TemplateKeywords;
import com.drarotro.easycapture.core.model.part.keyword.interfaces.ITemplateKeyword;

/**
 * Keyword DAO for template keywords, adding a bulk removal by document type across all buyers.
 */
public interface TemplateKeywordDAO extends KeywordDAO<ITemplateKeyword, TemplateKeywords> {

    /**
     * This method is used to delete from keyword of this Template DAO a group based on Document type
     *
     * @param docType document type to be deleted
     */
    boolean deleteKeywordsByType(String docType);

}
