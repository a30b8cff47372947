/*
 * Base type for accounts stored through Jongo, with the id mapped to a MongoDB ObjectId, and read
 * or written by Jackson as one of four subtypes chosen by the existing type property.
 * SimpleAccount and VATAccount pass their own registered name as type, so what is written leads
 * Jackson back to the same class. Beyond plain accessors, it compares account numbers between
 * accounts and looks up additional information by id.
 */
package com.drarotro.easycapture.core.accounting.accounts;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.accounting.accounts.personal.ClientAccount;
import com.drarotro.easycapture.core.accounting.accounts.personal.SupplierAccount;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AVentilateGrid;
import com.drarotro.easycapture.core.model.bean.AdditionalInformation;

import java.util.List;

import org.jongo.marshall.jackson.oid.MongoId;
import org.jongo.marshall.jackson.oid.MongoObjectId;

/**
 * EXISTING_PROPERTY makes Jackson take the subtype from the type field itself instead of adding a
 * separate type property. A stored value must equal one of the names listed here to map to a
 * subclass.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type")
@JsonSubTypes({@JsonSubTypes.Type(value = SimpleAccount.class, name = "SimpleAccount"), @JsonSubTypes.Type(value = SupplierAccount.class, name = "SupplierAccount"),
		@JsonSubTypes.Type(value = ClientAccount.class, name = "ClientAccount"), @JsonSubTypes.Type(value = VATAccount.class, name = "VATAccount")})
public abstract class Account {

    public enum STATUS_ACCOUNT {
		ACTIVE,
	    STANDBY
	}

	// These annotations map the field to the Mongo _id stored as an ObjectId, while Java code
	// handles it as a String.
	@MongoObjectId
	@MongoId
	private String id;

	private String accountNumber;
    private String label;
	private String buyerID;
	private STATUS_ACCOUNT status;
	private List<AdditionalInformation> additionnalInfos;
    private boolean isImported=false;
    // NON_NULL leaves ventilateGrid out of the written JSON when it is null, rather than writing
    // an explicit null.
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private AVentilateGrid ventilateGrid;
	private boolean isVentilable = true;

	private String type;

	@JsonCreator
	public Account(@JsonProperty("Id") String id, @JsonProperty("accountNumber") String accountNumber,
				   @JsonProperty("label") String label, @JsonProperty("buyerID") String buyerID,
				   @JsonProperty("status") STATUS_ACCOUNT status,
				   @JsonProperty("additionnalInfos") List<AdditionalInformation> additionnalInfos,
				   @JsonProperty("isImported") boolean isImported, @JsonProperty("ventilateGrid") AVentilateGrid ventilateGrid,
				   @JsonProperty("isVentilable") boolean isVentilable, @JsonProperty("type") String type) {
		super();
		this.id = id;
		this.accountNumber = accountNumber;
		this.label = label;
		this.buyerID = buyerID;
		this.additionnalInfos = additionnalInfos;
		this.status = status;
	    this.isImported = isImported;
        this.ventilateGrid=ventilateGrid;
		this.isVentilable = isVentilable;
		this.type = type;
	}

    public boolean getIsImported(){
        return isImported;
    }

    public void setImported(boolean imported) {
        isImported = imported;
    }

    public String getId() {
        return id;
    }


    public void setId(String id) {
		this.id = id;
	}

    public String getAccountNumber() {
		return accountNumber;
	}

    public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

    public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public List<AdditionalInformation> getAdditionnalInfos() {
		return additionnalInfos;
	}

	public void setAdditionnalInfos(List<AdditionalInformation> additionnalInfos) {
		this.additionnalInfos = additionnalInfos;
	}

	public String getBuyerID() {
		return buyerID;
	}

	public void setBuyerID(String buyerID) {
		this.buyerID = buyerID;
	}

	public STATUS_ACCOUNT getStatus() {
		return status;
	}

	public void setStatus(STATUS_ACCOUNT status) {
		this.status = status;
	}

    public AVentilateGrid getVentilateGrid() {
        return ventilateGrid;
    }


	public boolean getIsVentilable() {
		return isVentilable;
	}

	public void setVentilable(boolean ventilable) {
		isVentilable = ventilable;
	}

	public void setVentilateGrid(AVentilateGrid ventilateGrid) {
	    this.ventilateGrid = ventilateGrid;
    }

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	///////// LOGIC ///////////

	public String getDisplayedAccount() {
		return this.accountNumber;
	}

	// Returns false when either number is null. Otherwise it is exact, case-sensitive String
	// equality, so "401" against "401000" is false.
	public boolean isSameAccountNumber(String accountNumber, String genericAccountNumber) {
		if (accountNumber != null && this.getAccountNumber() != null) {
			return this.getAccountNumber().equals(accountNumber);
		}
		return false;
	}

	// Same rule as the String overload: a null account or a null number on either side gives
	// false.
	public boolean isSameAccountNumber(Account pAccount) {
		if (pAccount != null && pAccount.getAccountNumber() != null && this.getAccountNumber() != null) {
			return this.getAccountNumber().equals(pAccount.getAccountNumber());
		}
		return false;
	}

	// Scans the list in order and returns the first entry whose id equals pID, skipping entries
	// with a null id. A null list, a null pID or no match returns null.
	public AdditionalInformation getAdditionnalInfos(String pID) {
		if (this.additionnalInfos != null) {
			for (AdditionalInformation additionalInformation : this.additionnalInfos) {
				if (additionalInformation.getId() != null && additionalInformation.getId().equals(pID)) return additionalInformation;
			}
		}
		return null;
	}

	// Prints every field for logging, with additionnalInfos and ventilateGrid shown through their
	// own toString.
	@Override
	@JsonIgnore
	public String toString() {
		return "Account{" +
				"id='" + id + '\'' +
				", accountNumber='" + accountNumber + '\'' +
				", label='" + label + '\'' +
				", buyerID='" + buyerID + '\'' +
				", status=" + status +
				", additionnalInfos=" + additionnalInfos +
				", isImported=" + isImported +
				", ventilateGrid=" + ventilateGrid +
				", isVentilable=" + isVentilable +
				", type='" + type + '\'' +
				'}';
	}
}
