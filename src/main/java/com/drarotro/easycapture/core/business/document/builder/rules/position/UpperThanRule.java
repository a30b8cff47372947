package com.drarotro.easycapture.core.business.document.builder.rules.position;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.beehive.model.IOBBeehiveZone;
import com.drarotro.easycapture.core.business.document.builder.rules.element.AElementRule;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;

import java.util.List;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type")
public class UpperThanRule extends ARuleIndexZone {


    @JsonCreator
    public UpperThanRule(@JsonProperty("name") String name,
                         @JsonProperty("indexID") String indexID,
                         @JsonProperty("elementsRule") List<AElementRule> elementsRule,
                         @JsonProperty("canBeIgnored") boolean canBeIgnored) {
        super(name, "UpperThanRule", indexID, elementsRule, canBeIgnored);
    }

    /**
     * Valid when no other index has a rectangle starting above the lowest Y1 of our own index.
     * Fewer than two rectangles, or none of our own, leaves nothing to compare.
     */
    @Override
    protected boolean isRuleValidApply(List<DocumentIndexInfo> indexInfo) {

        // on récupère la liste des indexes non vide et étant des rectangles
        List<DocumentIndexInfo> filteredIndexes = filterIndexexToCheckRectangles(indexInfo);

        if( filteredIndexes.size() <= 1 ) {
            return true;
        }

        // si les indexs ne sont pas dans la même page on retourne que l'on n'est pas valide
        if( !indexesAreOnSamePage(filteredIndexes)) {
            // Indexes on different pages make the rule fail outright, before any Y is compared.
            return false;
        }


        // on recupere les indexs ayant notre ID
        List<DocumentIndexInfo> myIndexes = getMyIndexInfos(filteredIndexes);

        if( myIndexes.isEmpty()) {
            return true;
        }

        // on récupère la zone la plus basse possible
        final double minY = mapIndexesToRectangles(myIndexes).stream()
                .mapToDouble(IOBBeehiveZone::getY1)
                .max()
                .orElse(Double.MIN_VALUE);


        // minY holds the largest Y1 of our rectangles. With ours at 100 and 150 the bound is 150:
        // another index at 120 fails, and one at 150 passes.
        for( DocumentIndexInfo idx : filteredIndexes ) {
            if (idx.getValue().getRectangle().getY1() < minY
                    && ! idx.getId().equals(getIndexID())
            ) {
                return false;
            }

        }

        return true;
    }
}
