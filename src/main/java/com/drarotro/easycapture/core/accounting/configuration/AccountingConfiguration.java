package com.drarotro.easycapture.core.accounting.configuration;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;

/**
 * Accounting settings read by Jackson through the annotated constructor. Also the base of the
 * general configuration, and the type returned by a buyer.
 */
public class AccountingConfiguration {
    
    /**
     * May be null. Comparison treats null as different from an empty map, and the copy constructor
     * turns null into an empty map.
     */
    private HashMap<String, LabelLine> formatLabelEntry;
    /**
     * The getter name sets the JSON key, so renaming it changes the serialized property.
     */
    private int maxLabelEntryLenght;
    private int accountNumberSize;
    private boolean enableNegativeValue;
    private boolean mergeSameAccount;
    private int personalAccountNumberSize;
    /**
     * Stays null when absent from JSON; the default from AnalyticalBreakDownValidation is not
     * applied here.
     */
    private  AnalyticalBreakDownValidation analyticalBreakDownValidation;
    private boolean applyDiscountRate;
    
    /**
     * With Jackson's default settings, missing properties arrive as false, 0 or null. Mixing
     * treats a zero size as "not set".
     */
    @JsonCreator
    public AccountingConfiguration(
    		@JsonProperty("formatLabelEntry") HashMap<String, LabelLine> formatLabelEntry,
    		@JsonProperty("enableNegativeValue") boolean enableNegativeValue,
    		@JsonProperty("maxLabelEntryLenght")  int maxLabelEntryLenght,
    		@JsonProperty("accountNumberSize")  int accountNumberSize,
    		@JsonProperty("personalAccountNumberSize")  int personalAccountNumberSize,
    		@JsonProperty("analyticalBreakDownValidation") AnalyticalBreakDownValidation pAnalyticalBreakDownValidation,
    		@JsonProperty("mergeSameAccount") boolean mergeSameAccount,
    		@JsonProperty("applyDiscountRate") boolean applyDiscountRate){
    	this.maxLabelEntryLenght = maxLabelEntryLenght;
    	this.formatLabelEntry = formatLabelEntry;
    	this.enableNegativeValue = enableNegativeValue;
    	this.accountNumberSize = accountNumberSize;
    	this.personalAccountNumberSize = personalAccountNumberSize;
    	this.analyticalBreakDownValidation = pAnalyticalBreakDownValidation;
    	this.mergeSameAccount = mergeSameAccount;
    	this.applyDiscountRate = applyDiscountRate;
    }
	
	
	public AnalyticalBreakDownValidation getAnalyticalBreakDownValidation() {
		return analyticalBreakDownValidation;
	}

	public void setAnalyticalBreakDownValidation(AnalyticalBreakDownValidation analyticalBreakDownValidation) {
		this.analyticalBreakDownValidation = analyticalBreakDownValidation;
	}


	public int getAccountNumberSize() {
		return accountNumberSize;
	}


	public void setAccountNumberSize(int accountNumberSize) {
		this.accountNumberSize = accountNumberSize;
	}
    
	  /**
	   * Getter to Check if Negative Value is enabled
	   * @return the enableNegativeValue
	   */
	  public boolean isEnableNegativeValue() {
	    return enableNegativeValue;
	  }

	  /**
	   * Getter to Check if Negative Value is enabled
	   * @return the enableNegativeValue
	   */
	  public boolean getEnableNegativeValue() {
	    return enableNegativeValue;
	  }

	  /**
	   * Setter to enable or not Negative Value
	   * @param pEnableNegativeValuePercentage - the enableNegativeValue to set
	   */
	  public void setEnableNegativeValue(boolean pEnableNegativeValuePercentage) {
	    this.enableNegativeValue = pEnableNegativeValuePercentage;
	  }
	  
	  /**
	   * Getter to Check if Merge Same Account is enabled
	   * @return the mergeSameAccount
	   */
	  public boolean getMergeSameAccount() {
	    return mergeSameAccount;
	  }

	  /**
	   * Setter to enable or not Merge Same Account
	   * @param mergeSameAccount - the mergeSameAccount to set
	   */
	  public void setMergeSameAccount(boolean mergeSameAccount) {
	    this.mergeSameAccount = mergeSameAccount;
	  }
	  
	 
	  /**
	 * @return the asked personal Account Number Size
	 */
	public int getPersonalAccountNumberSize() {
		return personalAccountNumberSize;
	}


	/**
	 * Set Personal Account Number Size
	 * @param personalAccountNumberSize
	 */
	public void setPersonalAccountNumberSize(int personalAccountNumberSize) {
		this.personalAccountNumberSize = personalAccountNumberSize;
	}


	/**
	 * @return the maximum length of a label entry
	 */
	public int getMaxLabelEntryLenght() {
		return maxLabelEntryLenght;
	}

	public void setMaxLabelEntryLenght(int maxLabelEntryLenght) {
		this.maxLabelEntryLenght = maxLabelEntryLenght;
	}

	/**
	 * 	Label formats; each &lt;ID&gt; in a label is replaced by the ID value when generating the label
	 */
	public HashMap<String, LabelLine> getFormatLabelEntry() {
		return formatLabelEntry;
	}

	public void setFormatLabelEntry(HashMap<String, LabelLine> formatLabelEntry) {
		this.formatLabelEntry = formatLabelEntry;
	}

	/**
	 * @return the applyDiscountRate
	 */
	public boolean getApplyDiscountRate() {
		return applyDiscountRate;
	}

	/**
	 * @param applyDiscountRate the applyDiscountRate to set
	 */
	public void setApplyDiscountRate(boolean applyDiscountRate) {
		this.applyDiscountRate = applyDiscountRate;
	}

}
