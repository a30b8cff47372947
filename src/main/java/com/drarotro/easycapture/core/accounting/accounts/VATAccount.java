/*
 * Account subtype that carries a VAT rate and always uses the type "VATAccount", the name
 * registered on Account for Jackson. Its copy constructor makes a separate instance with a new
 * list and a cloned ventilate grid.
 */
package com.drarotro.easycapture.core.accounting.accounts;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AVentilateGrid;
import com.drarotro.easycapture.core.model.bean.AdditionalInformation;

import java.util.ArrayList;
import java.util.List;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type")
public class VATAccount extends Account {

    private double vatRate;

    @JsonCreator
    public VATAccount(@JsonProperty("Id") String id, @JsonProperty("accountNumber") String accountNumber,
		      @JsonProperty("label") String label, @JsonProperty("buyerID") String buyerID,
		      @JsonProperty("status") STATUS_ACCOUNT status, @JsonProperty("additionnalInfos") List<AdditionalInformation> additionnalInfos,
		      @JsonProperty("isImported") boolean isImported, @JsonProperty("vatRate") double vatRate,
		      @JsonProperty("ventilateGrid") AVentilateGrid ventilateGrid,
			@JsonProperty("isVentilable") boolean isVentilable) {
	// vatRate is stored as given, with no range check, and the type name is fixed so it cannot
	// differ from the registered subtype.
	super(id, accountNumber, label, buyerID, status, additionnalInfos, isImported, ventilateGrid, isVentilable, "VATAccount");
	this.vatRate = vatRate;
    }

    /**
     * Copies id, strings, status, flags and vatRate as they are, so the copy keeps the same id.
     * The list is a new ArrayList holding the same AdditionalInformation elements, and the grid
     * comes from its own clone. A null source throws.
     */
    public VATAccount(VATAccount pVATAccount) {
	this(pVATAccount.getId(), pVATAccount.getAccountNumber(), pVATAccount.getLabel(), pVATAccount.getBuyerID(),
		pVATAccount.getStatus(), pVATAccount.getAdditionnalInfos() != null ? new ArrayList<>(pVATAccount.getAdditionnalInfos()) : null,
		pVATAccount.getIsImported(), pVATAccount.getVatRate(),
		pVATAccount.getVentilateGrid() != null ? pVATAccount.getVentilateGrid().clone() : null, pVATAccount.getIsVentilable());
    }

    public double getVatRate() {
        return vatRate;
    }

    public void setVatRate(double vatRate) {
        this.vatRate = vatRate;
    }
}
