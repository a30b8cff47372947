/*
 * Puts all the given pages into a single document, whose rectangle is taken from the first page.
 */
package com.drarotro.easycapture.core.modelTools.rdocument.implBuilder;

import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RDocument;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RPage;
import com.drarotro.easycapture.core.modelTools.rdocument.DocBuilder;

import java.util.ArrayList;
import java.util.List;

public class DocBuilderIdentity implements DocBuilder {

    @Override
    public List<RDocument> apply(List<RPage> rpages) {
        ArrayList<RDocument> arrayList = new ArrayList<>();
        // Null or empty input gives an empty list rather than a document with no pages.
        if (rpages != null && rpages.size() > 0)
            arrayList.add(new RDocument(rpages.get(0).getRectangle(), rpages));
        return arrayList;
    }
}
