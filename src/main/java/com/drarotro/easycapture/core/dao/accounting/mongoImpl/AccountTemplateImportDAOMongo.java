/*
 * Keeps account template imports in one Mongo collection, with a templateDefault flag marking the
 * template in use; getDefault reads that flag and changeTemplateUsed moves it.
 */
package com.drarotro.easycapture.core.dao.accounting.mongoImpl;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.easycapture.core.accounting.template.imports.AccountsTemplateImport;
import com.drarotro.easycapture.core.dao.accounting.AccountTemplateImportDAO;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;

import java.net.UnknownHostException;

import org.bson.types.ObjectId;

public class AccountTemplateImportDAOMongo extends GenericMongoDAO<AccountsTemplateImport>
        implements
        AccountTemplateImportDAO {
    @Inject
    public AccountTemplateImportDAOMongo(
            @Named("mongo.db") AppMongoDatabase database) throws UnknownHostException {
        super(AccountsTemplateImport.class, database, "ACCOUNTS_TEMPLATE_IMPORT_COLLECTION");
    }

    @Override
    public <T> Iterable<T> getByType(Class<T> type) {
        // Matches on the simple class name only, so a type com.x.Foo selects documents whose type
        // field is "Foo".
        return getCollection()
                .find("{type : \"" + type.getSimpleName() + "\"}")
                .as(type);
    }

    @Override
    public AccountsTemplateImport getDefault() {
        return getCollection()
                .findOne("{templateDefault : true}")
                .as(AccountsTemplateImport.class);
    }

    @Override
    public boolean changeTemplateUsed(String id) {
        // Clears every current default first, so at most one template holds the flag; if the id
        // then matches nothing, no default remains.
        getCollection()
                .update("{templateDefault : true}")
                .multi()
                .with("{$set : {templateDefault : false}}");

        int nbNewChange = getCollection()
                .update(new ObjectId(id))
                .with("{$set : {templateDefault : true}}")
                .getN();

        // True only when exactly one document got the flag.
        return nbNewChange == 1;
    }
}
