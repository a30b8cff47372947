/*
 * Strategy for grouping scanned pages into documents; each implementation decides how the given
 * pages are split across the returned list.
 */
package com.drarotro.easycapture.core.modelTools.rdocument;

import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RDocument;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RPage;

import java.util.List;

public interface DocBuilder {

    List<RDocument> apply(List<RPage> rpages);
}
