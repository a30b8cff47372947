/*
 * Stores override transcoding values in a Mongo collection through the generic Jongo-based DAO.
 * Each document is keyed by extractor, parent template and an idSources array. The constructor
 * creates the indexes, and the read methods filter on those same fields. Removal by source does
 * not delete documents. It pulls the source ids out of idSources with a multi-document update, and
 * removeUnusedOverrideTranscods then deletes every document left with no sources. A document
 * shared by several sources therefore survives until its last source is pulled.
 */
package com.drarotro.easycapture.core.dao.template.mongoImpl.transcod;

import com.mongodb.BasicDBObject;
import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.easycapture.core.business.document.builder.transcoder.override.OverrideTranscodValue;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;
import com.drarotro.easycapture.core.dao.template.transcod.OverrideTranscodValueDAO;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.jongo.Find;

public class OverrideTranscodValueDAOMongo extends GenericMongoDAO<OverrideTranscodValue>
        implements OverrideTranscodValueDAO {
    @Inject
    public OverrideTranscodValueDAOMongo(@Named("mongo.db") final AppMongoDatabase database)
            throws UnknownHostException {
        super(OverrideTranscodValue.class, database, "OVERRIDE_TRANSCOD_VALUE_COLLECTION");
        createIndex();
    }

    /**
     * Runs on every construction. Mongo treats creating an identical index as a no-op, so repeated
     * startups do not fail here.
     */
    private void createIndex() {
        // global index
        final BasicDBObject keyIndex = new BasicDBObject("idExtractor", 1);
        keyIndex.append("parentIDTemplate", 1);
        keyIndex.append("idSources", 1);
        final BasicDBObject optionIndex = new BasicDBObject("name", "idExtractorAndTemplateAndSource");
        getCollection().getDBCollection().createIndex(keyIndex, optionIndex);

        final BasicDBObject keyIndexAll = new BasicDBObject("idExtractor", 1);
        keyIndex.append("parentIDTemplate", 1);
        keyIndex.append("idSources", 1);
        keyIndex.append("transcodedValue", 1);
        final BasicDBObject optionIndexAll = new BasicDBObject("name", "AllIn");
        getCollection().getDBCollection().createIndex(keyIndexAll, optionIndexAll);
    }

    @Override
    public Iterable<OverrideTranscodValue> getOverrrideTranscodValues(final String idSource,
            final String parentIDTemplate, final String idExtractor, final int page, final int limit) {
        // Placeholders bind in order, so the arguments follow the query text rather than the
        // method signature. Matching idSources against one string selects documents whose array
        // contains that source.
        final Find mc = getCollection().find("{idSources: #, idExtractor: #, parentIDTemplate: #}", idSource, idExtractor,
                parentIDTemplate);
        // A limit of -1 disables paging and returns every match. Otherwise page is zero-based, so
        // page 2 with limit 20 skips 40 documents and returns at most 20.
        if (limit != -1) {
            mc.skip(limit * page).limit(limit);
        }
        return mc.as(OverrideTranscodValue.class);
    }

    @Override
    public OverrideTranscodValue getOverrrideTranscodValue(final String idSource, final String parentIDTemplate,
            final String idExtractor, String value) {
        // Returns null when no document matches all four fields.
        return getCollection().findOne("{idSources: #, idExtractor: #, parentIDTemplate: #, transcodedValue: #}", idSource,
                idExtractor, parentIDTemplate, value).as(OverrideTranscodValue.class);
    }

    @Override
    public void removeByParentTemplate(final String parentIDTemplate, final String idExtractor) {
        // Deletes whole documents for the extractor and template, whatever sources they still
        // hold.
        getCollection().remove("{idExtractor: #, parentIDTemplate: #}", idExtractor, parentIDTemplate);
    }

    @Override
    public void removeByParentTemplateAndSource(final String parentTemplate, final String idSource, final String idExtractor,
            final String transcodedValue, final boolean cleanTranscods) {
        // Multi updates every matching document, not just the first. The pull removes only this
        // source, leaving other sources intact. Cleanup is optional so that callers doing several
        // pulls can delete emptied documents once.
        getCollection().update("{idSources: { $in: [#]}, idExtractor: #, parentIDTemplate: #, transcodedValue: #}", idSource,
                idExtractor, parentTemplate, transcodedValue).multi()
                .with("{ $pull: { idSources: { $in: [#]}}}", idSource);
        if (cleanTranscods) {
            removeUnusedOverrideTranscods();
        }
    }

    @Override
    public void removeByParentTemplateAndSource(final String parentTemplate, final Iterable<String> idSource,
            final String idExtractor) {
        // Materialized once so the same list binds as an array in both $in clauses. An empty list
        // matches nothing, but the cleanup below still runs.
        final List<String> sources = toList(idSource);
        getCollection()
                .update(
                        "{idSources: { $in: #}, idExtractor: #, parentIDTemplate: #}", sources, idExtractor, parentTemplate)
                .multi().with("{ $pull: { idSources: { $in: #}}}", sources);
        removeUnusedOverrideTranscods();
    }

    /**
     * Copies in iteration order and keeps duplicates.
     */
    private static List<String> toList(final Iterable<String> values) {
        final List<String> list = new ArrayList<>();
        values.forEach(list::add);
        return list;
    }

    @Override
    public boolean isOverrideTranscodExist(final String idSource, final String parentTemplate, final String idExtractor) {

        // Existence is true as soon as any one document matches.
        return getCollection().findOne("{idSources: #, idExtractor: #, parentIDTemplate: #}", idSource, idExtractor,
                parentTemplate).as(OverrideTranscodValue.class) != null;
    }

    @Override
    public void removeByParentTemplateAndSource(final String parentTemplate, final String idSource) {
        // No extractor filter here, so the source is pulled from documents of every extractor
        // under the template.
        getCollection().update("{idSources: #, parentIDTemplate: #}", idSource, parentTemplate).multi()
                .with("{ $pull: { idSources: { $in: [#]}}}", idSource);
        removeUnusedOverrideTranscods();
    }

    @Override
    public void removeUnusedOverrideTranscods() {
        // Runs across the whole collection, not just one template, deleting any document whose
        // idSources is missing or empty.
        getCollection().remove("{ $or: [ { \"idSources\": { $exists: false } }, { \"idSources\": {$size: 0} } ] }");
    }

}
