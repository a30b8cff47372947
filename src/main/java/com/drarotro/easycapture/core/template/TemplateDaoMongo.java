/*
 * Stores and queries template records in two MongoDB collections through Jongo, each fetched by
 * name from the injected database on every call. Building the DAO creates an ascending index on
 * documentType in the generic indexes collection, so a database failure there surfaces at
 * construction. Most reads and writes target that collection and filter on documentType and
 * isDefault, with Jongo query strings whose # placeholders are bound to the method arguments.
 * Buyer templates are only saved and counted.
 */
package com.drarotro.easycapture.core.template;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.mongodb.BasicDBObject;
import com.mongodb.client.model.DBCollectionUpdateOptions;
import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.easycapture.core.dao.bean.DaoDatabaseException;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bson.types.ObjectId;
import org.jongo.MongoCollection;

public class TemplateDaoMongo implements TemplateDao
{
    public static final String                  GENERIC_INDEXES_TEMPLATE = "GENERIC_INDEXES_TEMPLATE";
    public static final String                  GENERIC_BUYER_TEMPLATE   = "GENERIC_BUYER_TEMPLATE";

    @Inject
    private final AppMongoDatabase  database;

    @Inject
    public TemplateDaoMongo(@Named("mongo.db") AppMongoDatabase database)
    {
        this.database = database;

        // Running this on every construction reissues the same request; MongoDB leaves an
        // identical existing index unchanged.
        putIndexOnThirdPartCollection();
    }

    public void putIndexOnThirdPartCollection() throws DaoDatabaseException
    {
        // Key value 1 makes the index ascending on documentType, and the options object names the
        // index "DocumentType".
        BasicDBObject keyIndex = new BasicDBObject("documentType", 1);
        BasicDBObject optionIndex = new BasicDBObject("name", "DocumentType");

        getGenericIndexesTemplateCollection().getDBCollection().createIndex(keyIndex, optionIndex);
    }

    public AppMongoDatabase getDatabase()
    {
        return database;
    }

    // ############################################
    // #### INDEXES PART

    private MongoCollection getGenericIndexesTemplateCollection()
    {
        return database.get(GENERIC_INDEXES_TEMPLATE);
    }


    @Override
    public Iterable<Template> listAllGenericIndexesTemplate() throws DaoDatabaseException
    {
        return this.getGenericIndexesTemplateCollection().find().as(Template.class);
    }

    @Override
    public Iterable<Template> getAllGenericAccountingTemplate() throws DaoDatabaseException {
        // Only documents whose accountingEnable is exactly true match; a missing or false field
        // excludes the template.
        return this.getGenericIndexesTemplateCollection().find("{\"accountingEnable\": true}").as(Template.class);
    }

    @Override
    public Template getGenericIndexesTemplate() throws DaoDatabaseException
    {
        // findOne returns a single matching document, so if several templates carry isDefault
        // true, the one returned is not chosen by any order here; it returns null when none
        // matches.
        return this.getGenericIndexesTemplateCollection().findOne("{isDefault: true}").as(Template.class);
    }

    @Override
    public void saveGenericIndexesTemplate(Template bean) throws DaoDatabaseException
    {
        this.getGenericIndexesTemplateCollection().save(bean);
    }



    // ############################################
    // #### DOCUMENT TYPE PART

    private MongoCollection getGenericBuyerTemplateCollection()
    {
        return database.get(GENERIC_BUYER_TEMPLATE);
    }

    @Override
    public void saveGenericBuyerTemplate(BuyerTemplate bean) throws DaoDatabaseException
    {
        this.getGenericBuyerTemplateCollection().save(bean);
    }

    @Override
    public long countAllGenericBuyerTemplate() throws DaoDatabaseException
    {
        return this.getGenericBuyerTemplateCollection().count();
    }

    @Override
    public Iterable<Template> getGenericIndexesTemplateByType(String type)
    {
        // The type string is bound to the # placeholder, so it is matched as a value rather than
        // spliced into the query text.
        return this.getGenericIndexesTemplateCollection().find("{documentType: #}", type).as(Template.class);
    }

    @Override
    public Template getDefaultGenericIndexesTemplateByType(String type)
    {
        Template template = this.getGenericIndexesTemplateCollection().findOne("{documentType: #, isDefault: true}", type).as(Template.class);

        return template;
    }

    @Override
    public Template getGenericIndexesTemplateByID(String pID)
    {
        // new ObjectId rejects a string that is not a valid 24-hex-digit id by throwing
        // IllegalArgumentException.
        return this.getGenericIndexesTemplateCollection().findOne(new ObjectId(pID)).as(Template.class);
    }

    @Override
    public int deleteIndexTemplate(String templateID)
    {
        // A null id returns 0, the same result as removing nothing, without reaching the database.
        if(templateID == null) return 0;

        return this.getGenericIndexesTemplateCollection().remove(new ObjectId(templateID)).getN();
    }

    @Override
    public int createIndexTemplate(Template template)
    {
        // save inserts the template or replaces the stored one with the same _id, and the write
        // result's count is returned.
        return this.getGenericIndexesTemplateCollection().save(template).getN();
    }

    @Override
    public int setAllTemplateDefaultStateFalse(String pDocumentType)
    {
        // multi() applies the $set to every template of the document type instead of only the
        // first match.
        return this.getGenericIndexesTemplateCollection().update("{documentType: #}", pDocumentType).multi().with("{ $set : { isDefault: false}}").getN();
    }

    @Override
    public int updateValueTranscoderHashID(String idTemplate, String idExtractor)
    {
        DBCollectionUpdateOptions updateOptions = new DBCollectionUpdateOptions();
        // The filter binds the identifier ext to each extractors element that has a
        // valueTranscoder and whose id equals idExtractor.
        List<BasicDBObject> arrayFilterOptions = Collections.singletonList(
                new BasicDBObject("ext.valueTranscoder", new BasicDBObject("$exists",true)).append("ext.id", idExtractor)
        );
        updateOptions.arrayFilters(arrayFilterOptions);
        // The hash is generated once per call, so every matched element of the one template
        // selected by _id receives the same new value.
        return this.getGenericIndexesTemplateCollection().getDBCollection().update(new BasicDBObject("_id", new ObjectId(idTemplate)),
                new BasicDBObject("$set", new BasicDBObject("extractors.$[ext].valueTranscoder.hashID", ObjectId.get().toString())), updateOptions).getN();
    }

    @Override
    public Iterable<Template> getDefaultsGenericIndexesTemplateByType(List<String> docTypes)
    {
        // With an empty list, $in matches nothing, so the result is empty.
        return this.getGenericIndexesTemplateCollection().find("{documentType : { $in : #}, isDefault: true}", docTypes).as(Template.class);
    }

    @Override
    public Iterable<Template> getGenericIndexesTemplatesByType(List<String> docTypes) {
        return this.getGenericIndexesTemplateCollection().find("{documentType : { $in : #}}", docTypes).as(Template.class);
    }
}
