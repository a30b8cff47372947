/*
 * Extends the shared accounting settings with a stored id and a list of per-document-type configs.
 * The general configuration can be deep-copied and compared with a buyer's own settings.
 * getMixedConf merges it with those settings on a fresh copy, where non-default buyer values
 * override the general ones. Type configs are keyed by document type: adding replaces any config
 * with the same type, and lookup and removal match on it too.
 */
package com.drarotro.easycapture.core.accounting.configuration;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.model.part.Buyer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jongo.marshall.jackson.oid.MongoId;
import org.jongo.marshall.jackson.oid.MongoObjectId;

public class GeneralAccountingConfiguration extends AccountingConfiguration{
    
   
    /**
     * Mapped to the Mongo _id, stored as an ObjectId and exposed as a string.
     */
    @MongoObjectId
    @MongoId
    private String id;
    private List<AccountingTypeConfig> accountingTypeConfigs;
    
   
    @JsonCreator
    public GeneralAccountingConfiguration(@JsonProperty("_id") String id,
    		@JsonProperty("formatLabelEntry") HashMap<String, LabelLine> formatLabelEntry,
    		@JsonProperty("enableNegativeValue") boolean enableNegativeValue,
    		@JsonProperty("maxLabelEntryLenght")  int maxLabelEntryLenght,
    		@JsonProperty("accountNumberSize")  int accountNumberSize,
    		@JsonProperty("personalAccountNumberSize")  int personalAccountNumberSize,
    		@JsonProperty("analyticalBreakDownValidation") AnalyticalBreakDownValidation pAnalyticalBreakDownValidation,
    		@JsonProperty("mergeSameAccount") boolean mergeSameAccount,
    		@JsonProperty("accountingTypeConfigs") List<AccountingTypeConfig> accountingTypeConfigs,
    		@JsonProperty("applyDiscountRate") boolean applyDiscountRate){
    	super(formatLabelEntry, enableNegativeValue, maxLabelEntryLenght, accountNumberSize, personalAccountNumberSize, pAnalyticalBreakDownValidation, mergeSameAccount,applyDiscountRate);
    	this.id = id;
    	this.accountingTypeConfigs = accountingTypeConfigs;
    }
    
    /**
     * Copy constructor: the label map and type list are passed as null, then rebuilt as new
     * collections with each LabelLine and AccountingTypeConfig copied, so a null source collection
     * yields an empty one.
     */
    public GeneralAccountingConfiguration(GeneralAccountingConfiguration pGenConf) {
    this(pGenConf.getId(),
    		null,
    		pGenConf.getEnableNegativeValue(),
    		pGenConf.getMaxLabelEntryLenght(),
    		pGenConf.getAccountNumberSize(),
    		pGenConf.getPersonalAccountNumberSize(),
    		pGenConf.getAnalyticalBreakDownValidation(),
    		pGenConf.getMergeSameAccount(),
    		null,
    		pGenConf.getApplyDiscountRate()
    		);
    	HashMap<String, LabelLine> lblEntry = new HashMap<>();
    	List<AccountingTypeConfig> acTCo = new ArrayList<>();
    	if(null != pGenConf.getFormatLabelEntry()) {
    	pGenConf.getFormatLabelEntry().forEach( (k,v) -> {
    		LabelLine line = lblEntry.put(k, new LabelLine(v));
		});
    	}
    	if(pGenConf.getAccountingTypeConfigs() != null) {
        	pGenConf.getAccountingTypeConfigs().forEach( a -> acTCo.add(new AccountingTypeConfig(a)));
    	}
    	this.setFormatLabelEntry(lblEntry);
    	this.setAccountingTypeConfigs(acTCo);
    }

	/**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * Setter for this field
     * @param pId the id to set
     */
    public void setId(String pId) {
        this.id = pId;
    }
    
    /**
     * Equal only when the buyer has its own configuration, the six scalar settings match and the
     * label formats match; analyticalBreakDownValidation and the type configs are not compared.
     */
    public boolean equalsWithBuyerConfig(final Buyer buyer) {
    	if(buyer == null || buyer.getAccountingConfiguration() == null) {
    		return false;
    	}
    	AccountingConfiguration buyerConf = buyer.getAccountingConfiguration();
    	if( buyerConf.getEnableNegativeValue() == this.getEnableNegativeValue() 
    			&& buyerConf.getMergeSameAccount() == this.getMergeSameAccount()
    			&& buyerConf.getAccountNumberSize() == this.getAccountNumberSize()
    			&& buyerConf.getMaxLabelEntryLenght() == this.getMaxLabelEntryLenght()
    			&& buyerConf.getPersonalAccountNumberSize() == this.getPersonalAccountNumberSize()
    			&& buyerConf.getApplyDiscountRate() == this.getApplyDiscountRate()){
    			return compareFormatLabelEntry(buyerConf);
    	}
    	return false;
    }
    
    /**
     * Both maps must be null or both non-null, and two null maps are equal. Otherwise the sizes
     * must match and every key of the other map must exist here with the same label text, e.g.
     * {A:"x"} against {A:"x"} is true but {A:"x"} against {B:"x"} is false. The isScripted flag is
     * not compared.
     */
    private boolean compareFormatLabelEntry(final AccountingConfiguration pOtherLabels) {
    	if( (pOtherLabels.getFormatLabelEntry() == null && this.getFormatLabelEntry() != null) || 
    			(pOtherLabels.getFormatLabelEntry() != null && this.getFormatLabelEntry() == null) ) {
    		return false;
    	}
    	if(pOtherLabels.getFormatLabelEntry() == null ) {
    		return true;
    	}
    	if(pOtherLabels.getFormatLabelEntry().size() != this.getFormatLabelEntry().size()) {
    		return false;
    	}
    	for (Map.Entry<String, LabelLine> l : pOtherLabels.getFormatLabelEntry().entrySet()){
    		if(!this.getFormatLabelEntry().containsKey(l.getKey())
    				|| !(this.getFormatLabelEntry().get(l.getKey())).getLabel().equals(l.getValue().getLabel())) {
    			return false;
    		}
    	}
    	return true;
    }

	/**
	 * @return the accountingTypeConfigs
	 */
	public List<AccountingTypeConfig> getAccountingTypeConfigs() {
		return accountingTypeConfigs;
	}

	/**
	 * Setter for this field
	 * @param accountingTypeConfigs the accountingTypeConfigs to set
	 */
	public void setAccountingTypeConfigs(List<AccountingTypeConfig> accountingTypeConfigs) {
		this.accountingTypeConfigs = accountingTypeConfigs;
	}
	
	/**
	 * Drops any existing config with the same non-null document type before appending, so one
	 * entry per type is kept; configs without a type are never dropped.
	 */
	public void addAccountingConfig(AccountingTypeConfig accountingTypeConfig) {
		if(accountingTypeConfigs == null) {
			accountingTypeConfigs = new ArrayList<>();
		}
		accountingTypeConfigs.removeIf( a -> a.getDocumentType() != null && a.getDocumentType().equals(accountingTypeConfig.getDocumentType())
				
		);
		accountingTypeConfigs.add(accountingTypeConfig);
	}
	
	/**
	 * Ignored by Jackson; returns the first config whose document type equals docType, or null for
	 * a null docType, a missing list or no match.
	 */
	@JsonIgnore
	public AccountingTypeConfig getConfigFromDocType(String docType){
		if(docType != null && this.accountingTypeConfigs != null) {
			for (AccountingTypeConfig typeConfig : this.accountingTypeConfigs) {
				if(docType.equals(typeConfig.getDocumentType())) {
					return typeConfig;
					}
			}
		}	
		return null;
	}
	
/**
 * Builds a copy of this configuration and overlays the given one. The label map is taken when
 * non-null, and each integer size only when non-zero, so zero means keep the general value:
 * accountNumberSize 8 stays 8 against 0 and becomes 10 against 10. The three flags and the
 * breakdown validation are always taken from the argument, even when false or null.
 */
public GeneralAccountingConfiguration getMixedConf(AccountingConfiguration pAccountingConfig){
	GeneralAccountingConfiguration result = new GeneralAccountingConfiguration(this);
	if(pAccountingConfig != null){
		if(pAccountingConfig.getFormatLabelEntry() != null){
			// The argument's map itself is set, not a copy, so later changes to it show in the
			// result.
			result.setFormatLabelEntry(pAccountingConfig.getFormatLabelEntry());
		}
		if(pAccountingConfig.getMaxLabelEntryLenght() != 0){
			result.setMaxLabelEntryLenght(pAccountingConfig.getMaxLabelEntryLenght());
		}
		if(pAccountingConfig.getAccountNumberSize() != 0){
			result.setAccountNumberSize(pAccountingConfig.getAccountNumberSize());
		}
		if(pAccountingConfig.getPersonalAccountNumberSize() != 0){
			result.setPersonalAccountNumberSize(pAccountingConfig.getPersonalAccountNumberSize());
		}
		result.setEnableNegativeValue(pAccountingConfig.getEnableNegativeValue());
		result.setMergeSameAccount(pAccountingConfig.getMergeSameAccount());
		result.setApplyDiscountRate(pAccountingConfig.getApplyDiscountRate());
		result.setAnalyticalBreakDownValidation(pAccountingConfig.getAnalyticalBreakDownValidation());	
	}
	return result;
}


/**
 * Matches on document type; a null id removes nothing.
 */
public void removeAccountingType(String pAccountingTypeConfigId) {
	if(accountingTypeConfigs == null) {
		return;
	}
	accountingTypeConfigs.removeIf( a -> a.getDocumentType() != null && a.getDocumentType().equals(pAccountingTypeConfigId));
}

}
