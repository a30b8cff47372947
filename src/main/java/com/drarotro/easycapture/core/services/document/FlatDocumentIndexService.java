/*
 * Builds the flat set of index values for a document from detected indexes and optional article
 * lines. It then walks the template's active extractors to add an entry for every field that
 * detection left missing. A missing entry is reused from an older flat set when one has the same
 * ID and unit, and is otherwise built by the extractor. Simple extractors, simple groups and
 * article lines each fill gaps in their own way, and other extractor kinds add nothing.
 */
package com.drarotro.easycapture.core.services.document;

import com.google.inject.Inject;
import com.drarotro.easycapture.core.business.document.builder.DocIndexArticleLine;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorSimpleGroup;
import com.drarotro.easycapture.core.business.document.builder.SimpleDocIndexExtractor;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.business.flatDetections.index.AIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.ArticleLineInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;
import com.drarotro.easycapture.core.template.Template;

import java.util.List;

public class FlatDocumentIndexService {

    @Inject
    public FlatDocumentIndexService() {
    }

    /**
     * A null article-line list is skipped. No older set is passed, so every missing field gets a
     * freshly built entry.
     */
    public FlatDocumentIndexes buildFlatDocumentDetection(List<IndexInfo> indexInfos, List<ArticleLineInfo> articleLineInfos, Template template) {

        FlatDocumentIndexes flatDocumentIndexes = new FlatDocumentIndexes();
        flatDocumentIndexes.addAllInfos(indexInfos);

        if (articleLineInfos != null) {
            flatDocumentIndexes.addAllInfos(articleLineInfos);
        }

        addMissingAndManualFields(template, flatDocumentIndexes, null);

        return flatDocumentIndexes;
    }

    /**
     * Also callable with a previous flat set so that earlier values are kept. A null template or a
     * null extractor list leaves the set unchanged, although the loop walks only the active
     * extractors.
     */
    public void addMissingAndManualFields(Template template, FlatDocumentIndexes flatDocumentIndexes, FlatDocumentIndexes oldFlatDocumentIndexes) {
        if( template != null && template.getExtractors() != null){
            for (DocIndexExtractor ext : template.getActiveExtractors()) {
                this.addEmptyIndexInfoFromExtractor(flatDocumentIndexes, ext, oldFlatDocumentIndexes);
            }
        }
    }

    /**
     * A simple extractor adds one entry at unit 1, and only when getIndexInfoByID finds nothing
     * for its ID.
     */
    private void addEmptyIndexInfoFromExtractor(FlatDocumentIndexes pFlatDocumentIndexes, DocIndexExtractor pExtractor, FlatDocumentIndexes oldFlatDocumentIndexes) {
        if (pExtractor instanceof DocIndexExtractorImpl) {
            DocIndexExtractorImpl indexExtractor = (DocIndexExtractorImpl) pExtractor;
            // Créé un index vide du extracteur si aucun index n'a été trouvé
            if (pFlatDocumentIndexes.getIndexInfoByID(indexExtractor.getId()) == null) {
                DocumentIndexInfo indexInfo = this.getOrCreateDocumentIndexInfo(oldFlatDocumentIndexes, indexExtractor, 1);
                pFlatDocumentIndexes.addInfos(indexInfo);
            }
        } else if (pExtractor instanceof DocIndexExtractorSimpleGroup) {
            addEmptyIndexInfoInGroup(pFlatDocumentIndexes, (DocIndexExtractorSimpleGroup) pExtractor, oldFlatDocumentIndexes);
        } else if (pExtractor instanceof DocIndexArticleLine) {
            addEmptyIndexInfoInArticleLines(pFlatDocumentIndexes, (DocIndexArticleLine) pExtractor, oldFlatDocumentIndexes);
        }
    }

    /**
     * Gaps are filled only inside article lines that already exist for this extractor, using each
     * line's own unit. With no lines, nothing is added.
     */
    private void addEmptyIndexInfoInArticleLines(FlatDocumentIndexes pFlatDocumentIndexes, DocIndexArticleLine pLineExtractor, FlatDocumentIndexes oldFlatDocumentIndexes) {
        List<ArticleLineInfo> articleLineInfos = pFlatDocumentIndexes.getArticleLines(pLineExtractor.getId());

        for (SimpleDocIndexExtractor extractor : pLineExtractor.getDocIndexExtractorsActivated()) {
            for (ArticleLineInfo lineInfo : articleLineInfos) {
                String indexID = extractor.getId();
                if (lineInfo.getIndexInfoByID(indexID) == null) {
                    int idUnit = lineInfo.getIdUnit();
                    DocumentIndexInfo indexInfo = this.getOrCreateDocumentIndexInfo(oldFlatDocumentIndexes, extractor, idUnit);
                    lineInfo.addIndexInfo(indexInfo);
                }
            }
        }
    }

    private void addEmptyIndexInfoInGroup(FlatDocumentIndexes pFlatDocumentIndexes, DocIndexExtractorSimpleGroup pGroupExtractor, FlatDocumentIndexes oldFlatDocumentIndexes) {

        // The highest unit among existing entries that belong to the group's activated extractors,
        // or 1 if there are none. Example: A at unit 1 and B at unit 3 give 3, so A gets units 2
        // and 3 and B gets units 1 and 2.
        int maxIdUnit = pFlatDocumentIndexes.getIndexInfosFilter().stream()
                .filter(indexInfo -> pGroupExtractor.getDocIndexExtractorsActivated().stream()
                        .anyMatch(idx -> idx.getId().equals(indexInfo.getId())))
                .mapToInt(AIndexInfo::getIdUnit)
                .max()
                .orElse(1);
        for (SimpleDocIndexExtractor extractor : pGroupExtractor.getDocIndexExtractorsActivated()) {
            for (int i = 1; i <= maxIdUnit; i++) {

                if (pFlatDocumentIndexes.getIndexInfoByID(extractor.getId(), i) == null) {

                    final DocumentIndexInfo newIndexInfo = getOrCreateDocumentIndexInfo(oldFlatDocumentIndexes, extractor, i);
                    // Forces the unit, because an entry built by the extractor is not given i.
                    newIndexInfo.setIdUnit(i);
                    pFlatDocumentIndexes.addInfos(newIndexInfo);
                }
            }

        }
    }

    /**
     * An entry from the older set at the same ID and unit takes precedence over a freshly built
     * one.
     */
    private DocumentIndexInfo getOrCreateDocumentIndexInfo(FlatDocumentIndexes oldFlatDocumentIndexes, SimpleDocIndexExtractor extractor, int idUnit) {
        DocumentIndexInfo indexInfo = null;

        if(oldFlatDocumentIndexes != null) {
            indexInfo = oldFlatDocumentIndexes.getIndexInfoByID(extractor.getId(), idUnit);
        }
        if(indexInfo == null) {
            indexInfo = extractor.buildIndexInfo();
        }

        return indexInfo;
    }
}
