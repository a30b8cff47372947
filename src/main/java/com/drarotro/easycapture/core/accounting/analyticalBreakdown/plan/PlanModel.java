/*
 * A plan template whose sections carry target values, used to split an amount across the sections
 * of a matching BasicPlan. createVentilatedPlan first builds one line per model section, setting
 * PERCENT and UNIT amounts. It then shares the remaining gap among REST sections, and under
 * BalancedOnLastLine it adds what is still left to one line. This order matters because the REST
 * share depends on what the value pass leaves.
 */
package com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.ISectionModelValue;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.Section;
import com.drarotro.easycapture.core.accounting.configuration.AccountingConfiguration;
import com.drarotro.easycapture.core.accounting.configuration.AnalyticalBreakDownValidation;

import java.util.List;
import java.util.stream.Collectors;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include=JsonTypeInfo.As.PROPERTY, property = "type")
public class PlanModel extends APlan<SectionModel> {

	@JsonCreator
	public PlanModel(@JsonProperty("sections") List<SectionModel> sections, @JsonProperty("code") String code, 
			@JsonProperty("name") String name) {
		super(sections, code, name);
	}
	
	public PlanModel(PlanModel pPlanModel) {
		this(pPlanModel.getSections() != null ? pPlanModel.getSections().stream().map(SectionModel::new).collect(Collectors.toList()) : null, 
				pPlanModel.getCode(), 
				pPlanModel.getName());
	}
	
	/**
	 * Plans match only when both code and name are non-null and equal; a null argument gives
	 * false.
	 */
	public boolean isSamePlan(BasicPlan pPlan) {
		return (pPlan != null && getCode() != null && getCode().equals(pPlan.getCode()) && getName() != null && getName().equals(pPlan.getName()));
	}
	
	/**
	 * pPlan must not be null, and the configuration is read only when both section lists exist. If
	 * either list is null, nothing is added to the returned plan.
	 */
	public VentilatedPlan createVentilatedPlan(double pAmount, BasicPlan pPlan, AccountingConfiguration pAccountingConfig) { 
		
		VentilatedPlan result = new VentilatedPlan(pPlan);
		
		if(getSections() != null && pPlan.getSections() != null) {

			SingleVentilatedLine ventilatedLineForRest = createVentilatedLinesValue(pAmount, pPlan, result);
			ventilatedLineForRest = createVentilatedLinesRest(pAmount, result, ventilatedLineForRest);
			
			// any remaining gap is put on the last line
			if(pAccountingConfig.getAnalyticalBreakDownValidation() == AnalyticalBreakDownValidation.BalancedOnLastLine && ventilatedLineForRest != null) {
				ventilatedLineForRest.setAllocatedAmount(DataUtil.amountRounded(ventilatedLineForRest.getAllocatedAmount() + result.getAmountGap(pAmount)));
			}
			
		}

		return result;
		
	}

	/**
	 * The gap is read once before the loop, while REST lines still hold zero, so every REST line
	 * gets the same share. For example, a gap of 10 over three REST sections gives each
	 * amountRounded(3.333...), and any rounding residue is left for the last-line balancing. A
	 * REST line is found only if its section matched a plan section. Returns the last REST line
	 * found, or the incoming line if none is found.
	 */
	private SingleVentilatedLine createVentilatedLinesRest(double pAmount, VentilatedPlan result,
			SingleVentilatedLine ventilatedLineForRest) {
		
		double gap = result.getAmountGap(pAmount); 
		
		// the gap is shared equally between the REST sections
		List<SectionModel> autobalancedSections = getSections().stream().filter(SectionModel::isRest).collect(Collectors.toList());
		for(SectionModel sectionM : autobalancedSections) {
			
			SingleVentilatedLine ventilatedLine = ListOperationUtils.firstOrDefault(result.getLines(), l -> l != null && l.getSection() != null && l.getSection().equalsValue(sectionM));
			
			if(ventilatedLine != null) {
				ventilatedLine.setAllocatedAmount(DataUtil.amountRounded(gap/autobalancedSections.size()));
				ventilatedLineForRest = ventilatedLine;
			}

		}
		return ventilatedLineForRest;
	}

	/**
	 * Model sections with no equal plan section still get a line, with a null section. Returns the
	 * line for the last model section, which becomes the balancing line when no REST line is
	 * found.
	 */
	private SingleVentilatedLine createVentilatedLinesValue(double pAmount, BasicPlan pPlan, VentilatedPlan result) {
		SingleVentilatedLine ventilatedLineForRest = null;
		for(SectionModel sectionM : getSections()) {
			Section basicSection = ListOperationUtils.firstOrDefault(pPlan.getSections(), s -> s != null && s.equalsValue(sectionM));
			SingleVentilatedLine ventilatedLine = sectionM.createVentilatedLine(pAmount, basicSection);
			ventilatedLine.setSectionConfiguration(sectionM, pAmount);
			ventilatedLineForRest = ventilatedLine;
			result.addLine(ventilatedLine);
		}
		return ventilatedLineForRest;
	}

	/**
	 * Every section becomes UNIT with the whole amount, so with 100 and three sections each one
	 * holds 100.
	 */
	public void switchSectionModelToFixValue(double pAmount) {
		if(getSections() == null) {
			return; 
		}
		
		getSections().forEach(s -> { 
			s.setTypeValue(ISectionModelValue.TYPEVALUE.UNIT);
			s.setValue(pAmount);
		});
		
	}

}
