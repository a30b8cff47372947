/*
 * Passes when each detection of this rule's index is on none of the listed pages. It must match no
 * page constant and have a page number that no decimal constant comes close to.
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
public class SpecificOtherPageRule extends ASpecificPageRule {

    @JsonCreator
    public SpecificOtherPageRule(@JsonProperty("name") String name,
                                 @JsonProperty("indexID") String indexID,
                                 @JsonProperty("elementsRule") List<AElementRule> elementsRule,
                                 @JsonProperty("canBeIgnored") boolean canBeIgnored) {
        super(name, indexID, elementsRule, canBeIgnored,"SpecificOtherPageRule");
    }

    @Override
    protected boolean check(List<DecimalConstantElement> decimalConstantElements,
                         List<PageConstantElement> pageConstantElements,
                         IndexInfo info) {
        // Both conditions must hold. With a decimal constant of 3, a detection on page 3 fails
        // through DataUtil.almostEqual with tolerance 0.1, while one on page 4 passes. Empty lists
        // make noneMatch true.
        return pageConstantElements.stream()
                .noneMatch(e -> e.belongToPage(info, this.nbTotalPage)) &&
                decimalConstantElements.stream().noneMatch(e -> DataUtil.almostEqual(e.getValue(), info.getNumPage(), 0.1));
    }
}
