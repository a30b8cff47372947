/*
 * Stores the general accounting configuration as a single document, making save overwrite whatever
 * configuration already exists instead of adding another.
 */
package com.drarotro.easycapture.core.dao.accounting.mongoImpl;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.easycapture.core.accounting.configuration.GeneralAccountingConfiguration;
import com.drarotro.easycapture.core.dao.accounting.GeneralAccountingConfigurationDAO;
import com.drarotro.easycapture.core.dao.bean.DaoDatabaseException;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;

import java.net.UnknownHostException;

/**
 * DAO Accounting configuration
 */
public class GeneralAccountingConfigurationDAOMongo
        extends GenericMongoDAO<GeneralAccountingConfiguration>
        implements GeneralAccountingConfigurationDAO {

    @Inject
    public GeneralAccountingConfigurationDAOMongo(
            @Named("mongo.db") AppMongoDatabase database) throws UnknownHostException {
        super(GeneralAccountingConfiguration.class, database, "ACCOUNTING_CONFIGURATION_COLLECTION");
    }

    @Override
    public void save(GeneralAccountingConfiguration accountingConfiguration) throws DaoDatabaseException {
        // A null configuration is ignored rather than saved.
        if (accountingConfiguration == null) {
            return;
        }

        // findOne with no filter picks an existing configuration; copying its id onto the new one
        // makes the following save replace that document, so the collection keeps one
        // configuration. When the collection is empty the object is saved with its own id.
        GeneralAccountingConfiguration existingConf = getCollection().findOne().as(GeneralAccountingConfiguration.class);
        if (existingConf != null) {
            accountingConfiguration.setId(existingConf.getId());
        }

        getCollection().save(accountingConfiguration);
    }
}
