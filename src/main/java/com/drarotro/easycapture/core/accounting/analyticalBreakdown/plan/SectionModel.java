/*
 * A section with a target value and its type, which PlanModel reads to set each ventilated line's
 * amount. The copy constructor copies name, code, type and value.
 */
package com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.ISectionModelValue;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.Section;

public class SectionModel extends Section implements ISectionModelValue {

    private TYPEVALUE typeValue;
    private double value;
    
	@JsonCreator
	public SectionModel(@JsonProperty("name") String name, @JsonProperty("code") String code, @JsonProperty("typeValue") TYPEVALUE typeValue, @JsonProperty("value") double value) {
		super(name,code);
        this.typeValue = typeValue;
        this.value = value;
	}
	
	public SectionModel(SectionModel pSectionModel) {
		this(pSectionModel.getName(),pSectionModel.getCode(),pSectionModel.getTypeValue(), pSectionModel.getValue());
	}

	public double getValue() {
		return value;
	}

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
	 * Only attaches the given plan section, which may be null. The line starts at zero with type
	 * REST, and pAmount and this model's value are not used here; PlanModel applies them next
	 * through setSectionConfiguration.
	 */
	public SingleVentilatedLine createVentilatedLine(double pAmount, Section basicSection) {

		SingleVentilatedLine ventilatedLine = new SingleVentilatedLine();

		ventilatedLine.setSection(basicSection);
		
		return ventilatedLine;
		
	}

	/**
	 * PlanModel uses this to pick the sections that share the remaining gap.
	 */
	public boolean isRest() {
		return typeValue == TYPEVALUE.REST;
	}

}
