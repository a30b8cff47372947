/*
 * Checks that every index carrying a rectangle sits on one page and that those rectangles line up
 * in a column, as judged by RectangleUtils.isInCol. The filtering, page and rectangle helpers come
 * from ARuleIndexZone, and this class only sets the order in which they are applied.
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
public class VerticalAlignementRule extends ARuleIndexZone {

    @JsonCreator
    public VerticalAlignementRule(@JsonProperty("name") String name,
                                  @JsonProperty("indexID") String indexID,
                                  @JsonProperty("elementsRule") List<AElementRule> elementsRule,
                                  @JsonProperty("canBeIgnored") boolean canBeIgnored) {
        // The rule type is passed as a fixed string rather than read from JSON, so every instance
        // reports the same type.
        super( name, "VerticalAlignementRule", indexID, elementsRule, canBeIgnored);
    }

    @Override
    protected boolean isRuleValidApply(List<DocumentIndexInfo> indexInfo) {

        // On récupere les indexes qui possèdent des rectangles
        List<DocumentIndexInfo> filteredIndexes = filterIndexexToCheckRectangles(indexInfo);

        // With zero or one located index there is nothing to align against, so the rule passes.
        if( filteredIndexes.size() <= 1 ) {
            return true;
        }

        // on créer la liste des rectangles
        List<IOBZone> rectangles = mapIndexesToRectangles(filteredIndexes);

        // on vérifie que les indexs soient dans la même page et que les rectangles soient alignés
        return indexesAreOnSamePage(filteredIndexes) && RectangleUtils.isInCol(rectangles);
    }
}
