/*
 * Builds a string from a rule's elements and compares it with a text index. calculRule walks the
 * elements in order and concatenates constant text, numbers and yyyyMMdd dates, plus the values of
 * other indexes looked up by id through the rule helpers. deduce returns that string as it is.
 * isRuleValidApply compares it with the text found for this rule's own indexID. The calcul
 * overloads compare it with the formatted value of the first main index, with the sub indexes as
 * the lookup source.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.expression;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.business.document.builder.rules.element.AElementRule;
import com.drarotro.easycapture.core.business.document.builder.rules.element.DateConstantElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.DateIndexElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.DecimalConstantElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.DecimalIndexElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.VarcharConstantElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.VarcharIndexElement;
import com.drarotro.easycapture.core.business.document.builder.rules.helper.DateRuleHelper;
import com.drarotro.easycapture.core.business.document.builder.rules.helper.DecimalRuleHelper;
import com.drarotro.easycapture.core.business.document.builder.rules.helper.VarcharRuleHelper;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.template.GenericTemplate;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type")
public class RuleVarcharExpression extends ARuleIndexExpression {

    @JsonCreator
    public RuleVarcharExpression(@JsonProperty("name") String name,
                                 @JsonProperty("indexID") String indexID,
                                 @JsonProperty("elementsRule") List<AElementRule> elementsRule,
                                 @JsonProperty("canBeIgnored") boolean canBeIgnored,
                                 @JsonProperty("comparator") ExpressionRuleComparator comparator,
                                 @JsonProperty("validationLevel") ValidationLevel validationLevel,
                                 @JsonProperty("searchConstraint") SearchConstraint searchConstraint) {
        // Jackson takes the subtype id from the existing "type" property, and this fixed string
        // equals the simple class name that Jackson uses by default as a NAME type id, so
        // serialized rules read back as this class.
        super(name, "RuleVarcharExpression", indexID, elementsRule, canBeIgnored, comparator, validationLevel, searchConstraint);
    }

    @Override
    protected boolean isRuleValidApply(List<DocumentIndexInfo> flatIndexes) {
        // The computed string goes first and the stored text second. VarcharRuleHelper yields the
        // last matching text index, or "" when none matches, so a missing index is compared as an
        // empty string.
        return getComparator().isCorrect(this.calculRule(flatIndexes), VarcharRuleHelper.getValue(flatIndexes, getIndexID()));
    }

    @Override
    public String deduce(List<DocumentIndexInfo> indexInfos) {
        return calculRule(indexInfos);
    }

    /**
     * A null or empty element list yields "". Example: a text constant "AB" followed by a text
     * index holding "12" gives "AB12".
     */
    private String calculRule(List<DocumentIndexInfo> flatDetections){

        String finalString="";
        List<AElementRule> elements = this.getElementsRule();
        if (elements!=null&&!elements.isEmpty()) {
          for (int i = 0; i < elements.size(); i++) {

            // The two constant tests are separate ifs outside the else-if chain below. An element
            // of none of the six handled types adds nothing.
            if ( elements.get(i) instanceof VarcharConstantElement) {
                finalString += (((VarcharConstantElement)elements.get(i)).getStringConstant());
            }

            if ( elements.get(i) instanceof DecimalConstantElement) {
                // Any comma in the number text is replaced by a dot, so a constant of 3.5 appends
                // "3.5".
                finalString += (String.valueOf(((DecimalConstantElement)elements.get(i)).getValue())).replaceAll (",", ".");
            }

             if ( elements.get(i) instanceof DateConstantElement) {
                 DateTime value = ((DateConstantElement)elements.get(i)).getDateConstant().getDateTime();
                 // Dates are written as yyyyMMdd, eight digits with no separators, whether they
                 // come from a constant or from an index.
                 finalString += DateTimeFormat.forPattern("yyyyMMdd").print(value);
             } else if( elements.get(i) instanceof DateIndexElement){

                 // DateRuleHelper returns the current time when no date index matches or the
                 // lookup throws, so a missing date appends today's date rather than nothing.
                 DateTime value = DateRuleHelper.getValue(flatDetections, ((DateIndexElement)elements.get(i)).getIndexID());
                 finalString += DateTimeFormat.forPattern("yyyyMMdd").print(value);
             }

            else if ( elements.get(i) instanceof DecimalIndexElement) {
                // DecimalRuleHelper sums every decimal or numeric index with this id. Two entries
                // of 2 and 1.5 append "3.5", and no entry appends "0.0".
                finalString += (String.valueOf( DecimalRuleHelper.getValue(flatDetections, ((DecimalIndexElement)elements.get(i)).getIndexID()))).replaceAll (",", ".");
            }

            else if ( elements.get(i) instanceof VarcharIndexElement) {
                // Appends "" when no text index has this id; with several matches the last one in
                // the list wins.
                finalString += VarcharRuleHelper.getValue(flatDetections, ((VarcharIndexElement)elements.get(i)).getIndexID());
            }
          }
        }

        return finalString;
    }

    @Override
    protected boolean calcul(List<DocumentIndexInfo> mainIndexes, List<DocumentIndexInfo> subIndexes, GenericTemplate template, boolean lastChance) {
        // Only the first main index is compared; an empty list fails the rule.
        if(!mainIndexes.isEmpty()){
            return calcul(mainIndexes.get(0),subIndexes,template);
        }
        return false;
    }

    @Override
    protected boolean calcul(DocumentIndexInfo mainIndex, List<DocumentIndexInfo> subIndexes, GenericTemplate template) {
        try {
            // The cast throws when the formatted value is not a String, and a null main index
            // throws as well. Every such exception becomes false instead of propagating.
            String resultExpected = (String) mainIndex.getFormattedValue(); // get main value
            String calculatedResult = calculRule(subIndexes); // calculate expression for compare to main
            // The argument order matches isRuleValidApply: calculated string first, expected value
            // second.
            return getComparator().isCorrect(calculatedResult, resultExpected);
        } catch (Exception ex) {
            return false;
        }
    }

    @Override
    @JsonIgnore
    public int getAccuracy() {
        return 0;
    }
}
