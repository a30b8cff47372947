/*
 * Holds one result line of a section ventilation: the combinations it targets, the amount
 * allocated to them and the rule type behind it. Amounts are set directly, from a percentage of a
 * total, or negated in place. Lines are matched against rules with equalsSectionCombinations and
 * against each other with isSame. Each line also feeds a checksum string, and its coefficient
 * stays out of JSON.
 */
package com.drarotro.easycapture.core.accounting.analyticalBreakdown.section;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.ISectionModelValue;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.IVentilatedLine;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.Section;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/** multiple ventilated line */
public class MultipleVentilatedLine extends MultipleSection implements IVentilatedLine {

    /** allocated amount */
    private double allocatedAmount ;
    /** type of value */
    private ISectionModelValue.TYPEVALUE typeValue;
    /**coefficient */
    @JsonIgnore
    private double coefficient;


    /**
     * Initialisation
     * @param sectionCombinations
     * @param allocatedAmount
     */
    @JsonCreator
    public MultipleVentilatedLine(@JsonProperty("sectionCombinations") List<SectionCombination> sectionCombinations, @JsonProperty("allocatedAmount") double allocatedAmount, @JsonProperty("typeValue") ISectionModelValue.TYPEVALUE typeValue) {
        // A null type falls back to UNIT. The coefficient always starts at 1 here, since JSON
        // never carries it.
        super(sectionCombinations);
        this.allocatedAmount = allocatedAmount;
        this.coefficient = 1;
        this.typeValue = typeValue;
        if(this.typeValue == null){
            this.typeValue = ISectionModelValue.TYPEVALUE.UNIT;
        }
    }

    @Override
    public double getAllocatedAmount() {
        return allocatedAmount;
    }

    public MultipleVentilatedLine(MultipleVentilatedLine pMultipleVentilatedLine) {
        this(
                pMultipleVentilatedLine.getSectionCombinations()!=null? pMultipleVentilatedLine.getSectionCombinations().stream().map(SectionCombination::new).collect(Collectors.toList()):null
                ,pMultipleVentilatedLine.getAllocatedAmount(), pMultipleVentilatedLine.getTypeValue());
        // The delegated constructor reset the coefficient to 1, so the source's value is restored
        // afterwards. Combinations are deep-copied.
        this.coefficient = pMultipleVentilatedLine.getCoefficient();
    }

    /**
     * Initialisation, create empty ventilated line
     */
    public MultipleVentilatedLine() {
        this(new ArrayList<>(),0, ISectionModelValue.TYPEVALUE.REST);
    }

    @Override
    public void setTypeValue(ISectionModelValue.TYPEVALUE typeValue) {
        this.typeValue = typeValue;
    }

    @Override
    public ISectionModelValue.TYPEVALUE getTypeValue() {
        return typeValue;
    }

    @Override
    public boolean isEmpty(){
        // A line is empty only when its amount is near zero and it has no non-null combination. A
        // line with combinations but a zero amount is not empty.
        return DataUtil.almostZero(allocatedAmount) && (getSectionCombinations()==null||getSectionCombinations().isEmpty() || getSectionCombinations().stream().allMatch(Objects::isNull));
    }

    public void setAllocatedAmount(double allocatedAmount) {
        this.allocatedAmount = allocatedAmount;
    }

    @Override
    public void setAllocatedAmountPercent(double pTotalAmount, double pPercent) {
        // The percent is on a 0 to 100 scale: for example, total 480 and percent 25 give 480 ×
        // 0.25 = 120 before DataUtil.amountRounded.
        this.allocatedAmount = DataUtil.amountRounded(pTotalAmount * (pPercent/100));
    }

    @Override
    public void reverseAmount() {
        this.allocatedAmount *= -1 ;
    }

    @JsonIgnore
    public double getCoefficient() {
        return coefficient;
    }

    @JsonIgnore
    public void setCoefficient(double coefficient) {
        this.coefficient = coefficient;
    }

    /**
     * check if Section combination existe in line
     * @param pSectionCombinations search
     * @return result
     */
    public boolean equalsSectionCombinations(List<SectionCombination> pSectionCombinations){
        // Checks one-way containment: the result is true when every given combination has an
        // isSame match here, even if this line holds more. An empty argument gives true, and a
        // null list on either side gives false.
        if(getSectionCombinations() == null || pSectionCombinations == null){
            return false;
        }
        for (SectionCombination sectionCombination : pSectionCombinations) {
            if(getSectionCombinations().stream().noneMatch(s -> s.isSame(sectionCombination))){
                return false;
            }
        }
        return true;
    }


    /**
     * compare two multiple line
     * @param line line to compare with
     * @return result
     */
    public boolean isSame(MultipleVentilatedLine line){
        // Sizes and types must match, and each combination here must find a partner in the other
        // line that is the same object or passes isSame. Amount and coefficient are not compared.
        if(line == null || getSectionCombinations().size() != line.getSectionCombinations().size()){
            return false;
        }
        if(line.getTypeValue() != typeValue){
            return false;
        }
        return  getSectionCombinations().stream().allMatch(thisSection ->  line.getSectionCombinations().stream().anyMatch(otherSection -> otherSection == thisSection || (otherSection != null && otherSection.isSame(thisSection))));
    }

    /**
     * generete string for checksum
     * @param key result
     */
    public void generateStringForChecksum(StringBuilder key){
        if(key == null){
            return;
        }
        // The key is the amount followed by each combination's string, in list order. Type and
        // coefficient take no part, so lines differing only in these give the same text.
        key.append(allocatedAmount);
        if(getSectionCombinations() != null){
            for (SectionCombination s : getSectionCombinations()) {
                key.append(s.generateStringForChecksum());
            }
        }
    }

    @JsonIgnore
    public List<Section> getSections() {
        // Both accessors return one entry per combination in list order, and an immutable empty
        // list when there are no combinations.
        if(getSectionCombinations() == null){
            return Collections.emptyList();
        }
        return getSectionCombinations().stream().map(SectionCombination::getSection).collect(Collectors.toList());
    }


    @JsonIgnore
    public List<GroupSectionDetails> getGroupSectionDetails() {
        if(getSectionCombinations() == null){
            return Collections.emptyList();
        }
        return getSectionCombinations().stream().map(SectionCombination::getGroupSectionDetails).collect(Collectors.toList());
    }
}
