/*
 * Concrete account that adds a collective flag to the base fields and always passes
 * "SimpleAccount" as its type. That is the name registered on Account, so the written type leads
 * Jackson back to this class.
 */
package com.drarotro.easycapture.core.accounting.accounts;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AVentilateGrid;
import com.drarotro.easycapture.core.model.bean.AdditionalInformation;

import java.util.List;

/**
 * Repeats the base type info so the existing type property also applies when SimpleAccount itself
 * is the declared target type.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type")
public class SimpleAccount extends Account {

    private boolean collective;

    @JsonCreator
    public SimpleAccount(@JsonProperty("Id") String id, @JsonProperty("accountNumber") String accountNumber,
			 @JsonProperty("label") String label, @JsonProperty("buyerID") String buyerID,
			 @JsonProperty("status") STATUS_ACCOUNT status, @JsonProperty("additionnalInfos") List<AdditionalInformation> additionnalInfos,
			 @JsonProperty("isImported") boolean isImported, @JsonProperty("ventilateGrid") AVentilateGrid ventilateGrid,
			 @JsonProperty("isVentilable") boolean isVentilable,@JsonProperty("collective") boolean pCollective) {

		// The type is fixed here rather than taken from JSON, since this constructor has no type
		// parameter.
		super(id, accountNumber, label, buyerID, status, additionnalInfos, isImported, ventilateGrid, isVentilable,"SimpleAccount");
		this.collective = pCollective;
    }

    public boolean getCollective() {
	return collective;
    }

    public void setCollective(boolean collective) {
	this.collective = collective;
    }

}
