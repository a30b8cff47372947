/*
 * An ordered account entry linking a source account, held as a displayed-account string, to the
 * Account that receives the discount rate. getAccount returns that discount-rate account, so
 * generic OrderedAccount code sees it as the bound account. isSameAccount compares the source
 * string with a candidate's getDisplayedAccount, which for a PersonalAccount is its personal
 * account number.
 */
package com.drarotro.easycapture.core.accounting.accounts.ordered;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.entries.DivisionLineByPeriod;

@JsonTypeName(value = "DiscountRateAccount")
public class DiscountRateAccount extends OrderedAccount {
	/**
	 * A public marker value that callers can store as sourceAccount; nothing in this class reads
	 * it.
	 */
	public static final String BALANCED_SOURCE_ACCOUNT = "BALANCED_SOURCE_ACCOUNT";

	private String sourceAccount;
	private Account discountRateAccount;
	

	@JsonCreator
	public DiscountRateAccount(@JsonProperty("ordre")int ordre,
	                           @JsonProperty("divisionLineByPeriod")DivisionLineByPeriod pDivisionLineByPeriod,
							   @JsonProperty("sourceAccount") String sourceAccount,
							   @JsonProperty("discountRateAccount") Account discountRateAccount) {
		super(ordre,"DiscountRateAccount",pDivisionLineByPeriod);
		this.sourceAccount = sourceAccount;
		this.discountRateAccount = discountRateAccount;
	}

	public String getSourceAccount() {
		return sourceAccount;
	}

	public void setSourceAccount(String sourceAccount) {
		this.sourceAccount = sourceAccount;
	}

	public Account getDiscountRateAccount() {
		return discountRateAccount;
	}

	public void setDiscountRateAccount(Account discountRateAccount) {
		this.discountRateAccount = discountRateAccount;
	}

	@JsonIgnore
	public boolean isEmptyBinding() {
		// True only when the source is null or "" and a discount-rate account is set. Example:
		// source "" with an account gives true; source "" with no account gives false.
		return (this.sourceAccount == null || this.sourceAccount.isEmpty() ) && this.discountRateAccount != null ;
	}

	@Override
	@JsonIgnore
	public boolean deepAccountEquals(OrderedAccount pOrderedAccount) {
		if (!(pOrderedAccount instanceof DiscountRateAccount)) {
			return false;
		}
		DiscountRateAccount other = (DiscountRateAccount)pOrderedAccount;
		// The same id rule as for bindings: this side needs an account and an id, and the other
		// side only needs an account.
		return (getDiscountRateAccount() != null && getDiscountRateAccount().getId() != null)
				&& (other.getDiscountRateAccount() != null && getDiscountRateAccount().getId().equals(other.getDiscountRateAccount().getId()));
	}

	@Override
	@JsonIgnore
	public Account getAccount() {
		return this.discountRateAccount;
	}
	
	public boolean isSameAccount(Account pAccount) {
		// A null candidate or an unset source gives false; otherwise the match is exact string
		// equality.
		return pAccount != null && sourceAccount != null && sourceAccount.equals(pAccount.getDisplayedAccount());
	}
}
