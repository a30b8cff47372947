/*
 * Declares storage of type index models with only the generic DAO operations.
 */
package com.drarotro.easycapture.core.dao.template;

import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;
import com.drarotro.easycapture.core.template.index.TypeIndexModel;

public interface TypeIndexModelDAO extends IGenericMongoDAO<TypeIndexModel> {
}
