/*
 * Placeholder names that a non-scripted label can embed between angle brackets; LabelLine replaces
 * each with its runtime value.
 */
package com.drarotro.easycapture.core.accounting.configuration;

public class AccountingConfigVariable{
	  
	   
	    public static final String THIRDPART_VARIABLE = "THIRDPART_VARIABLE";
	    public static final String BUYER_VARIABLE = "BUYER_VARIABLE";
	    public static final String ID_INVOICE_VARIABLE ="ID_INVOICE_VARIABLE";
	    public static final String CURRENT_DATE_VARIABLE = "CURRENT_DATE_VARIABLE";
	 
	   
	   
		/**
		 * Private so the class is never instantiated.
		 */
		private AccountingConfigVariable() {
	    }
	}
