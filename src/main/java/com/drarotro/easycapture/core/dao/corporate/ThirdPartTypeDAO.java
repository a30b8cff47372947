/*
 * Data access for third-party types, adding a lookup by account type to the generic Mongo
 * operations.
 */
package com.drarotro.easycapture.core.dao.corporate;

import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;
import com.drarotro.easycapture.core.model.part.ThirdPartType;

public interface ThirdPartTypeDAO extends IGenericMongoDAO<ThirdPartType> {

	public ThirdPartType getByAccountType(String accounType);
	
	
}
