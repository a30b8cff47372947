/*
 * Checks and deduces a date index from an expression that starts with a date constant or date
 * index and then applies durations. calculRule takes the first element as the starting date and
 * walks the rest. Each duration element, together with an optional preceding multiplier and the
 * operator before that, updates the running date through the duration constant. The result is
 * compared with the expected date by the comparator's day-based date comparison, or formatted as
 * text by deduce.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.expression;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.utils.DateUtil;
import com.drarotro.easycapture.core.business.document.builder.rules.element.AElementRule;
import com.drarotro.easycapture.core.business.document.builder.rules.element.DateConstantElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.DateIndexElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.DecimalConstantElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.DecimalIndexElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.DurationConstantElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.DurationConstants;
import com.drarotro.easycapture.core.business.document.builder.rules.element.OperatorElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.RuleOperators;
import com.drarotro.easycapture.core.business.document.builder.rules.helper.DateRuleHelper;
import com.drarotro.easycapture.core.business.document.builder.rules.helper.DecimalRuleHelper;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.template.GenericTemplate;

import java.util.List;

import org.joda.time.DateTime;

@JsonTypeInfo(
    use = JsonTypeInfo.Id.NAME,
    include = JsonTypeInfo.As.EXISTING_PROPERTY,
    property = "type"
)
public class RuleDateExpression extends ARuleIndexExpression {

    /**
     * Fixes the type discriminator to "RuleDateExpression" so serialized rules map back to this
     * class.
     */
    @JsonCreator
    public RuleDateExpression(
        @JsonProperty("name") String name,
        @JsonProperty("indexID") String indexID,
        @JsonProperty("elementsRule") List<AElementRule> elementsRule,
        @JsonProperty("canBeIgnored") boolean canBeIgnored,
        @JsonProperty("comparator") ExpressionRuleComparator comparator,
        @JsonProperty("validationLevel") ValidationLevel validationLevel,
        @JsonProperty("searchConstraint") SearchConstraint searchConstraint
    ) {
        super(name, "RuleDateExpression", indexID, elementsRule, canBeIgnored, comparator, validationLevel, searchConstraint);
    }

    /**
     * A date constant as first element gives its date, and a date index gives the value found in
     * indexInfos. Any other first element, or a null or empty list, yields the instant of new
     * DateTime(0L). Each later element is then passed to updateDateTimeFromElementRule in order,
     * so the date accumulates left to right.
     */
    private DateTime calculRule(List<DocumentIndexInfo> indexInfos){
        DateTime finalDate=new DateTime(0L);
        List<AElementRule> elementRules=getElementsRule();
        if(elementRules!=null && !elementRules.isEmpty()){
            if(elementRules.get(0) instanceof DateConstantElement){
                finalDate=((DateConstantElement)elementRules.get(0)).getDateConstant().getDateTime();
            }else if(elementRules.get(0) instanceof DateIndexElement) {
                finalDate = DateRuleHelper.getValue(indexInfos, ((DateIndexElement) elementRules.get(0)).getIndexID());
            }else{
                return finalDate;
            }

            for (int i = 1; i < elementRules.size(); i++) {
                finalDate=updateDateTimeFromElementRule(indexInfos, finalDate, elementRules, i);
            }

            return finalDate;
        }

        return finalDate;
    }

    /**
     * Only duration elements change the date; every other element returns finalDate unchanged and
     * serves as context for a later duration. For [DateIndex, Plus, 3, Day] at i=3, the multiplier
     * 3 comes from element 2 and the operator from element 1, giving updateDateTime(date, 3,
     * Plus). Without a multiplier it stays 1 and the operator is read right before the duration.
     */
    private DateTime updateDateTimeFromElementRule(List<DocumentIndexInfo> indexInfos, DateTime finalDate, List<AElementRule> elementRules, int i) {
        if(elementRules.get(i) instanceof DurationConstantElement){
            int multiplier = 1;
            boolean multiplierFound=false;
            DurationConstants durationConstant=((DurationConstantElement)elementRules.get(i)).getDurationConstant();
            if(i>0 ){
                if(elementRules.get(i-1) instanceof DecimalConstantElement){
                    // Decimal multipliers are rounded to the nearest int, so 2.6 becomes 3.
                    multiplier=(int) Math.round(((DecimalConstantElement)elementRules.get(i-1)).getValue());
                    multiplierFound=true;
                }else if(elementRules.get(i-1) instanceof DecimalIndexElement){
                    multiplier=(int) Math.round(DecimalRuleHelper.getValue(indexInfos, ((DecimalIndexElement) elementRules.get(i-1)).getIndexID()));
                    multiplierFound=true;
                }
            }

            // the operator precedes the multiplier when there is one, otherwise the duration itself
            int positionOperator= multiplierFound?-2:-1;

            // The operator index must be above zero because position 0 holds the starting date; if
            // no operator is found there, the duration is skipped.
            if(i + positionOperator>0 && elementRules.get(i + positionOperator) instanceof OperatorElement){
                RuleOperators operator = ((OperatorElement) elementRules.get(i + positionOperator)).getrOperator();

                return durationConstant.updateDateTime(finalDate,multiplier,operator);
            }
        }
        return finalDate;
    }

    @Override
    protected boolean isRuleValidApply(List<DocumentIndexInfo> indexInfos) {
        // Compares the computed date with the date read for this rule's own index.
        return getComparator().isCorrect(calculRule(indexInfos),DateRuleHelper.getValue(indexInfos,getIndexID()));
    }

    @Override
    public String deduce(List<DocumentIndexInfo> docIdx) {
        // Formats the computed date as text through DateUtil.format.
        return DateUtil.format(calculRule(docIdx).toDate());
    }

    @Override
    protected boolean calcul(List<DocumentIndexInfo> indexRes, List<DocumentIndexInfo> infos, GenericTemplate template,boolean shouldSum) {
        // Dates are not summed, so only the first main result is checked whatever shouldSum is; an
        // empty list fails.
        if(!indexRes.isEmpty()) {
            return calcul(indexRes.get(0), infos, template);
        }

        return false;
    }

    @Override
    protected boolean calcul(DocumentIndexInfo indexRes,List<DocumentIndexInfo> infos, GenericTemplate template) {
        // The expected value is handed to the Joda DateTime constructor as an object; any
        // exception, from parsing or from calculRule, makes the check fail instead of propagating.
        try {
            DateTime resultExpected = new DateTime(indexRes.getFormattedValue());
            DateTime calculatedResult = calculRule(infos);

            return getComparator().isCorrect(calculatedResult, resultExpected);
        }catch (Exception e){
            return false;
        }
    }

    @Override
    @JsonIgnore
    public int getAccuracy() {
        // Plus counts 40, Minus 20 and any other operator, braces included, 1, so [DateIndex,
        // Plus, 3, Day, Minus, 1, Month] scores 60. A null element list scores 0.
        int nbOperator = 0;
        if (getElementsRule() == null)
            return nbOperator;

        for (AElementRule elementRule : getElementsRule()) {
            if (elementRule instanceof OperatorElement){
                OperatorElement operator = (OperatorElement) elementRule;
                if(operator.getrOperator() == RuleOperators.Plus)
                    nbOperator += 40;
                else if(operator.getrOperator() == RuleOperators.Minus)
                    nbOperator += 20;
                else
                    nbOperator += 1;
            }
        }

        return nbOperator;
    }


}
