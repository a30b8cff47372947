/*
 * An ordered account entry that binds one Account to a list of IndexAccount entries and a Meaning.
 * Jackson builds it through the annotated constructor, and the order, division line and fixed type
 * name "BindingAccount" go to OrderedAccount. The index list may be null: addIndexAccount creates
 * it on first use, and every query method treats null as an empty list. deepAccountEquals matches
 * two bindings only by the id of their bound account, ignoring indexes and meaning, while
 * containIndex looks an index up by both its id and its unit.
 */
package com.drarotro.easycapture.core.accounting.accounts.ordered;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.accounts.IndexAccount;
import com.drarotro.easycapture.core.accounting.entries.DivisionLineByPeriod;
import com.drarotro.easycapture.core.accounting.entries.Meaning;
import com.drarotro.easycapture.core.business.flatDetections.index.AIndexInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

@JsonTypeName(value = "BindingAccount")
public class BindingAccount extends OrderedAccount {
	
	private Account account;
	private List<IndexAccount> indexAccounts;
	private Meaning meaning;
	

	/**
	 * Only the first two properties go to the superclass; the list is stored as given, so it may
	 * be null or shared with the caller.
	 */
	@JsonCreator
	public BindingAccount(@JsonProperty("ordre")int ordre,
						  @JsonProperty("divisionLineByPeriod")DivisionLineByPeriod pDivisionLineByPeriod,
	                      @JsonProperty("account")Account account,
			              @JsonProperty("indexAccounts") List<IndexAccount> indexAccounts, 
			              @JsonProperty("meaning")Meaning meaning) {
		super(ordre,"BindingAccount",pDivisionLineByPeriod);
		this.indexAccounts = indexAccounts;
		this.account = account;
		this.meaning = meaning;
	}
	
	public List<IndexAccount> getIndexAccounts() {
		return indexAccounts;
	}
    
	public void setIndexAccounts(List<IndexAccount> indexAccounts) {
		this.indexAccounts = indexAccounts;
	}

	public Meaning getMeaning() {
		return meaning;
	}

	public void setMeaning(Meaning meaning) {
		this.meaning = meaning;
	}

	@Override
	public Account getAccount() {
		return account;
	}

	public void setAccount(Account account) {
		this.account = account;
	}
	
	/**
	 * The list is created here when construction or setIndexAccounts left it null, so callers can
	 * add without checking first.
	 */
	public void addIndexAccount(IndexAccount indexAccount) {
		if (getIndexAccounts()==null) {
			this.indexAccounts = new ArrayList<>();
		}
		this.indexAccounts.add(indexAccount);
	}

	/**
	 * True when any index's VAT binding matches the rate through DataUtil.amountAlmostEqual; a
	 * null or empty list gives false.
	 */
	public boolean indexAccountsContainVatRate(double pVatRate) {
		if (indexAccounts == null) {
			return false;
		}
		return indexAccounts.stream().anyMatch(i -> DataUtil.amountAlmostEqual(i.getVatBind(), pVatRate));
	}

	/**
	 * Units come back in list order with duplicates kept; a null list yields
	 * Collections.emptyList().
	 */
	public List<Integer> getIndexIdUnit() {
		if (this.indexAccounts != null) {
			return this.indexAccounts.stream().map(value -> value.getIdUnit()).collect(Collectors.toList());
		}
		return Collections.emptyList();
	}

	@JsonIgnore
	public boolean isEmptyBinding() {
		return (this.indexAccounts == null || this.indexAccounts.isEmpty());
	}

	@Override
	@JsonIgnore
	public boolean deepAccountEquals(OrderedAccount pOrderedAccount) {
		if (!(pOrderedAccount instanceof BindingAccount)) {
			return false;
		}
		BindingAccount other = (BindingAccount)pOrderedAccount;
		// This side needs a non-null account and id; a null id on the other side just makes equals
		// false. Example: ids "A" and "A" give true, and a null id here gives false even if the
		// other id is null too.
		return (getAccount() != null && getAccount().getId() != null) && (other.account != null && getAccount().getId().equals(other.account.getId()));
	}

	@JsonIgnore
	public boolean containIndex(AIndexInfo info) {
		// info must not be null, since its id and unit are read before the lookup.
		return this.containIndex(info.getId(), info.getIdUnit());
	}

	/**
	 * @return true if the indexAccounts contains indexID and idUnit
	 */
	@JsonIgnore
	private boolean containIndex(String indexID, int idUnit) {
		// An index matches only when both its id and its unit are equal; a null indexID argument
		// matches nothing, because equals(null) is false.
		return this.indexAccounts != null && this.indexAccounts.stream().anyMatch(ia -> ia.getIndexID() != null && ia.getIndexID().equals(indexID) && ia.getIdUnit() == idUnit);
	}

}
