package com.drarotro.easycapture.core.accounting.analyticalBreakdown;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan.VentilateGridPlan;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.section.VentilateGridBySection;
import com.drarotro.easycapture.core.accounting.configuration.GeneralAccountingConfiguration;

/**
 * Named ventilation grid: the rule (sections and their share) used to spread an amount over an analytical breakdown.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include=JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
    @JsonSubTypes.Type(value = VentilateGridPlan.class, name = "VentilateGridPlan"),
    @JsonSubTypes.Type(value = VentilateGridBySection.class, name = "VentilateGridBySection")})
public abstract class AVentilateGrid {

	private String name;

	@JsonCreator
	public AVentilateGrid(@JsonProperty("name") String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return a deep copy of this grid
	 */
	public abstract AVentilateGrid clone();

	/**
	 * @return true if the grid holds no usable section
	 */
	@JsonIgnore
	public abstract boolean isEmpty();

	/**
	 * Turns every section rule of the grid into a fixed amount.
	 * @param pAmount the amount given to each section
	 */
	public abstract void switchSectionModelToFixValue(double pAmount);

	/**
	 * Spreads an amount over the buyer's analytical breakdown following this grid.
	 * @param pAmount amount to spread
	 * @param pAnalyticalBreakdown analytical breakdown of the buyer
	 * @param pAccountingConfiguration accounting configuration (balancing rule)
	 * @return the ventilation, or null if the grid does not fit this kind of breakdown
	 */
	public abstract IVentilated createVentilated(double pAmount, AAnalyticalBreakdown pAnalyticalBreakdown,
			GeneralAccountingConfiguration pAccountingConfiguration);

}
