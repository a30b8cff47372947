/*
 * Holds one account with its order number, an entry-line meaning and a list of index accounts, all
 * set by Jackson from the ordre, account, indexAccounts and meaning properties. The index-account
 * list may stay null until addIndexAccount creates it, and indexAccountsContainVatRate searches
 * that list for an index account bound to a given VAT rate.
 */
package com.drarotro.easycapture.core.accounting.accounts;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.easycapture.core.accounting.entries.AccountEntryLine;

import java.util.ArrayList;
import java.util.List;

public class OrderedAccount {

	private int ordre;
	private Account account;
	private List<com.drarotro.easycapture.core.accounting.accounts.IndexAccount> indexAccounts;
	private AccountEntryLine.MEANING meaning;

	@JsonCreator
	public OrderedAccount(@JsonProperty("ordre") int ordre,
								   @JsonProperty("account") Account account,
								   @JsonProperty("indexAccounts") List<IndexAccount> indexAccounts,
								   @JsonProperty("meaning") AccountEntryLine.MEANING meaning) {
		this.ordre = ordre;
		this.indexAccounts=indexAccounts;
		this.account=account;
		this.meaning=meaning;
	}

	public List<com.drarotro.easycapture.core.accounting.accounts.IndexAccount> getIndexAccounts() {
		return indexAccounts;
	}

	public void setIndexAccounts(List<IndexAccount> indexAccounts) {
		this.indexAccounts = indexAccounts;
	}

	public AccountEntryLine.MEANING getMeaning() {
		return meaning;
	}

	public void setMeaning(AccountEntryLine.MEANING meaning) {
		this.meaning = meaning;
	}

	public int getOrdre() {
		return ordre;
	}
	public void setOrdre(int ordre) {
		this.ordre = ordre;
	}

	public Account getAccount() {
		return account;
	}

	public void setAccount(Account account) {
		this.account = account;
	}

	/**
	 * Creates an ArrayList on first use, so a null list left by JSON or by setIndexAccounts(null)
	 * is replaced rather than failing; duplicates are kept.
	 */
	public void addIndexAccount(IndexAccount indexAccount) {
		if (getIndexAccounts()==null) {
			indexAccounts=new ArrayList<>();
		}
		indexAccounts.add(indexAccount);
	}

	/**
	 * Returns false for a null or empty list, otherwise true as soon as any index account's
	 * getVatBind compares equal to pVatRate through DataUtil.amountAlmostEqual.
	 */
	public boolean indexAccountsContainVatRate(double pVatRate) {
		if (indexAccounts==null) return false;
		return indexAccounts.stream().anyMatch(i-> DataUtil.amountAlmostEqual(i.getVatBind(), pVatRate));
	}

}
