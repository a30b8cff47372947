/*
 * Holds the comparator, validation level and search constraint shared by expression rules, and
 * decides how a rule is checked against detected index values. validRule first asks the template
 * whether every index element of the expression lives under the same parent extractor as the
 * rule's own index. If not, all main results are checked together through the list form of calcul
 * with summing on; otherwise each main result is checked on its own. canDeduce and
 * canCalculDefault tell callers whether every index the expression refers to is present among the
 * given infos, while subclasses supply the arithmetic through calcul, deduce and getAccuracy.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.expression;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.business.document.builder.DocIndexGroupedExtractor;
import com.drarotro.easycapture.core.business.document.builder.rules.ARuleIndex;
import com.drarotro.easycapture.core.business.document.builder.rules.element.AElementRule;
import com.drarotro.easycapture.core.business.document.builder.rules.element.IndexElement;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.template.GenericTemplate;

import java.util.List;
import java.util.stream.Collectors;

@JsonTypeInfo(
    use = JsonTypeInfo.Id.NAME,
    include = JsonTypeInfo.As.EXISTING_PROPERTY,
    property = "type"
)
public abstract class ARuleIndexExpression extends ARuleIndex<AElementRule> {
    /**
     * Relation that subclasses read through getComparator to compare the computed value with the
     * expected one.
     */
    private ExpressionRuleComparator comparator;
    /**
     * Stored, serialized and compared in equals, but not read by the rule logic here.
     */
    private ValidationLevel validationLevel;
    /**
     * Only the DeductionEnable value lets canDeduce return true; null counts as no deduction.
     */
    private SearchConstraint searchConstraint;

    @JsonCreator
    public ARuleIndexExpression(
            @JsonProperty("name") String name,
            @JsonProperty("type") String type,
            @JsonProperty("indexID") String indexID,
            @JsonProperty("elementsRule") List elementsRule,
            @JsonProperty("canBeIgnored") boolean canBeIgnored,
            @JsonProperty("comparator") ExpressionRuleComparator comparator,
            @JsonProperty("validationLevel") ValidationLevel validationLevel,
            @JsonProperty("searchConstraint") SearchConstraint searchConstraint
    ) {
        super(name, type, indexID, elementsRule, canBeIgnored);
        this.comparator = comparator;
        this.validationLevel = validationLevel;
        this.searchConstraint = searchConstraint;
    }

    public ExpressionRuleComparator getComparator() {
        return comparator;
    }

    public void setComparator(ExpressionRuleComparator comparator) {
        this.comparator = comparator;
    }

    public ValidationLevel getValidationLevel() {
        return validationLevel;
    }

    public void setValidationLevel(ValidationLevel validationLevel) {
        this.validationLevel = validationLevel;
    }

    public SearchConstraint getSearchConstraint() {
        return searchConstraint;
    }

    public void setSearchConstraint(SearchConstraint searchConstraint) {
        this.searchConstraint = searchConstraint;
    }

    @JsonIgnore
    public boolean canDeduce(){
        return searchConstraint != null && searchConstraint == SearchConstraint.DeductionEnable;
    }

    /**
     * Requires both the DeductionEnable constraint and that every index named by the expression
     * appears among indexInfos.
     */
    @JsonIgnore
    public boolean canDeduce(List<DocumentIndexInfo> indexInfos){
        if(!canDeduce())
            return false;

        return containAllIndex(indexInfos);
    }

    /**
     * Same presence check as canDeduce, but the search constraint is not consulted.
     */
    @JsonIgnore
    public boolean canCalculDefault(List<DocumentIndexInfo> indexInfos){
        return containAllIndex(indexInfos);
    }

    /**
     * Only IndexElement entries are checked and constants and operators are ignored, so an
     * expression with no index elements returns true even for an empty indexInfos.
     */
    private boolean containAllIndex(List<DocumentIndexInfo> indexInfos){
        List<String> idxInfosId=indexInfos.stream().map(k->k.getId()).collect(Collectors.toList());
        return ListOperationUtils.filterAndCastList(getElementsRule().stream(), IndexElement.class).map(IndexElement::getIndexID).allMatch(idxInfosId::contains);
    }

    /**
     * Returns true when at least one IndexElement sits under a different parent extractor than the
     * rule's own index, compared by reference; a null element list gives false.
     */
    private boolean mainIndexShouldBeAdd(GenericTemplate template){
        if(getElementsRule()!=null){
            DocIndexGroupedExtractor mainParent=(DocIndexGroupedExtractor)template.getParentByExtractorID(getIndexID());
            for(AElementRule e : getElementsRule()){
                if(e instanceof IndexElement)
                    if(mainParent!=template.getParentByExtractorID(((IndexElement)e).getIndexID()))
                        return true;
            }
        }

        return false;
    }


    /**
     * When the expression pulls from another parent group, all main results go to the list form of
     * calcul with shouldSum true. Otherwise each main result is checked alone and the first
     * failure returns false, so an empty mainIndex in that branch returns true.
     */
    public boolean validRule(List<DocumentIndexInfo> mainIndex, List<DocumentIndexInfo> infos, GenericTemplate template) {
        if(mainIndexShouldBeAdd(template)){
            return calcul(mainIndex,infos,template,true);
        }
        for(DocumentIndexInfo indexRes:mainIndex){
            if(!calcul(indexRes,infos,template))
                return false;
        }
        return true;
    }


    /**
     * Score derived from the expression's operators; each subclass weights operator kinds
     * differently.
     */
    @JsonIgnore
    public abstract int getAccuracy();

    public abstract String deduce(List<DocumentIndexInfo> docIdx);
    protected abstract boolean calcul(List<DocumentIndexInfo> indexRes, List<DocumentIndexInfo> infos, GenericTemplate template,boolean shouldSum);
    protected abstract boolean calcul(DocumentIndexInfo indexRes, List<DocumentIndexInfo> infos, GenericTemplate template);

    /**
     * Two expressions are equal when the base rule data match and all three enum settings are the
     * same constants.
     */
    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof ARuleIndexExpression))
            return false;
        ARuleIndexExpression other=(ARuleIndexExpression)obj;
        return super.equals(obj) && this.comparator==other.comparator &&
                this.validationLevel==other.validationLevel &&
                this.searchConstraint==other.searchConstraint;
    }
}
