/*
 * Declares data access for GeneralAccountingConfiguration documents, adding no methods beyond the
 * inherited generic Mongo DAO operations.
 */
package com.drarotro.easycapture.core.dao.accounting;

import com.drarotro.easycapture.core.accounting.configuration.GeneralAccountingConfiguration;
import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;

public interface GeneralAccountingConfigurationDAO extends IGenericMongoDAO<GeneralAccountingConfiguration> {}
