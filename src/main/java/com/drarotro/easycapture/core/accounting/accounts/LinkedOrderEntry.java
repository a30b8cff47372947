/*
 * Pairs an ordered account with an accounting entry line and answers questions that depend on the
 * account's concrete OrderedAccount subtype. A BindingAccount can be checked for an empty binding
 * or rebound to one index, whose multiplier is the ratio of line amount to index value. A
 * GeneratedAccount is matched by the id of the index it was generated from.
 */
package com.drarotro.easycapture.core.accounting.accounts;

import com.drarotro.easycapture.core.accounting.accounts.ordered.BindingAccount;
import com.drarotro.easycapture.core.accounting.accounts.ordered.GeneratedAccount;
import com.drarotro.easycapture.core.accounting.accounts.ordered.OrderedAccount;
import com.drarotro.easycapture.core.accounting.entries.AccountEntryLine;
import com.drarotro.easycapture.core.business.flatDetections.LightIndexInfo;

import java.util.Collections;

public class LinkedOrderEntry {

    private OrderedAccount orderedAccount;
    private AccountEntryLine accountEntryLine;

    public LinkedOrderEntry(OrderedAccount orderedAccount, AccountEntryLine accountEntryLine) {
	this.orderedAccount = orderedAccount;
	this.accountEntryLine = accountEntryLine;
    }

    public OrderedAccount getOrderedAccount() {
	return orderedAccount;
    }

    public void setOrderedAccount(OrderedAccount orderedAccount) {
	this.orderedAccount = orderedAccount;
    }

    public AccountEntryLine getAccountEntryLine() {
	return accountEntryLine;
    }

    public void setAccountEntryLine(AccountEntryLine accountEntryLine) {
	this.accountEntryLine = accountEntryLine;
    }

    public boolean isEmptyBinding() {
	// Only a BindingAccount can report an empty binding. Any other subtype, or a null account,
	// gives false.
	if (this.getOrderedAccount() instanceof BindingAccount) {
	    return ((BindingAccount) this.orderedAccount).isEmptyBinding();
	}
	return false;
    }

    public void setPercentBinding(LightIndexInfo info) {
	// Does nothing when the line or info is null or when the account is not a BindingAccount.
	if (this.getAccountEntryLine() != null && info != null) {
	    if (this.getOrderedAccount() instanceof BindingAccount) {
		BindingAccount bindingAccount = (BindingAccount) this.orderedAccount;
		// The multiplier is the line amount divided by the index value read from info.
		double multiplier = this.getAccountEntryLine().getAmount() / info.getValue();
		// Replaces any existing index accounts with exactly one entry, using vatBind -1 and total
		// false. The list from singletonList is immutable and cannot be added to afterwards.
		bindingAccount.setIndexAccounts(Collections.singletonList(new IndexAccount(info.getId(), info.getIdUnit(), -1, false, multiplier)));
	    }
	}
    }

    public boolean isOrderedAccountGeneratedByID(String pIndexID){
	// False for a null id, a null account or an account that is not a GeneratedAccount. Otherwise
	// it is exact String equality with the index it was generated from.
	return pIndexID != null && this.orderedAccount != null && this.orderedAccount instanceof GeneratedAccount && pIndexID.equals(((GeneratedAccount) this.orderedAccount).getIndexGenerated());

    }

}
