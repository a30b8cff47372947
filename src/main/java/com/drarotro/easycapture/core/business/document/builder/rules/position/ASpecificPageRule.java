/*
 * Base for rules that require each of this rule's detections to sit on chosen pages, or to stay
 * off them. pecksUsefulInfos stores the document's page count, which PageConstantElement checks
 * receive, so it must run before validation; until then nbTotalPage is 0. isRuleValidApply splits
 * the elements into page constants and decimal page numbers. It then asks the subclass's check
 * about every unlocked, non-deduced detection.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.position;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.business.document.builder.rules.element.AElementRule;
import com.drarotro.easycapture.core.business.document.builder.rules.element.DecimalConstantElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.PageConstantElement;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;
import com.drarotro.easycapture.core.model.bean.DocumentBean;

import java.util.List;

public abstract class ASpecificPageRule extends ARuleIndexZone {

    protected int nbTotalPage;

    @JsonCreator
    public ASpecificPageRule(@JsonProperty("name") String name,
                          @JsonProperty("indexID") String indexID,
                          @JsonProperty("elementsRule") List<AElementRule> elementsRule,
                          @JsonProperty("canBeIgnored") boolean canBeIgnored,
                          @JsonProperty("type") String type) {
        super(name, type, indexID, elementsRule, canBeIgnored);
    }

    @Override
    public void pecksUsefulInfos(DocumentBean bean) {
        this.nbTotalPage = bean.getNbPage();
    }


    @Override
    protected boolean isRuleValidApply(List<DocumentIndexInfo> indexInfo) {
        List<DocumentIndexInfo> infos= getMyIndexInfos(indexInfo);

        // nothing to check
        if (infos == null || this.getElementsRule() == null || this.getElementsRule().isEmpty()){
            return true;
        }

        // Elements of other types fall through both filters and are ignored by check.
        List<DecimalConstantElement> decimalConstantElements= ListOperationUtils.filterAndCastList(this.getElementsRule(), DecimalConstantElement.class);

        List<PageConstantElement> pageConstantElements= ListOperationUtils.filterAndCastList(this.getElementsRule(), PageConstantElement.class);

        // allMatch on an empty stream is true, so a rule with no matching detection passes; one
        // failing detection fails the whole rule.
        return infos.stream().allMatch(i-> this.check(decimalConstantElements, pageConstantElements, i));
    }

    protected abstract boolean check(List<DecimalConstantElement> decimalConstantElements,
                                  List<PageConstantElement> pageConstantElements, IndexInfo info);
}
