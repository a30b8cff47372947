/*
 * A named grid of plan models that turns an amount into ventilated plans for a VentilationByPlan
 * breakdown. For each plan of the breakdown, it finds the model with the same code and name and
 * has it split the amount, and it keeps plans that have no model without lines. It can also copy
 * itself, report emptiness and set every section to one fixed amount.
 */
package com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AAnalyticalBreakdown;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AVentilateGrid;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.IVentilated;
import com.drarotro.easycapture.core.accounting.configuration.AccountingConfiguration;
import com.drarotro.easycapture.core.accounting.configuration.GeneralAccountingConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include=JsonTypeInfo.As.PROPERTY, property = "type")
public class VentilateGridPlan extends AVentilateGrid {
    
    /**
     * Models that are matched against the breakdown's plans by code and name.
     */
    private List<PlanModel> plans;
    
   @JsonCreator
    public VentilateGridPlan(@JsonProperty("name") String name, @JsonProperty("plans") List<PlanModel> plans) {
        super(name);
        this.plans = plans;
    }

   public VentilateGridPlan(VentilateGridPlan pVentilateGridPlan) {
	   // Each plan model is copied, and through it each section model, so the clone can change
	   // without touching this grid.
	   this(pVentilateGridPlan.getName(), pVentilateGridPlan.getPlans() != null ? pVentilateGridPlan.getPlans().stream().map(PlanModel::new).collect(Collectors.toList()) : null);
   }

   public VentilateGridPlan() {
	   this(null, new ArrayList<>());
   }

	public List<PlanModel> getPlans() {
		return plans;
	}
	
	public void setPlans(List<PlanModel> plans) {
		this.plans = plans;
	}

	public AVentilateGrid clone() {
		return new VentilateGridPlan(this);
	}

	/**
	 * A null list, an empty list, or a list in which every plan is empty all count as empty.
	 */
	public boolean isEmpty() {
		return plans == null || plans.isEmpty() || plans.stream().allMatch(APlan::isEmpty);
	}

	/**
	 * Every section of every plan becomes UNIT with the full amount.
	 */
	public void switchSectionModelToFixValue(double pAmount) {
		
		if(plans == null) {
			return;
		}
		
		plans.forEach(p -> p.switchSectionModelToFixValue(pAmount));
		
	}

	/**
	 * Any breakdown other than VentilationByPlan, including null, gives null.
	 */
	public IVentilated createVentilated(double pAmount, AAnalyticalBreakdown pAnalyticalBreakdown,
			GeneralAccountingConfiguration accountConf) {
		
		if(pAnalyticalBreakdown instanceof VentilationByPlan) {
			return createVentilatedByPlan(pAmount, (VentilationByPlan) pAnalyticalBreakdown, accountConf);
		} 
		
		return null;
		
	}
	
	/**
	 * One VentilatedPlan is added for each breakdown plan, in the breakdown's order, so the result
	 * follows the breakdown's plan list even where models are missing.
	 */
	private VentilatedByPlan createVentilatedByPlan(double pAmount, VentilationByPlan pVentilation, AccountingConfiguration pAccountingConfig) {
		
		VentilatedByPlan ventilatedGrid = new VentilatedByPlan();
		
		if(pVentilation != null && pVentilation.getPlans() != null) {
			
			for(BasicPlan planB : pVentilation.getPlans()) {
				
				PlanModel planM = ListOperationUtils.firstOrDefault(plans, p -> p.isSamePlan(planB));
				
				if(planM != null) {
					ventilatedGrid.getVentilatedPlanList().add(planM.createVentilatedPlan(pAmount, planB, pAccountingConfig));
				} else {
					// no model for this plan: keep it without lines
					ventilatedGrid.getVentilatedPlanList().add(new VentilatedPlan(planB));
				}
				
			}
			
		}
		
		return ventilatedGrid;
		
	}

}
