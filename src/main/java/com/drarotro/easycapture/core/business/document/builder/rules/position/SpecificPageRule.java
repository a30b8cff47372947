/*
 * Passes when each detection of this rule's index is on at least one listed page, given either by
 * a page constant or by a decimal page number.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.position;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.easycapture.core.business.document.builder.rules.element.AElementRule;
import com.drarotro.easycapture.core.business.document.builder.rules.element.DecimalConstantElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.PageConstantElement;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;

import java.util.List;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type")
public class SpecificPageRule extends ASpecificPageRule {

    @JsonCreator
    public SpecificPageRule(@JsonProperty("name") String name,
                            @JsonProperty("indexID") String indexID,
                            @JsonProperty("elementsRule") List<AElementRule> elementsRule,
                            @JsonProperty("canBeIgnored") boolean canBeIgnored) {
        super(name, indexID, elementsRule, canBeIgnored,"SpecificPageRule");
    }

    @Override
    protected boolean check(List<DecimalConstantElement> decimalConstantElements,
                            List<PageConstantElement> pageConstantElements,
                            IndexInfo info) {
        // Either list can satisfy the check. With a decimal constant of 1, a detection on page 1
        // passes and one on page 2 fails unless a page constant claims it. When both lists are
        // empty but other elements exist, anyMatch is false and every detection fails.
        return pageConstantElements.stream().anyMatch(e -> e.belongToPage(info, this.nbTotalPage)) ||
                decimalConstantElements.stream().anyMatch(e -> DataUtil.almostEqual(e.getValue(), info.getNumPage(), 0.1));
    }
}
