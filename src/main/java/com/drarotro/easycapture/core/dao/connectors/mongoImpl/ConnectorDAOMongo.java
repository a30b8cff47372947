/*
 * Mongo implementation of the connector DAO, with all of its behaviour inherited from the generic
 * DAO.
 */
package com.drarotro.easycapture.core.dao.connectors.mongoImpl;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.easycapture.core.dao.connectors.ConnectorDAO;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;
import com.drarotro.easycapture.core.model.connectors.AConnector;

import java.net.UnknownHostException;

public class ConnectorDAOMongo extends GenericMongoDAO<AConnector> implements
		ConnectorDAO {

	@SuppressWarnings("unchecked")
	@Inject
	public ConnectorDAOMongo(@Named("mongo.db") AppMongoDatabase database)
			throws UnknownHostException {
		// Binds the generic DAO to AConnector and the "CONNECTOR_COLLECTION" collection, using the
		// database bound under "mongo.db".
		super(AConnector.class, database, "CONNECTOR_COLLECTION");
	}
}
