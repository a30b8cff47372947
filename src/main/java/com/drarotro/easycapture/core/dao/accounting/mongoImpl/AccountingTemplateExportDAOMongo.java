/*
 * Keeps accounting export templates in one Mongo collection, with a templateDefault flag marking
 * the template in use, and strips a document type from every template that references it.
 */
package com.drarotro.easycapture.core.dao.accounting.mongoImpl;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.easycapture.core.accounting.template.export.AccountingExportTemplate;
import com.drarotro.easycapture.core.dao.accounting.AccountingTemplateExportDAO;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;

import java.net.UnknownHostException;

import org.bson.types.ObjectId;

public class AccountingTemplateExportDAOMongo extends GenericMongoDAO<AccountingExportTemplate>
        implements AccountingTemplateExportDAO {

    @Inject
    public AccountingTemplateExportDAOMongo(
            @Named("mongo.db") AppMongoDatabase database) throws UnknownHostException {
        super(AccountingExportTemplate.class, database, "ACCOUNTS_TEMPLATE_EXPORT_COLLECTION");
    }

    @Override
    public <T> Iterable<T> getByType(Class<T> type) {
        // Selects documents whose type field equals the simple class name, so packages are
        // ignored; results are mapped to the requested type.
        return getCollection()
                .find("{type : \"" + type.getSimpleName() + "\"}")
                .as(type);
    }

    @Override
    public AccountingExportTemplate getDefault() {
        // Yields the first document flagged as default, or null when none is.
        return getCollection()
                .findOne("{templateDefault : true}")
                .as(AccountingExportTemplate.class);
    }

    @Override
    public boolean changeTemplateUsed(String id) {
        // Unsets every current default before flagging the new id, keeping at most one default;
        // true is returned only when exactly one document got the flag.
        getCollection()
                .update("{templateDefault : true}")
                .multi()
                .with("{$set : {templateDefault : false}}");

        int nbNewChange = getCollection()
                .update(new ObjectId(id))
                .with("{$set : {templateDefault : true}}")
                .getN();

        return nbNewChange == 1;
    }


    /**
     * Delete a documentType from all the export templates
     *
     * @param pDocumentTypeID the id of the document to remove
     */
    @Override
    public void removeDocumentTypeFromExportTemplates(String pDocumentTypeID) {
        if (pDocumentTypeID == null) {
            return;
        }

        // Loads every template and saves only those where removeDocumentType reports a change, so
        // untouched templates are not rewritten.
        getAll().forEach(t -> {
            if (t.removeDocumentType(pDocumentTypeID)) {
                save(t);
            }
        });
    }
}
