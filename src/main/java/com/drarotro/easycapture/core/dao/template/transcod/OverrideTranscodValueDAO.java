/*
 * Declares access to override transcoding values: paged and single lookups by source, template and
 * extractor, removal by template, detaching of sources, and deletion of documents left without
 * sources.
 */
package com.drarotro.easycapture.core.dao.template.transcod;

import com.drarotro.easycapture.core.business.document.builder.transcoder.override.OverrideTranscodValue;
import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;

public interface OverrideTranscodValueDAO extends IGenericMongoDAO<OverrideTranscodValue> {

    /**
     * In the Mongo implementation, a limit of -1 returns every match, and page is zero-based.
     */
    Iterable<OverrideTranscodValue> getOverrrideTranscodValues(final String idSource, final String parentIDTemplate,
            final String idExtractor, final int page, final int limit);

    OverrideTranscodValue getOverrrideTranscodValue(final String idSource, final String parentIDTemplate, final String idExtractor,
            String value);

    void removeByParentTemplate(final String parentIDTemplate, final String idExtractor);

    /**
     * cleanTranscods decides whether documents emptied by this pull are deleted right away.
     */
    void removeByParentTemplateAndSource(final String parentTemplate, final String idSource, final String idExtractor,
            final String transcodedValue, final boolean cleanTranscods);

    void removeByParentTemplateAndSource(final String parentTemplate, final Iterable<String> idSource, final String idExtractor);

    boolean isOverrideTranscodExist(final String idSource, final String parentTemplate, final String idExtractor);

    void removeByParentTemplateAndSource(final String parentTemplate, final String idSource);

    /**
     * Deletes documents whose source list is absent or empty, across all templates.
     */
    void removeUnusedOverrideTranscods();

}
