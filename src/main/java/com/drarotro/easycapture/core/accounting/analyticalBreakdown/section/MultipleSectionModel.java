/*
 * Pairs the section combinations kept by the parent class with a rule type and a number, and turns
 * that rule into a concrete ventilated line for a given total. Copies are deep, because each
 * combination is rebuilt through its own copy constructor. A REST rule carries no amount of its
 * own, and isRest lets the grid find such rules so they can receive the leftover.
 */
package com.drarotro.easycapture.core.accounting.analyticalBreakdown.section;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.ISectionModelValue;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Extension of Multiple section that contained the value for line
 * Command for ventilating grid
 */
public class MultipleSectionModel extends MultipleSection implements ISectionModelValue {

    /** tye of value */
    private TYPEVALUE typeValue;
    /**value */
    private double value;

    @JsonCreator
    public MultipleSectionModel(@JsonProperty("sectionCombinations") List<SectionCombination> sectionCombinations, @JsonProperty("typeValue") TYPEVALUE typeValue, @JsonProperty("value") double value) {
        super(sectionCombinations);
        this.typeValue = typeValue;
        this.value = value;
    }

    /**
     * Each combination is rebuilt through SectionCombination's copy constructor, while null
     * entries stay null in place. Edits to the copy's combinations therefore do not reach the
     * source. The argument must not be null.
     */
    public MultipleSectionModel(MultipleSectionModel pMultipleSectionModel) {
        this(pMultipleSectionModel.getSectionCombinations()!=null? pMultipleSectionModel.getSectionCombinations().stream().map(s -> s != null ? new SectionCombination(s) : null).collect(Collectors.toList()):null
                ,pMultipleSectionModel.getTypeValue(), pMultipleSectionModel.getValue());
    }

    @Override
    public double getValue() {
        return value;
    }

    @Override
    public TYPEVALUE getTypeValue() {
        return typeValue;
    }

    public void setTypeValue(TYPEVALUE typeValue) {
        this.typeValue = typeValue;
    }

    public void setValue(double value) {
        this.value = value;
    }


    /**
     * create multiple Ventilated line and initialize Amouunt in accordance with total amount
     * @param pTotalAmount total amount of transaction
     * @return result
     */
    public MultipleVentilatedLine createMultipleVentilatedLine(double pTotalAmount){
        // Starts from an empty line with amount 0 and type REST. Null combinations are dropped
        // here, unlike in the copy constructor.
        MultipleVentilatedLine result = new MultipleVentilatedLine();
        if(getSectionCombinations()!=null){
            result.setSectionCombinations(getSectionCombinations().stream().filter(Objects::nonNull).map(SectionCombination::new).collect(Collectors.toList()));
        }
        // typeValue must not be null here, or the switch throws. PERCENT takes that share of the
        // total: for example, total 250 with value 20 gives 250 × 20/100 = 50 before rounding.
        // UNIT uses the value as a fixed amount. REST matches no case and keeps 0 until the grid
        // fills it from the gap.
        switch (typeValue){
            case PERCENT:
                result.setAllocatedAmountPercent(pTotalAmount, value);
                break;
            case UNIT:
                result.setAllocatedAmount(value);
                break;
        }

        //set type value
        result.setTypeValue(getTypeValue());
        return result;
    }

    @Override
    public boolean isRest() {
        return typeValue == TYPEVALUE.REST;
    }
}
