/*
 * Makes one single-page document for each input page, keeping the input order.
 */
package com.drarotro.easycapture.core.modelTools.rdocument.implBuilder;

import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RDocument;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RPage;
import com.drarotro.easycapture.core.modelTools.rdocument.DocBuilder;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class DocBuilderOnePagePerDoc implements DocBuilder {

    @Override
    public List<RDocument> apply(List<RPage> rpages) {

        // Null input throws NullPointerException; an empty list gives an empty result.
        return rpages.stream().map(page -> {
            // Each page is renumbered 1 in place, as it is the only page of its document, which
            // changes the caller's page objects.
            page.setNumPage(1);
            return new RDocument(page.getRectangle(), Collections.singletonList(page));
        }).collect(Collectors.toList());
    }

}
