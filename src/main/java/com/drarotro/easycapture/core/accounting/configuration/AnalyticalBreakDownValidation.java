/*
 * Validation modes for an analytical breakdown, with Exact returned as the default.
 */
package com.drarotro.easycapture.core.accounting.configuration;

public enum AnalyticalBreakDownValidation{
  Exact, NotFull, BalancedOnLastLine;

  
  public static AnalyticalBreakDownValidation getDefault(){
	return Exact;  
  }
  
 
  
}
