/*
 * One allocated amount for one section, with its value type and a coefficient that is not
 * serialized. PlanModel creates lines in the empty REST state, then setSectionConfiguration sets
 * type and amount from a SectionModel, and balancing may then overwrite the amount directly.
 */
package com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.ISectionModelValue;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.IVentilatedLine;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.Section;

public class SingleVentilatedLine implements IVentilatedLine {
    private Section section; // Section
    private double allocatedAmount; // Allocated
    private ISectionModelValue.TYPEVALUE typeValue;
    /**
     * Starts at 1 in every constructor, is carried over only by the copy constructor, and is never
     * written to JSON.
     */
    @JsonIgnore
    private double coefficient;
    
    @JsonCreator
    public SingleVentilatedLine(@JsonProperty("section") Section section, @JsonProperty("allocatedAmount") double allocatedAmount,
    		@JsonProperty("typeValue") ISectionModelValue.TYPEVALUE typeValue) {
        this.section = section;
        this.allocatedAmount = allocatedAmount;
        this.coefficient = 1;
        this.typeValue = typeValue;
        // A type missing from stored JSON is read as UNIT.
        if(this.typeValue == null) {
        	this.typeValue = ISectionModelValue.TYPEVALUE.UNIT;
        }
    }
    
    public SingleVentilatedLine(SingleVentilatedLine pSingleVentilatedLine) {
    	this(pSingleVentilatedLine.getSection() != null ? new Section(pSingleVentilatedLine.getSection()) : null, pSingleVentilatedLine.getAllocatedAmount(), pSingleVentilatedLine.getTypeValue());
    	this.coefficient = pSingleVentilatedLine.getCoefficient();
    }

	/**
	 * No section, zero amount and type REST: the state PlanModel fills in afterwards.
	 */
	public SingleVentilatedLine() {
		this(null, 0.0, ISectionModelValue.TYPEVALUE.REST);
	}

	public ISectionModelValue.TYPEVALUE getTypeValue() {
		return typeValue;
	}

	public void setTypeValue(ISectionModelValue.TYPEVALUE typeValue) {
		this.typeValue = typeValue;
	}

	public double getAllocatedAmount() {
		return allocatedAmount;
	}

	/**
	 * True only when the amount is almost zero and there is no section; a zero amount with a
	 * section is not empty.
	 */
	public boolean isEmpty() {
		return DataUtil.almostZero(allocatedAmount) && section == null;
	}

	/**
	 * The percentage is out of 100, so a total of 200 at 15 gives amountRounded(30).
	 */
	public void setAllocatedAmountPercent(double pTotalAmount, double pPercent) {
		this.allocatedAmount = DataUtil.amountRounded(pTotalAmount * (pPercent/100));
	}

	@JsonIgnore
	public double getCoefficient() {
		return coefficient;
	}
	@JsonIgnore
	public void setCoefficient(double coefficient) {
		this.coefficient = coefficient;
	}

	public void setAllocatedAmount(double allocatedAmount) {
		this.allocatedAmount = allocatedAmount;
	}

	public Section getSection() {
		return section;
	}

	public void setSection(Section section) {
		this.section = section;
	}

	/**
	 * Appends code and name, then the amount: code "A1", name "Sales" and 12.5 give "A1Sales12.5".
	 * A null key does nothing.
	 */
	public void generateStringForChecksum(StringBuilder key) {
		
		if(key == null) {
			return;
		}
		
    	if(section != null)
    	{
    		key.append(section.getCode() + section.getName());
    	}
    	
       	key.append(this.allocatedAmount);

	}

	public void setSectionConfiguration(SectionModel sectionM, double pAmount) {
		
		if(sectionM == null) {
			return;
		}
		
		// A REST model matches no case, so the amount keeps its current value, zero for a new
		// line, until PlanModel shares the gap.
		switch (sectionM.getTypeValue())
		{
			case PERCENT: 
			setAllocatedAmountPercent(pAmount,sectionM.getValue());  
			break;
			case UNIT: 
			setAllocatedAmount(sectionM.getValue());  
			break;                     					
		}
		
		setTypeValue(sectionM.getTypeValue());
		
	}
	
	/**
	 * Flips the sign, so 30 becomes -30.
	 */
	public void reverseAmount() {
		this.allocatedAmount *= -1;
	}
}
