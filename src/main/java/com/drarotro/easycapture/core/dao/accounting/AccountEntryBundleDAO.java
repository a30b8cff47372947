package com.drarotro.easycapture.core.dao.accounting;

import com.drarotro.easycapture.core.accounting.accountingEnvironment.FinancialPeriod;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.Ledger;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.bundle.AccountEntryBundle;
import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;

import java.util.GregorianCalendar;
import java.util.List;

/**
 * Stores account entry bundles per buyer. removeOrphan takes the buyer IDs that still exist, not
 * those to delete, so passing a partial list drops the bundles of every buyer left out.
 * removeOlderThan is scoped to one buyer, unlike removeOrphan. updateAccount returns nothing here,
 * while the entry DAO's counterpart reports a count.
 */
public interface AccountEntryBundleDAO extends IGenericMongoDAO<AccountEntryBundle> {

  /**
   * Get all account entries bundles
   *
   * @param pBuyerID          buyerID
   * @param pThirdPartyNumber thirdParty number
   * @param pDocumentNumber   document number
   * @param pFinancialPeriod  the financial period
   * @param pBook             the book
   * @param pState            the state
   *
   * @return list of bundles
   */
  Iterable<AccountEntryBundle> getBuyerBundles(String pBuyerID, String pThirdPartyNumber, String pDocumentNumber, FinancialPeriod pFinancialPeriod, Ledger pBook, AccountEntryBundle.STATE pState);

  /**
   * Get good bundle for an account entry
   *
   * @param pPersonalAccountNumber the personal account number
   * @param pFinancialPeriod       the financial period
   * @param pBook                  the book
   * @param pBuyerID               buyerID
   *
   * @return a bundle
   */
  AccountEntryBundle getGoodBundleForAccountEntry(String pPersonalAccountNumber, FinancialPeriod pFinancialPeriod, Ledger pBook, String pBuyerID);

  /**
   * Delete account entry related to pAccountEntryID from all account bundle
   *
   * @param pAccEntryID the id to delete
   *
   * @return nb deleted account entries
   */
  int deleteNotExistingAccountEntryByID(String pAccEntryID);

  /**
   * Update Account by pOldAccount into new account pNewAccount
   *
   * @param pOldAccount the old account
   * @param pNewAccount the new account
   */
  void updateAccount(Account pOldAccount, Account pNewAccount);

  /**
   * remove the accountEntries linked to nonexisting buyerID. Mainly used to keep data Clean.
   *
   * @param pBuyersID all buyerId remaining in the database.
   *
   * @return nb deleted bundle
   */
  int removeOrphan(List<String> pBuyersID);

  /**
   * Remove olderThan a giving date bundle by buyerID
   *
   * @param d       date
   * @param buyerID the buyerID
   *
   * @return nb deleted bundle
   */
  int removeOlderThan(GregorianCalendar d, String buyerID);
}
