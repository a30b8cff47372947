/*
 * Passes when this rule's detections that have rectangles, excluding deduced and locked ones, lie
 * on one page and form a single row according to RectangleUtils.isInLine; a column does not count
 * here.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.position;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.business.document.builder.rules.element.AElementRule;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.model.physical.IOBZone;
import com.drarotro.easycapture.core.model.physical.RectangleUtils;

import java.util.List;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type")
public class HorizontalAlignementRule extends ARuleIndexZone {

    @JsonCreator
    public HorizontalAlignementRule(@JsonProperty("name") String name,
                                    @JsonProperty("indexID") String indexID,
                                    @JsonProperty("elementsRule") List<AElementRule> elementsRule,
                                    @JsonProperty("canBeIgnored") boolean canBeIgnored) {
        super(name, "HorizontalAlignementRule", indexID, elementsRule, canBeIgnored);
    }

    @Override
    protected boolean isRuleValidApply(List<DocumentIndexInfo> indexInfo) {
        List<DocumentIndexInfo> filteredIndexes = this.filterIndexexToCheckRectangles(indexInfo);

        // One or zero zones cannot break a row, so the rule passes.
        if (filteredIndexes.size()<=1){
            return true;
        }

        // The zones come from the already filtered entries, so each has a rectangle. If the
        // entries span several pages the rule fails before isInLine runs.
        List<IOBZone> rectangles = this.mapIndexesToRectangles(filteredIndexes);

        // don't validate indexes which are on different pages
        return indexesAreOnSamePage(filteredIndexes) && RectangleUtils.isInLine(rectangles);
    }

}
