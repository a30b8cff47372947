/*
 * A section's target value, and whether it is a percentage, a fixed amount or the rest.
 */
package com.drarotro.easycapture.core.accounting.analyticalBreakdown;

public interface ISectionModelValue {

    public enum TYPEVALUE{
        PERCENT,
        UNIT,
        REST
    }

    public double getValue();

    public TYPEVALUE getTypeValue();
    
    public boolean isRest();
}
