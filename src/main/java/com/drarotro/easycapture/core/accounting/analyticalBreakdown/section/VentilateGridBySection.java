/*
 * Stores a named ventilation grid as an ordered list of section rules and turns it, for a given
 * amount, into a ventilated result. Each rule yields one line in list order, and REST rules then
 * split the leftover gap equally. Under BalancedOnLastLine validation, one line also absorbs
 * whatever rounding leaves. Copies and clones rebuild every rule, so a clone can be edited without
 * touching its source.
 */
package com.drarotro.easycapture.core.accounting.analyticalBreakdown.section;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AAnalyticalBreakdown;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AVentilateGrid;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.ISectionModelValue;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.IVentilated;
import com.drarotro.easycapture.core.accounting.configuration.AnalyticalBreakDownValidation;
import com.drarotro.easycapture.core.accounting.configuration.GeneralAccountingConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * - Command for ventilating by section   <br/>
 * - it contain list of ligne of section to be used for ventilating ( { sectionModel"rule"}) and value of this rule <br/>
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
public class VentilateGridBySection extends AVentilateGrid {
    List<MultipleSectionModel> sectionModels;

    @JsonCreator
    public VentilateGridBySection(@JsonProperty("name") String name, @JsonProperty("sectionModels") List<MultipleSectionModel> sectionModels) {
        super(name);
        this.sectionModels = sectionModels;
    }

    public VentilateGridBySection() {
        this(null,  new ArrayList<>());

    }

    public VentilateGridBySection(VentilateGridBySection pVentilateGridBySection) {
        super(pVentilateGridBySection.getName());
        this.sectionModels = pVentilateGridBySection.getSectionModels() != null ? pVentilateGridBySection.getSectionModels().stream().map(MultipleSectionModel::new).collect(Collectors.toList()) : null;
    }

    public List<MultipleSectionModel> getSectionModels() {
        return sectionModels;
    }

    public void setSectionModels(List<MultipleSectionModel> sectionModels) {
        this.sectionModels = sectionModels;
    }


    @Override
    public AVentilateGrid clone() {
        return new VentilateGridBySection(this);
    }

    @Override
    public boolean isEmpty() {
        return (sectionModels == null || sectionModels.isEmpty() || sectionModels.stream().allMatch(MultipleSection::isEmpty));
    }

    @Override
    public void switchSectionModelToFixValue(double pAmount) {
        // Every rule becomes a fixed amount equal to the full pAmount, not a share of it: with
        // three rules and 100, each asks for 100.
        if(sectionModels == null){
            return;
        }
        sectionModels.forEach(s -> {
            s.setTypeValue(ISectionModelValue.TYPEVALUE.UNIT);
            s.setValue(pAmount);
        });
    }

    @Override
    public IVentilated createVentilated(double pAmount, AAnalyticalBreakdown pVentilation, GeneralAccountingConfiguration pAccountingConfiguration) {
        // Only a VentilationBySection target gets a result; any other breakdown gets null.
        if(pVentilation instanceof VentilationBySection){
            return createVentilatedBySection(pAmount,pAccountingConfiguration);
        }
        return null;
    }


    /**
     * create Ventilated BySection
     * @param totalAmount total
     */
    private VentilatedBySection createVentilatedBySection(double totalAmount, GeneralAccountingConfiguration pAccountingConfiguration) {
        VentilatedBySection result = new VentilatedBySection();
        if( sectionModels == null || sectionModels.isEmpty() ){
            return result;
        }

        // Tracks the line that takes the final balancing. It is the last line built, unless a REST
        // line later receives a share, in which case it becomes the last such REST line.
        MultipleVentilatedLine ventilatedLineForRest =null;

        for (MultipleSectionModel model : sectionModels) {
            MultipleVentilatedLine line = model.createMultipleVentilatedLine( totalAmount);
            result.addLine(line);
            ventilatedLineForRest = line;
        }

        //share the remaining gap between the rest lines
        double gap = result.getAmountGap(totalAmount);
        List<MultipleSectionModel> autobalancedSections = sectionModels.stream().filter(MultipleSectionModel::isRest).collect(Collectors.toList());

        for (MultipleSectionModel sectionM : autobalancedSections) {
            //get ventilated line
            MultipleVentilatedLine ventilatedLine = ListOperationUtils.firstOrDefault(result.getMultipleVentilatedLines(),l -> l.equalsSectionCombinations(sectionM.getSectionCombinations()) && DataUtil.almostZero(l.getAllocatedAmount()));
            if(ventilatedLine != null){
                ventilatedLine.setAllocatedAmount(DataUtil.amountRounded(gap/autobalancedSections.size()));
                ventilatedLineForRest = ventilatedLine;
            }
        }


        // The configuration must not be null whenever rules exist. The chosen line takes the gap
        // still left after rounding, such as any remainder from three shares of 100/3.
        if(pAccountingConfiguration.getAnalyticalBreakDownValidation() == AnalyticalBreakDownValidation.BalancedOnLastLine && ventilatedLineForRest != null){
            ventilatedLineForRest.setAllocatedAmount(DataUtil.amountRounded(ventilatedLineForRest.getAllocatedAmount() + result.getAmountGap(totalAmount)));
        }
        return result;
    }
}
