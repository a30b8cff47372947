/*
 * Evaluates an arithmetic expression of decimal constants, decimal indexes and operators, and
 * compares it with the value of the rule's own index within a tolerance gap. calculRule parses
 * recursively: it splits on the top-level operator of lowest priority, strips enclosing braces, or
 * otherwise multiplies the first element by the rest. Division by zero surfaces as
 * OBDivisionByZeroException, and each caller maps it differently: a pass in isRuleValidApply, a
 * fail in calcul, empty text in deduce. getAccuracy weights division, multiplication and modulo
 * heavily.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.expression;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.easycapture.core.business.document.builder.rules.element.AElementRule;
import com.drarotro.easycapture.core.business.document.builder.rules.element.DecimalConstantElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.DecimalIndexElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.OperatorElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.RuleOperators;
import com.drarotro.easycapture.core.business.document.builder.rules.helper.DecimalRuleHelper;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.model.exceptions.OBDivisionByZeroException;
import com.drarotro.easycapture.core.template.GenericTemplate;

import java.util.Collections;
import java.util.List;

import javax.script.ScriptEngineManager;

@JsonTypeInfo(
    use = JsonTypeInfo.Id.NAME,
    include = JsonTypeInfo.As.EXISTING_PROPERTY,
    property = "type"
)
public class RuleDecimalExpression extends ARuleIndexExpression {
    /**
     * Tolerance handed to the comparator for Equal and NotEqual, and compared approximately in
     * equals.
     */
    private double gap;

    /**
     * Fixes the type discriminator to "RuleDecimalExpression" and stores the tolerance.
     */
    @JsonCreator
    public RuleDecimalExpression(
        @JsonProperty("name") String name,
        @JsonProperty("indexID") String indexID,
        @JsonProperty("elementsRule") List<AElementRule> elementsRule,
        @JsonProperty("canBeIgnored") boolean canBeIgnored,
        @JsonProperty("comparator") ExpressionRuleComparator comparator,
        @JsonProperty("validationLevel") ValidationLevel validationLevel,
        @JsonProperty("searchConstraint") SearchConstraint searchConstraint,
        @JsonProperty("gap") double gap
    ) {
        super(name, "RuleDecimalExpression", indexID, elementsRule, canBeIgnored, comparator, validationLevel, searchConstraint);
        this.gap = gap;
        new ScriptEngineManager();
    }

    private double calculRule(List<DocumentIndexInfo> indexInfos) throws OBDivisionByZeroException {
        return calculRule(getElementsRule(),indexInfos);
    }

    /**
     * An idUnit of -1 is passed down to DecimalRuleHelper when no unit has been chosen.
     */
    private double calculRule(List<AElementRule> elementRules,List<DocumentIndexInfo> indexInfos) throws OBDivisionByZeroException{
        return calculRule(elementRules,indexInfos,-1);
    }

    /**
     * A single element is its own value: a constant directly, a decimal index looked up in
     * indexInfos with idUnit, anything else 0.0. A null or empty list also gives 0.0.
     */
    private double calculRule(List<AElementRule> elementRules,List<DocumentIndexInfo> indexInfos, int idUnit) throws OBDivisionByZeroException{
        if(elementRules!=null && !elementRules.isEmpty()) {
            if (elementRules.size() == 1) {
                if (elementRules.get(0) instanceof DecimalConstantElement) {
                    return ((DecimalConstantElement) elementRules.get(0)).getValue();
                } else if (elementRules.get(0) instanceof DecimalIndexElement) {
                    DecimalIndexElement index = (DecimalIndexElement) elementRules.get(0);
                    return DecimalRuleHelper.getValue(indexInfos, index.getIndexID(),idUnit);
                } else {
                    return 0.0;
                }
            } else {
                // find the top-level operator with the lowest priority to split the expression on
                int nbOpenParenthesis = 0;
                // Starts above any priority so the first eligible operator is taken; ties use <=
                // so the last operator of equal lowest priority wins, making a - b - c split as (a
                // - b) - c.
                int valueLowerOperator = Integer.MAX_VALUE;
                int positionLowerOperator = -1;
                for (int i = 0; i < elementRules.size(); i++) {
                    if (elementRules.get(i) instanceof OperatorElement) {
                        OperatorElement ope = (OperatorElement) elementRules.get(i);

                        // Braces only move the nesting depth and are never split points; operators
                        // inside braces are skipped while the depth is above 0.
                        if (ope.getrOperator() == RuleOperators.OpeningBrace) {
                            nbOpenParenthesis ++;
                        } else if (ope.getrOperator() == RuleOperators.ClosingBrace) {
                            nbOpenParenthesis--;
                        }else if (nbOpenParenthesis == 0) {
                            int opePriority = ope.getrOperator().getPriorityLevel();
                            // Operators whose priority level is 3 are never chosen as split
                            // points.
                            if (opePriority <= valueLowerOperator && opePriority!=3) {
                                valueLowerOperator = opePriority;
                                positionLowerOperator = i;
                            }
                        }

                    }
                }

                // An operator at position 0 is not used as a split, since it would leave an empty
                // left side; both halves are evaluated recursively with the same idUnit.
                if(positionLowerOperator>0){
                    OperatorElement ope = (OperatorElement)elementRules.get(positionLowerOperator);
                    return ope.getrOperator().calculate(calculRule(elementRules.subList(0,positionLowerOperator),indexInfos,idUnit),calculRule(elementRules.subList(positionLowerOperator+1,elementRules.size()),indexInfos,idUnit));

                }else if(elementRules.get(0) instanceof OperatorElement &&
                        ((OperatorElement) elementRules.get(0)).getrOperator() == RuleOperators.OpeningBrace &&
                        elementRules.get(elementRules.size()-1) instanceof OperatorElement &&
                        ((OperatorElement) elementRules.get(elementRules.size()-1)).getrOperator() == RuleOperators.ClosingBrace){
                    // Reached only when no top-level operator splits the list and it is wrapped in
                    // braces; for [(, 3, +, 4, )] the braces are dropped and 3 + 4 is evaluated.
                    return calculRule(elementRules.subList(1,elementRules.size()-1),indexInfos,idUnit);
                }else{
                    // Adjacent operands without an operator between them are multiplied: [2, (, 3,
                    // +, 4, )] finds no top-level operator, so the Multiplier operator is applied
                    // to 2 and the bracketed 3 + 4.
                    return RuleOperators.Multiplier.calculate(calculRule(elementRules.subList(0,1),indexInfos,idUnit),calculRule(elementRules.subList(1,elementRules.size()),indexInfos,idUnit));
                }
            }
        }else {
            return 0.0;
        }
    }

    @Override
    protected boolean isRuleValidApply(List<DocumentIndexInfo> indexInfos) {
        // Here a division by zero counts as a passing rule, unlike in calcul.
        try {
            double result = calculRule(indexInfos);
            double finalResult=DecimalRuleHelper.getValue(indexInfos,getIndexID());

            return getComparator().isCorrect(result,finalResult,gap);
        }catch (OBDivisionByZeroException e){
            return true;
        }
    }

    public double getGap() {
        return gap;
    }

    public void setGap(double gap) {
        this.gap = gap;
    }

    @Override
    public String deduce(List<DocumentIndexInfo> docIdx) {
        try {
            // Rounds to two decimals: 7.456 becomes 745.6, rounds to 746 and gives "7.46".
            return Double.toString(Math.round(calculRule(docIdx) * 100.0) / 100.0);
        }catch (OBDivisionByZeroException e){
            return "";
        }
    }


    @Override
    protected boolean calcul(List<DocumentIndexInfo> indexRes, List<DocumentIndexInfo> infos, GenericTemplate template,boolean shouldSum) {
        // The expected value is the sum of every main result's formatted value, each cast to
        // Double; with one result it is just that value.
        double resultExpected = 0.0;
        for(DocumentIndexInfo res:indexRes){
            resultExpected+=(Double)res.getFormattedValue();
        }
        // A unit is taken from the first result only when results are checked one at a time; when
        // summing, idUnit stays -1.
        int idUnit=-1;
        if(!shouldSum && !indexRes.isEmpty()) {
            idUnit = indexRes.get(0).getIdUnit();
        }

        try {
            double result = calculRule(getElementsRule(), infos, idUnit);
            return getComparator().isCorrect(result, resultExpected, gap);
        }catch (OBDivisionByZeroException e){
            // Here a division by zero fails the check.
            return false;
        }
    }

    @Override
    protected boolean calcul(DocumentIndexInfo indexRes,List<DocumentIndexInfo> infos, GenericTemplate template) {
        // Wraps the single result in a list with summing off, so its unit is used for the index
        // lookups.
        return calcul(Collections.singletonList(indexRes),infos,template,false);
    }

    @Override
    @JsonIgnore
    public int getAccuracy() {
        // Divide counts 40, Multiplier 30, Modulo 20 and any other operator, braces included, 1,
        // so a / b * c scores 70. A null list scores 0.
        int nbOperator = 0;
        if (getElementsRule() == null)
            return nbOperator;

        for (AElementRule elementRule : getElementsRule()) {
            if (elementRule instanceof OperatorElement){
                OperatorElement operator = (OperatorElement) elementRule;
                if(operator.getrOperator() == RuleOperators.Divide)
                    nbOperator += 40;
                else if(operator.getrOperator() == RuleOperators.Multiplier)
                    nbOperator += 30;
                else if(operator.getrOperator() == RuleOperators.Modulo)
                    nbOperator += 20;
                else
                    nbOperator += 1;
            }
        }

        return nbOperator;
    }

    /**
     * Adds to the base equality a type check and an approximate match of gap through
     * DataUtil.amountAlmostEqual.
     */
    @Override
    public boolean equals(Object obj) {
        return super.equals(obj) && obj instanceof RuleDecimalExpression && DataUtil.amountAlmostEqual(((RuleDecimalExpression) obj).gap, this.gap);
    }
}
