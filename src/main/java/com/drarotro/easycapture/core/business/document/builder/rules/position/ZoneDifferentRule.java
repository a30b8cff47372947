/*
 * Fails when any two indexes with rectangles share a zone, meaning the rectangles are identical or
 * one encloses the other. Every unordered pair is tested once, so the work grows with the square
 * of the number of rectangles.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.position;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.business.document.builder.rules.element.AElementRule;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.model.physical.IOBZone;

import java.util.List;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type")
public class ZoneDifferentRule extends ARuleIndexZone {


    @JsonCreator
    public ZoneDifferentRule(@JsonProperty("name") String name,
                         @JsonProperty("indexID") String indexID,
                         @JsonProperty("elementsRule") List<AElementRule> elementsRule,
                         @JsonProperty("canBeIgnored") boolean canBeIgnored) {
        super(name, "ZoneDifferentRule", indexID, elementsRule, canBeIgnored);
    }

    @Override
    protected boolean isRuleValidApply(List<DocumentIndexInfo> indexInfo) {

        // on récupère la liste des indexs non vide et étant des rectangles
        List<IOBZone> rectangles = mapIndexesToRectangles(filterIndexexToCheckRectangles(indexInfo));

        // si la liste contient quoique ce soit du type [rect] null [rect]
        if( rectangles == null) {
            return true;
        }

        // sinon on regarde  si les rectangles sont bien differents
        for( int i = 0; i < rectangles.size(); i++) {
            // Starting j at i+1 visits each pair once; for three rectangles the pairs are (0,1),
            // (0,2) and (1,2).
            for( int j = i+1; j < rectangles.size(); j++) {
                // Containment is tested in both directions because either rectangle of the pair
                // can be the inner one.
                if( rectangles.get(i).equals(rectangles.get(j)) || rectangles.get(i).contains(rectangles.get(j)) || rectangles.get(j).contains(rectangles.get(i))) {
                    return false;
                }
            }
        }
        // An empty or single-rectangle list reaches this point without entering the inner loop, so
        // it passes.
        return true;
    }
}
