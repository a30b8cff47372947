/*
 * Declares access to transcoding values shared across sources: lookups by template and source,
 * removal by template, detaching of sources, attaching extra sources to existing documents, and
 * deleting documents that end up with no source.
 */
package com.drarotro.easycapture.core.dao.template.transcod;

import com.drarotro.easycapture.core.business.document.builder.transcoder.TranscodValue;
import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;

import java.util.List;

public interface TranscodValueDAO extends IGenericMongoDAO<TranscodValue> {
    /**
     * In the Mongo implementation, a limit of -1 returns every match, and page is zero-based.
     */
    Iterable<TranscodValue> getTranscodValues(final String parentIDTemplate, final String idSource,
            final String idExtractor, final int page, final int limit);

    void removeByParentTemplate(final String parentIDTemplate, final String idExtractor);

    /**
     * cleanTranscods decides whether documents emptied by this pull are deleted right away.
     */
    void removeByParentTemplateAndSource(final String parentTemplate, final Iterable<String> idSource, final String idExtractor,
            final String transcodedValue, final boolean cleanTranscods);

    void removeByParentTemplateAndSource(final String parentTemplate, final Iterable<String> idSource, final String idExtractor);

    void removeByParentTemplateAndSource(final String parentTemplate, final String idSource);

    boolean isTranscodExist(final String idSource, final String parentID, final String idExtractor);

    Iterable<TranscodValue> getTranscodValues(final String parentIDTemplate, final String idSource);

    /**
     * Adds newIds to every document of the template already holding idSource, without duplicating
     * ids.
     */
    void addSharedSourceToTranscod(final String parentID, final String idSource, final List<String> newIds);

    void removeUnusedTranscods();

}
