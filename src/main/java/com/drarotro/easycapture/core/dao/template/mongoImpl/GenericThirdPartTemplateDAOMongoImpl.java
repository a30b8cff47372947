/*
 * Stores third part templates in a MongoDB collection and fetches and deletes them by the
 * thirdPartType field.
 */
package com.drarotro.easycapture.core.dao.template.mongoImpl;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;
import com.drarotro.easycapture.core.dao.template.GenericThirdPartTemplateDAO;
import com.drarotro.easycapture.core.template.ThirdPartTemplate;

import java.net.UnknownHostException;

public class GenericThirdPartTemplateDAOMongoImpl extends GenericMongoDAO<ThirdPartTemplate> implements GenericThirdPartTemplateDAO {

    @Inject
    public GenericThirdPartTemplateDAOMongoImpl(@Named("mongo.db") AppMongoDatabase database) throws UnknownHostException {
        super(ThirdPartTemplate.class, database, "GENERIC_THIRD_PART_TEMPLATE");
        createIndex();
    }

    private void createIndex() {

    }

    @Override
    public ThirdPartTemplate getByThirdPartType(String pThirdPartType) {
        // If several documents share the type, only the first one returned is used.
        return getCollection().findOne("{thirdPartType : #}", pThirdPartType)
                .as(ThirdPartTemplate.class);
    }

    @Override
    public int deleteByType(String pThirdPartType) {
        // Removes every document of the type, not just one, and returns the count the write result
        // reports.
        return getCollection().remove("{thirdPartType : #}", pThirdPartType)
                .getN();
    }
}
