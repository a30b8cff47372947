/*
 * Stores transcoding values in a Mongo collection through the generic Jongo-based DAO, keyed by
 * extractor, parent template and a shared idSources array. One document can serve several sources.
 * addSharedSourceToTranscod adds more sources to the documents a source already uses, and the
 * removal methods pull sources out. removeUnusedTranscods then deletes documents whose source list
 * has become empty. Lookups match a single source against that array, either paged within one
 * extractor or unpaged across all extractors of a template.
 */
package com.drarotro.easycapture.core.dao.template.mongoImpl.transcod;

import com.mongodb.BasicDBObject;
import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.easycapture.core.business.document.builder.transcoder.TranscodValue;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;
import com.drarotro.easycapture.core.dao.template.transcod.TranscodValueDAO;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.jongo.Find;

public class TranscodValueDAOMongo extends GenericMongoDAO<TranscodValue> implements TranscodValueDAO {
    @Inject
    public TranscodValueDAOMongo(@Named("mongo.db") final AppMongoDatabase database) throws UnknownHostException {
        super(TranscodValue.class, database, "TRANSCOD_VALUE_COLLECTION");
        createIndex();
    }

    /**
     * Called from the constructor. Creating an index that already exists with the same keys and
     * name does not fail.
     */
    private void createIndex() {
        // global index
        final BasicDBObject keyIndex = new BasicDBObject("idExtractor", 1);
        keyIndex.append("parentIDTemplate", 1);
        keyIndex.append("idSources", 1);
        final BasicDBObject optionIndex = new BasicDBObject("name", "idExtractorAndTemplateAndSource");
        getCollection().getDBCollection().createIndex(keyIndex, optionIndex);

        // The four-field key covers queries that also filter on transcodedValue, such as the
        // targeted removal below.
        final BasicDBObject keyIndexFull = new BasicDBObject("parentIDTemplate", 1);
        keyIndexFull.append("idSources", 1);
        keyIndexFull.append("idExtractor", 1);
        keyIndexFull.append("transcodedValue", 1);
        final BasicDBObject optionIndexFull = new BasicDBObject("name", "parentIDTemplate_idSources_idExtractor_transcodedValue");
        getCollection().getDBCollection().createIndex(keyIndexFull, optionIndexFull);
    }

    @Override
    public Iterable<TranscodValue> getTranscodValues(final String parentIDTemplate, final String idSource,
            final String idExtractor, final int page, final int limit) {
        // Arguments follow the placeholder order (extractor, source, template), not the parameter
        // order of the signature.
        final Find mc = getCollection().find(
                "{idExtractor: #, idSources: #, parentIDTemplate: #}", idExtractor, idSource, parentIDTemplate);
        // A limit of -1 returns all matches. Otherwise skip is limit times the zero-based page,
        // for example page 1 with limit 50 skips 50.
        if (limit != -1) {
            mc.skip(limit * page).limit(limit);
        }
        return mc.as(TranscodValue.class);
    }

    @Override
    public void removeByParentTemplate(final String parentIDTemplate, final String idExtractor) {
        // Removes the documents outright instead of pulling sources.
        getCollection().remove("{idExtractor: #, parentIDTemplate: #}", idExtractor, parentIDTemplate);
    }

    @Override
    public void removeByParentTemplateAndSource(final String parentTemplate, final Iterable<String> idSource, final String idExtractor,
            final String transcodedValue, final boolean cleanTranscods) {
        final List<String> sources = toList(idSource);
        // Only documents with this exact transcodedValue are touched. Pulling with $in removes
        // each listed source, so ["A","B"] minus ["B"] leaves ["A"].
        getCollection().update("{idExtractor: #, idSources: { $in: #}, parentIDTemplate: #, transcodedValue: #}", idExtractor,
                sources, parentTemplate, transcodedValue).multi()
                .with("{ $pull: { idSources: { $in: #}}}", sources);
        if (cleanTranscods) {
            removeUnusedTranscods();
        }
    }

    @Override
    public void removeByParentTemplateAndSource(final String parentTemplate, final Iterable<String> idSource,
            final String idExtractor) {
        final List<String> sources = toList(idSource);
        getCollection()
                .update("{idExtractor: #, idSources: { $in: #}, parentIDTemplate: #}", idExtractor, sources, parentTemplate)
                .multi().with("{ $pull: { idSources: { $in: #}}}", sources);
        // Always cleans, so a document whose last source was pulled is deleted in the same call.
        removeUnusedTranscods();
    }

    private static List<String> toList(final Iterable<String> values) {
        final List<String> list = new ArrayList<>();
        values.forEach(list::add);
        return list;
    }

    @Override
    public void removeByParentTemplateAndSource(final String parentTemplate, final String idSource) {
        // Ignores the extractor, so the source is detached from every document of the template.
        getCollection().update("{idSources: #, parentIDTemplate: #}", idSource, parentTemplate).multi()
                .with("{ $pull: { idSources: { $in: [#]}}}", idSource);
        removeUnusedTranscods();
    }

    @Override
    public boolean isTranscodExist(final String idSource, final String parentID, final String idExtractor) {
        // Returns true if any document of that source, extractor and template exists.
        return getCollection().findOne(
                "{idSources: #, idExtractor: #, parentIDTemplate: #}", idSource, idExtractor, parentID)
                .as(TranscodValue.class) != null;
    }

    @Override
    public Iterable<TranscodValue> getTranscodValues(final String parentIDTemplate, final String idSource) {
        // Unpaged and across all extractors, so the result can cover the template's whole set for
        // that source.
        return getCollection()
                .find(
                        "{idSources: #, parentIDTemplate: #}", idSource, parentIDTemplate)
                .as(TranscodValue.class);
    }

    @Override
    public void addSharedSourceToTranscod(final String parentID, final String idSource, final List<String> newIds) {
        // $addToSet with $each skips ids already present. For example, idSources ["A","B"] with
        // source "A" and newIds ["B","C"] becomes ["A","B","C"]. An empty newIds changes nothing.
        getCollection().update("{idSources: #, parentIDTemplate: #}", idSource, parentID).multi()
                .with("{ $addToSet: { idSources: { $each: #}}}", new ArrayList<>(newIds));
    }

    @Override
    public void removeUnusedTranscods() {
        // Collection-wide sweep of documents with a missing or empty idSources.
        getCollection().remove("{ $or: [ { \"idSources\": { $exists: false } }, { \"idSources\": {$size: 0} } ] }");
    }
}
