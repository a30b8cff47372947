package com.drarotro.easycapture.core.dao.accounting;

import com.drarotro.common.db.DBCount;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.FinancialPeriod;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.Ledger;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;

import java.util.List;

import org.bson.types.ObjectId;

/**
 * Stores account entries. removeOrphan also receives the bundle DAO so bundles tied to the removed
 * entries can be handled in the same pass, and like the other removeOrphan methods it takes the
 * buyer IDs to keep. deleteCurrentAccountEntryByDocummentBean leaves entries alone when their
 * bundles are validated and removes only standby bundles. getNbUnexportedEntriesFromBuyer takes
 * the buyer as an ObjectId, while every other method here takes buyer IDs as strings.
 * removeMultiple reports only success as a boolean, whereas updateAccount returns how many entries
 * changed.
 */
public interface AccountEntryDAO extends IGenericMongoDAO<AccountEntry> {

  /**
   * Get all entries for a buyerID without bundles
   *
   * @param pBuyerID buyerID
   *
   * @return entries without bundle
   */
  Iterable<AccountEntry> getAccountEntriesWithoutBundle(String pBuyerID);

  /**
   * Count entries by documentBeanID
   *
   * @param docBeanID the DocumentBeanID.
   *
   * @return the number of accountEntries for the documentBean
   */
  long countByDocumentBeanID(String docBeanID);

  /**
   * Get last account entries from document with id pDocumentBeanID
   *
   * @param pDocumentBeanID DocumentBeanID
   *
   * @return last entries
   */
  Iterable<AccountEntry> getLastFromDocumentBean(String pDocumentBeanID);

  /**
   * Get account entries already modified with accountAccount = pAE.getAccount() and thirdPartyAccount = pAE.getPersonalAccount()
   *
   * @param pAE AccountEntry
   *
   * @return Iterable of account entries
   */
  Iterable<AccountEntry> getAlreadyModifiedEntry(AccountEntry pAE);

  /**
   * get all financial periods for a buyerID
   *
   * @param pBuyerID buyerID
   *
   * @return Iterable of FinancialPeriod
   */
  Iterable<FinancialPeriod> getAllFinancialPeriodExist(String pBuyerID);

  /**
   * get all accountEntries with IDs present in IDs
   *
   * @param IDs IDs
   *
   * @return Iterable of Account Entries
   */
  Iterable<AccountEntry> getByIDs(List<String> IDs);

  /**
   * get all ledgers for a buyerID
   *
   * @param pBuyerID buyerID
   *
   * @return Iterable of Ledger
   */
  Iterable<Ledger> getAllLedgerExist(String pBuyerID);

  /**
   * Remove multiple accountEntry using passed ids
   *
   * @param ids the ids
   *
   * @return a boolean
   */
  boolean removeMultiple(List<String> ids);

  /**
   * Delete every active accountEntries and related bundle (only standby). If bundles linked to theses entries are validated, do anything.
   *
   * @param pDocumentBeanID the documentBeanID to treat.
   */
  void deleteCurrentAccountEntryByDocummentBean(String pDocumentBeanID);

  /**
   * Get nb un exported accountEntry from a pBuyerID
   *
   * @param pBuyerID the buyerID to find
   *
   * @return the number of unexported accountEntry
   */
  long getNbUnexportedEntriesFromBuyer(ObjectId pBuyerID);

  /**
   * Return entries still unexported grouped by buyer
   *
   * @return an Iterable of {@link DBCount}
   */
  Iterable<DBCount> getNbUnExportedEntries();

  /**
   * Update accountAccount or personalAccount in accountEntries from oldAccountNumber {@code pOldAccount.getAccountNumber()} and Id to newAccountNumber  {@code pNewAccount.getAccountNumber()}
   *
   * @param pOldAccount old account to modify
   * @param pNewAccount new account to replace
   *
   * @return number of accounts modified
   */
  int updateAccount(Account pOldAccount, Account pNewAccount);

  /**
   * remove the accountEntries linked to nonexisting buyerID. Mainly used to keep data Clean.
   *
   * @param pBuyersID all buyerId remaining in the database.
   * @param bundleDAO the bundle Database Access Object to remove related.
   *
   * @return The number of accountEntries removed
   */
  int removeOrphan(List<String> pBuyersID, AccountEntryBundleDAO bundleDAO);
}
