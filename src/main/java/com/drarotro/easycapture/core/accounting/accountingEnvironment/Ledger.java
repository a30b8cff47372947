/*
 * Describes a ledger by name, code and type plus a default flag, created by Jackson from the
 * annotated constructor or copied field by field. isEqualsValues compares name, code and type but
 * not the flag, and isValid only requires a non-empty code and type.
 */
package com.drarotro.easycapture.core.accounting.accountingEnvironment;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class Ledger {
    private String name;
    private String code;
	private String ledgerType;
    private boolean isDefault;

    @JsonCreator
    public Ledger(@JsonProperty("name") String name, @JsonProperty("code") String code, @JsonProperty("ledgerType") String ledgerType, @JsonProperty("isDefault") boolean isDefault) {
        super();
		this.name = name;
        this.code = code;
		this.ledgerType = ledgerType;
        this.isDefault = isDefault;
    }

    /**
     * Strings are immutable, so copying the references gives an independent ledger. A null pLedger
     * throws.
     */
    public Ledger(Ledger pLedger) {
	this(pLedger.getName(), pLedger.getCode(), pLedger.getLedgerType(), pLedger.getIsDefault());
    }

    public boolean isEqualsValues(Ledger obj) {
	if (obj != null) {
	    // Throws if this ledger's name, code or type is null. Null fields on obj only make the
	    // result false.
	    return name.equals(obj.name) && code.equals(obj.code) && ledgerType.equals(obj.ledgerType);
	}
	return false;
    }

    public boolean getIsDefault() {
	return isDefault;
    }

    public void setIsDefault(boolean aDefault) {
	this.isDefault = aDefault;
    }

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return this.code;
	}

	public void setCode(String code) {
		this.code = code;
	}

    public String getLedgerType() {
	return ledgerType;
    }

    public void setLedgerType(String ledgerType) {
	this.ledgerType = ledgerType;
    }

    /**
     * JsonIgnore keeps this computed flag out of the JSON written for a ledger. The name is not
     * checked, so a ledger with no name can still be valid.
     */
    @JsonIgnore
    public boolean isValid() {
      return this.getCode() != null && !this.getCode().isEmpty() &&
              this.getLedgerType() != null && !this.getLedgerType().isEmpty();
    }

}
