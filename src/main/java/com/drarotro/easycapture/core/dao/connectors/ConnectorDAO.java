/*
 * Data access contract for connectors that reuses the generic Mongo DAO operations unchanged.
 */
package com.drarotro.easycapture.core.dao.connectors;

import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;
import com.drarotro.easycapture.core.model.connectors.AConnector;

public interface ConnectorDAO extends IGenericMongoDAO<AConnector> {
}
