/*
 * Stores type index models in MongoDB and seeds the collection with the default models from
 * ExtractorsProvider whenever it is found empty at construction.
 */
package com.drarotro.easycapture.core.dao.template.mongoImpl;

import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.common.utils.ExtractorsProvider;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;
import com.drarotro.easycapture.core.dao.template.TypeIndexModelDAO;
import com.drarotro.easycapture.core.template.index.TypeIndexModel;

import java.net.UnknownHostException;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

public class TypeIndexModelDAOMongoImpl extends GenericMongoDAO<TypeIndexModel> implements TypeIndexModelDAO {

    @Inject
    public TypeIndexModelDAOMongoImpl(@Named("mongo.db") AppMongoDatabase database) throws UnknownHostException {
        super(TypeIndexModel.class, database, "TYPE_INDEX_MODEL");
        createIndex();
        // Seeding runs in the constructor, so the defaults are in place before any caller gets
        // this DAO.
        fillCollectionIfEmpty();
    }

    private void createIndex() {

    }

    private void fillCollectionIfEmpty() {
        // Any existing document, even a single one, counts as filled, so missing defaults are
        // never added to a partly filled collection.
        TypeIndexModel indexModel = getOne();
        if(indexModel == null) {
            List<TypeIndexModel> listType = ExtractorsProvider.getDefaultTypeIndexModel();
            // Each default is saved separately through the base save, which skips null entries.
            listType.forEach(this::save);
        }
    }
}
