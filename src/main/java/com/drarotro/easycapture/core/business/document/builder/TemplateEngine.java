package com.drarotro.easycapture.core.business.document.builder;

import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.model.docData.DocIndexes;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.sourceinformation.ISourceInformation;
import com.drarotro.easycapture.core.model.sourceinformation.ISourceInformationPart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Runs index extractors over the parts of a source document and groups the results by part.
 */
public class TemplateEngine {

    private final ExtractIndexInfo extractIndexInfo;

    @Inject
    public TemplateEngine(final ExtractIndexInfo extractIndexInfo) {
        this.extractIndexInfo = extractIndexInfo;
    }
    /**
     * Search all indexes for each given information part
     * @param extractors all extractors to apply
     * @param rpages the sources of the information
     * @param pParentID the parent id
     * @param pBuyer fix correction index
     * @param pThirdPart fix correction index
     * @return a map associate an information part and the found indexes inside
     */
    public static Map<ISourceInformationPart, List<DocIndexes>> getIndexes(final List<DocIndexExtractorImpl> extractors, final List<ISourceInformationPart> rpages, final String pParentID, final Buyer pBuyer, final ThirdPart pThirdPart) {
        // Each value list follows the order of the extractors. Collectors.toMap throws if two
        // entries of rpages are equal keys.
        return rpages.stream().map(page -> Pair.of(page, extractors.stream().map(extractor -> extractor.apply(page, ExtendedZoneSearch.EXTENDED_ZONE_IF_EMPTY_CUSTOM_ZONE, pParentID, pBuyer, pThirdPart)).collect(Collectors.toList()))).collect(Collectors.toMap(Pair::getKey, Pair::getValue));
    }
    /**
     * Search all indexes for a specific information part
     * @param extractors all extractors to apply
     * @param page the source of the information
     * @param pParentID the parent id
     * @param pBuyer fix correction index
     * @param pThirdPart fix correction index
     * @return a map associate an information part and the found indexes inside
     */
    public static Map<ISourceInformationPart, List<DocIndexes>> getIndexes(final List<DocIndexExtractorImpl> extractors, final ISourceInformationPart page, final String pParentID, final Buyer pBuyer, final ThirdPart pThirdPart) {
        Map<ISourceInformationPart,List<DocIndexes>> singleMap = new HashMap<>();
        singleMap.put(page, extractors.stream().map(extractor -> extractor.apply(page, ExtendedZoneSearch.EXTENDED_ZONE_IF_EMPTY_CUSTOM_ZONE, pParentID, pBuyer, pThirdPart)).collect(Collectors.toList()));
        return singleMap;
    }
    /**
     * Search all index infos for each cached information part of the document
     * @param extractors all extractors to apply
     * @param rdocument the source of the information
     * @param pParentID the parent id
     * @param pBuyer fix correction index
     * @param pThirdPart fix correction index
     * @return a map associate an information part number and the found index infos inside
     */
    public Map<Integer, List<DocumentIndexInfo>> getIndexInfos(final List<DocIndexExtractorImpl> extractors, final ISourceInformation rdocument, final String pParentID, final Buyer pBuyer, final ThirdPart pThirdPart) {
        Map<Integer, List<DocumentIndexInfo>> map = new HashMap<>();
        // Only cached parts are read. Part numbers start at 1. For example, 5 parts with 3 cached
        // process parts 1 to 3 only.
        int maxPagesToUse = rdocument.getNbInformationPartInCache();
        for (int i = 1; i <= rdocument.getNbInformationPart(); i++) {
            if (maxPagesToUse < i) {
                break; // no data from now
            }
            ISourceInformationPart page = rdocument.getInformationPart(i);
            // A missing part is skipped and gets no map entry.
            if (page != null) {
                List<DocumentIndexInfo> indexInfos = extractors
                        .stream()
                        .map(extractor -> extractor.apply(page, ExtendedZoneSearch.EXTENDED_ZONE_IF_EMPTY_CUSTOM_ZONE, pParentID, pBuyer, pThirdPart))
                        .map(extractIndexInfo::toIndexInfos)
                        .reduce(new ArrayList<>(),
                                (l1, l2)-> {l1.addAll(l2); return l1;}
                        );

                // Keyed by the part's own number, not the loop counter. Two parts with the same
                // number leave the last one.
                map.put(page.getPartNumber(), indexInfos);
            }
        }
        return map;
    }

    /**
     * Call all line index of template
     *
     * @param extractors the index group
     * @param pDocument  the document to use
     * @param pParentID  the parent id
     * @param pBuyer     the buyer
     * @param pThirdPart the thirdPart to use
     * @return the map associate the page and all found line indexes
     */
    public static Map<ISourceInformationPart, // source
            Map<String, DocIndexes>> getIndexArticleLines(final DocIndexArticleLine extractors, final ISourceInformation pDocument, final String pParentID, final Buyer pBuyer, final ThirdPart pThirdPart) {
        Map<ISourceInformationPart, // source
                Map<String, DocIndexes>> rPageMapMap = new HashMap<>();
        // Null arguments or no extractors give an empty map instead of throwing.
        if (extractors != null && extractors.getDocIndexExtractors() != null && pDocument != null) {
            for (int i = 1; i <= pDocument.getNbInformationPart(); i++) {
                ISourceInformationPart page =  pDocument.getInformationPart(i);

                // Uses EXTENDED_ZONE rather than the if-empty variant used above. Two extractors
                // with the same id make toMap throw.
                Map<String, DocIndexes> docsIndexes = extractors.getNonTextIndexToSearch().stream().// only the non text indexes
                        map(extractor -> Pair.of(extractor.getId(), extractor.apply(page, ExtendedZoneSearch.EXTENDED_ZONE, pParentID, pBuyer, pThirdPart))).
                        collect(Collectors.toMap(Pair::getKey, Pair::getValue));

                rPageMapMap.put(page, docsIndexes); // all values of the line except text


            }
        }
        return rPageMapMap;
    }
}
