/*
 * Base for rules that judge where an index's detections lie rather than what they contain.
 * Subclasses implement isRuleValidApply with the helpers here. filterIndexexToCheckRectangles
 * picks the entries to check, mapIndexesToRectangles turns them into zones, and
 * indexesAreOnSamePage compares their page numbers. isRuleValid runs that check directly when
 * missing indexes may be skipped, and otherwise hands over to the inherited implementation.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.position;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.business.document.builder.rules.ARuleIndex;
import com.drarotro.easycapture.core.business.document.builder.rules.element.AElementRule;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.model.physical.IOBZone;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type")
public abstract class ARuleIndexZone extends ARuleIndex<AElementRule> {

    @JsonCreator
    public ARuleIndexZone(@JsonProperty("name") String name,
                          @JsonProperty("type") String type,
                          @JsonProperty("indexID") String indexID,
                          @JsonProperty("elementsRule") List<AElementRule> elementsRule,
                          @JsonProperty("canBeIgnored") boolean canBeIgnored) {
        super(name, type, indexID, elementsRule, canBeIgnored);
    }


    /**
     * Calls getValue().getRectangle() with no null check. Callers therefore pass lists that
     * already went through filterIndexexToCheckRectangles with the rectangle check on.
     */
    protected List<IOBZone> mapIndexesToRectangles(List<DocumentIndexInfo> indexes){
        return this.filterUsedIndexInfo(indexes).stream()
                .map(i -> i.getValue().getRectangle())
                .collect(Collectors.toList());
    }

    // don't check if index is deducted or locked value
    // by default should check that indexes has rectangles
    protected List<DocumentIndexInfo> filterIndexexToCheckRectangles(List<DocumentIndexInfo> indexes, boolean checkRectangle){
        // Deduced and locked entries never reach a position check.
        Stream<DocumentIndexInfo> docInProgess = filterUsedIndexInfo(indexes).stream()
                .filter(i->!i.isDeduced() && !i.getLockValue());

        if(checkRectangle){
            // With checkRectangle on, entries lacking a value or a rectangle are removed too,
            // which mapIndexesToRectangles relies on.
            docInProgess = docInProgess.filter(i->i.getValue()!=null&&i.getValue().getRectangle()!=null);
        }

        return docInProgess.collect(Collectors.toList());
    }
    protected List<DocumentIndexInfo> filterIndexexToCheckRectangles(List<DocumentIndexInfo> indexes){
        // The rectangle check is on by default; PagePositionRule calls the two-argument form with
        // false because it reads only page numbers.
        return filterIndexexToCheckRectangles(indexes, true);
    }

    protected boolean indexesAreOnSamePage(List<DocumentIndexInfo> indexes){
        // Zero or one entry counts as being on one page.
        if (indexes.size() <= 1) {
            return true;
        }
        // Each entry is compared with the first one's page. Pages 2, 2, 3 return false at the
        // third entry.
        int idxPage = indexes.get(0).getNumPage();
        for (int i = 1; i < indexes.size(); i++) {
            if (indexes.get(i).getNumPage() != idxPage) {
                return false;
            }
        }

        return true;
    }

    /**
     * Keeps the entries carrying this rule's indexID that are neither locked nor deduced. Returns
     * a new list, which is empty rather than null when nothing matches.
     */
    public List<DocumentIndexInfo> getMyIndexInfos(List<DocumentIndexInfo> indexInfos) {
        List<DocumentIndexInfo> indexes = new ArrayList<>();
        for (DocumentIndexInfo index : indexInfos) {
            if (!index.getLockValue() && !index.isDeduced() && index.getId().equals(getIndexID())) {
                indexes.add(index);
            }
        }
        return indexes;
    }

    @Override
    public boolean isRuleValid(List<DocumentIndexInfo> indexInfos, boolean skipMissingIndex) {
        if (!skipMissingIndex){
            // by default don't allow skip, check if index's provided
            return super.isRuleValid(indexInfos, skipMissingIndex);
        }

        // execute validation
        return isRuleValidApply(indexInfos);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ARuleIndexZone)) {
            return false;
        }
        ARuleIndexZone other = (ARuleIndexZone) obj;
        // The instanceof test also rejects null. Beyond the inherited equality, two zone rules
        // must carry the same type string.
        return super.equals(obj) && Objects.equals(this.getType(), other.getType());
    }
}
