/*
 * One allocated line of a breakdown: its amount, its value type, an amount set from a percentage,
 * emptiness and sign reversal.
 */
package com.drarotro.easycapture.core.accounting.analyticalBreakdown;

public interface IVentilatedLine {
	
	public double getAllocatedAmount();
	public void setTypeValue(ISectionModelValue.TYPEVALUE typeValue);
	public ISectionModelValue.TYPEVALUE getTypeValue();
	public boolean isEmpty();
	public void setAllocatedAmountPercent(double pTotalAmount, double pPercent);
	public void reverseAmount();
}
