package com.drarotro.easycapture.core.accounting.accounts.ordered;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.entries.DivisionLineByPeriod;

/**
 * An account of a template entry part, at its place (ordre) among the lines the part generates.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({@JsonSubTypes.Type(value = BindingAccount.class, name = "BindingAccount"),
		@JsonSubTypes.Type(value = DiscountRateAccount.class, name = "DiscountRateAccount"),
		@JsonSubTypes.Type(value = GeneratedAccount.class, name = "GeneratedAccount")})
public abstract class OrderedAccount {

	private int ordre;
	/** name of the concrete kind; written by the type information, not as a field */
	@JsonIgnore
	private String type;
	private DivisionLineByPeriod divisionLineByPeriod;

	public OrderedAccount(int ordre, String type, DivisionLineByPeriod pDivisionLineByPeriod) {
		this.ordre = ordre;
		this.type = type;
		this.divisionLineByPeriod = pDivisionLineByPeriod;
	}

	public int getOrdre() {
		return ordre;
	}

	public DivisionLineByPeriod getDivisionLineByPeriod() {
		return divisionLineByPeriod;
	}

	/**
	 * @return the account the line is written on, or null if it comes from the document
	 */
	public abstract Account getAccount();

	/**
	 * @return true if the other ordered account is of the same kind and points to the same account
	 */
	public abstract boolean deepAccountEquals(OrderedAccount pOrderedAccount);

}
