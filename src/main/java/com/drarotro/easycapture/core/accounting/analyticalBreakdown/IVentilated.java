package com.drarotro.easycapture.core.accounting.analyticalBreakdown;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan.VentilatedByPlan;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.section.VentilatedBySection;
import com.drarotro.easycapture.core.accounting.configuration.GeneralAccountingConfiguration;

import java.util.List;

/**
 * Analytical ventilation of an account entry line: the amount spread over sections.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include=JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
    @JsonSubTypes.Type(value = VentilatedByPlan.class, name = "VentilatedByPlan"),
    @JsonSubTypes.Type(value = VentilatedBySection.class, name = "VentilatedBySection")})
public interface IVentilated {

	/**
	 * @return every ventilated line, whatever its plan or group
	 */
	@JsonIgnore
	public List<IVentilatedLine> getVentilatedLines();

	public IVentilated clone();

	@JsonIgnore
	public boolean isEmpty();

	/**
	 * Adds the lines of another ventilation of the same kind to a copy of this one.
	 */
	public IVentilated merge(IVentilated pOtherVentilation);

	/**
	 * Merges another ventilation then shares the amount again in proportion of the merged lines.
	 */
	public IVentilated mergeInPercent(double pAmountFinal, IVentilated pOtherVentilation, GeneralAccountingConfiguration pConf);

	/**
	 * @return true if the ventilation suits the amount for the configured validation
	 */
	public boolean isValid(Double pAmount, GeneralAccountingConfiguration pAccountingConfiguration);

	public void generateStringForChecksum(StringBuilder key);

	public void reverseAmount();
}
