/*
 * Passes when every unlocked, non-deduced detection of this rule's index is on the same page.
 * Unlike the alignment rules it also keeps detections without rectangles.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.position;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.business.document.builder.rules.element.AElementRule;
import com.drarotro.easycapture.core.business.flatDetections.index.AIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;

import java.util.List;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type")
public class PagePositionRule extends ARuleIndexZone {

    @JsonCreator
    public PagePositionRule(@JsonProperty("name") String name,
                            @JsonProperty("indexID") String indexID,
                            @JsonProperty("elementsRule") List<AElementRule> elementsRule,
                            @JsonProperty("canBeIgnored") boolean canBeIgnored) {
        super(name, "PagePositionRule", indexID, elementsRule, canBeIgnored);
    }

    @Override
    protected boolean isRuleValidApply(List<DocumentIndexInfo> indexInfo) {
        // false turns off the rectangle filter, since only page numbers are read.
        List<DocumentIndexInfo> infos = this.filterIndexexToCheckRectangles(indexInfo, false);

        // Guards the get(0) below; no detection means nothing to compare.
        if (infos.isEmpty()){
            return true;
        }

        // The first entry's page is the reference: pages 1, 1, 2 fail, while a single entry always
        // passes.
        int page= infos.get(0).getNumPage();

        return infos.stream().mapToInt(AIndexInfo::getNumPage)
                .allMatch(i -> i == page);
    }
}
