/*
 * Sorts extractors by the display order of their matching IndexToDisplay entry, and places
 * extractors with no entry after all listed ones. Each comparison scans the list linearly, once
 * for each side.
 */
package com.drarotro.easycapture.core.template;

import com.google.inject.Inject;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;

import java.util.Comparator;
import java.util.List;

public class ExtractorComparatorByIndexToDisplay implements Comparator<DocIndexExtractor> {
    private List<IndexToDisplay> indexesToDisplay;

    @Inject
    public ExtractorComparatorByIndexToDisplay(List<IndexToDisplay> pTemplateLoader) {
        this.indexesToDisplay = pTemplateLoader;
    }

    @Override
    public int compare(DocIndexExtractor o1, DocIndexExtractor o2) {
        int o1Order = getExtractorOrderByID(o1.getId());
        int o2Order = getExtractorOrderByID(o2.getId());

        // Two unlisted extractors compare equal, as do two that share an order.
        if(o1Order == o2Order) {
            return 0;
        }

        if(o1Order == -1) {
            return 1;
        }

        if(o2Order == -1) {
            return -1;
        }

        // For example, orders 2 and 5 give -3, so the order-2 extractor sorts first.
        return o1Order - o2Order;
    }

    public int getExtractorOrderByID(String pID) {
        if(indexesToDisplay != null) {
            for (IndexToDisplay extractor: indexesToDisplay) {
                if(extractor.getId().equals(pID)) {
                    return extractor.getOrder();
                }
            }
        }
        // -1 marks an ID that has no entry, or a null list.
        return -1;
    }
}
