package com.drarotro.easycapture.core.services.connectors;

import com.google.inject.Inject;
import com.drarotro.easycapture.core.configuration.MessagesI18n;
import com.drarotro.easycapture.core.dao.connectors.ConnectorDAO;
import com.drarotro.easycapture.core.model.connectors.AConnector;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.logs.LogService;

/**
 * This class is responsible to send and get Connectors according the needs of controller classes.
 * 
 *
 */
public class ConnectorService {

  private final ConnectorDAO connectorDAO;
  private final LogService logService;
  private final MessagesI18n messagesI18n;

  /**
   * Class constructor
   *
   * @param pConnectorDAO the DAO required to obtain data related to connectors
   */
  @Inject
  public ConnectorService(final ConnectorDAO pConnectorDAO,
                          final LogService pLogService,
                          final MessagesI18n pMessagesI18n) {
    this.connectorDAO = pConnectorDAO;
    this.logService = pLogService;
    this.messagesI18n = pMessagesI18n;
  }

  /**
   * @return all the corresponding connector
   */
  public Iterable<AConnector> getAllConnectors() {
    return this.connectorDAO.getAll();
  }

  /**
   * Retrieves the first available connector corresponding to the submitted class
   *
   * @param <T> Connector <T> type
   * @param pClass the corresponding class of the connector
   * @return return a connector of the submitted type, null if none found
   */
  public <T extends AConnector> T getSpecificConnector(final Class<T> pClass) {

    // The connectors are checked in the order the DAO returns them and the first match wins.
    // isInstance also matches subclasses, so with several candidates the result depends on that
    // order.
    for (AConnector connector : this.getAllConnectors()) {
      if (pClass.isInstance(connector)) {
        return pClass.cast(connector);
      }
    }

    return null;
  }

  /**
   * Inserts or updates the submitted connector in the base depending of its existence or not
   *
   * @param pConnector the connector to insert or save in the database
   * @param pUser the user that will be use to track actions to logs
   */
  public void saveConnector(AConnector pConnector,
                            final OBUser pUser) {
    // This is read before save so that the update/create choice reflects what the caller passed
    // in. A connector without an id is logged as a creation.
    final boolean isUpdate = pConnector.getId() != null;
    this.connectorDAO.save(pConnector);
    if(isUpdate){
      // The message key is followed by a space and the fully qualified class name of the
      // connector. pUser must not be null, and the connector is already saved when the log is
      // built.
      this.logService.
      sendAddLog(new Log(this.messagesI18n.getMessage("log.message.output.connector.update")
                              + " "
                              + pConnector.getClass().getName(), 
                         Log.ACTION.UPDATE, 
                         Log.TOPIC.OUTPUT, 
                         pConnector.getId(), 
                         pUser.getLogin()));
    }else{            
      // The id is read after save, so the creation log carries whatever id the DAO left on the
      // connector.
      this.logService.
      sendAddLog(new Log(this.messagesI18n.getMessage("log.message.output.connector.create")
                              + " "
                              + pConnector.getClass().getName(), 
                         Log.ACTION.ADD, 
                         Log.TOPIC.OUTPUT, 
                         pConnector.getId(), 
                         pUser.getLogin()));
    }
  }

}
