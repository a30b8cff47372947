/*
 * Declares fetching and deleting third part templates by their type, alongside the generic DAO
 * operations.
 */
package com.drarotro.easycapture.core.dao.template;

import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;
import com.drarotro.easycapture.core.template.ThirdPartTemplate;

public interface GenericThirdPartTemplateDAO extends IGenericMongoDAO<ThirdPartTemplate> {

    ThirdPartTemplate getByThirdPartType(String type);

    int deleteByType(String type);
}
