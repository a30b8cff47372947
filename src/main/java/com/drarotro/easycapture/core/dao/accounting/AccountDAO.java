package com.drarotro.easycapture.core.dao.accounting;

import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.accounts.SimpleAccount;
import com.drarotro.easycapture.core.accounting.accounts.personal.PersonalAccount;
import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;
import com.drarotro.easycapture.core.model.Autocomplete;
import com.drarotro.easycapture.core.model.bean.AdditionalInformation;

import java.util.List;

public interface AccountDAO extends IGenericMongoDAO<Account> {
  /**
   * Get an account from {@code pAccountNumber} and {@code pBuyerID}
   *
   * @param pAccountNumber the account number to search
   * @param pBuyerID       the buyerID
   * @param pStatusActive  only find active account if set to true.
   * @return an Account or null
   */
  Account getAccountByAccountNumber(String pAccountNumber, String pBuyerID, boolean pStatusActive);

  /**
   * Get an personal account from {@code pThirdPartNumber} and {@code pBuyerID}
   *
   * @param pThirdPartNumber the personal account number to search
   * @param pBuyerID         the buyerID
   * @param pStatusActive    only find active personal thirdPartAccount if set to true.
   * @return an PersonalAccount or null
   */
  PersonalAccount getPersonalAccountByAccountNumber(String pThirdPartNumber, String pBuyerID, boolean pStatusActive);

  /**
   * Set the accounts linked to the buyer to the standby status
   *
   * @param pBuyerID the buyerID to search
   * @return the number accounts updated
   */
  int deleteAccountsByBuyerID(String pBuyerID);

  /**
   * Get all active accounts of any type linked to {@code pBuyerID} as iterable
   *
   * @param pBuyerID the buyerID to search
   * @return the Iterable
   */
  Iterable<Account> getAccountsByBuyerID(String pBuyerID);

  /**
   * Get all accounts linked to {@code pBuyerID} of type {@code pType} or all type if set to {@code "_"}  as iterable
   *
   * @param pBuyerID the buyerID to search
   * @param pType the type of account
   * @return the Iterable
   */
  Iterable<Account> getAccountsByBuyerID(String pBuyerID, String pType);

  /**
   * Get all accounts linked to {@code pBuyerID} of type {@code pType} or all type if set to {@code "_"}  as iterable
   *
   * @param pBuyerID the buyerID to search
   * @param pType the type of account
   * @param nbMax the maximum account return
   * @param page the number page specified
   * @return the Iterable
   */
  Iterable<Account> getAccountsByBuyerID(String pBuyerID, String pType, int nbMax, int page);

  /**
   * Get all active accounts containing a {@code textToSearch} into label or accountNumber depending on {@code searchMode} with a buyerId {@code buyerId} and of type {@code pType}.
   * Faster if searchMode if set to START_WITH
   *
   * @param buyerId    the buyerId
   * @param textToSearch the text to search
   * @param nbMax      the max of account we want return
   * @param searchMode the search mode
   * @param pType  the type of the account
   * @return an Iterable of accounts
   */
  Iterable<Account> getAccountsByAutocomplete(String buyerId, String textToSearch, int nbMax, Autocomplete.SearchMode searchMode, String pType);

  /**
   * Get all active accounts containing a {@code textToSearch} into label or accountNumber depending on {@code searchMode} with a buyerId {@code buyerId} and of type {@code pType}.
   * Faster if searchMode if set to START_WITH
   *
   * @param buyerId    the buyerId
   * @param textToSearch the text to search
   * @param nbMax    the max of account we want return
   * @param searchMode the search mode
   * @param pType  the type of the account
   * @param page the number page specified
   * @return an Iterable of accounts
   */
  Iterable<Account> getAccountsByAutocomplete(String buyerId, String textToSearch, int nbMax, Autocomplete.SearchMode searchMode, String pType, int page);

  /**
   * Get all active accounts containing a {@code textToSearch} into label or accountNumber depending on {@code searchMode} with a buyerId {@code buyerId}.
   * Faster if searchMode if set to START_WITH
   *
   * @param buyerId    the buyerId
   * @param textToSearch the text to search
   * @param nbMax      the max of account we want return
   * @param searchMode the search mode
   * @return an Iterable of accounts
   */
  Iterable<Account> getAccountsByAutocomplete(String buyerId, String textToSearch, int nbMax, Autocomplete.SearchMode searchMode);

  /**
   * Return all accounts of a certain type
   *
   * @param type the type of accounts returned
   * @param <T>  the type of the accountClass wanted
   * @return an Iterable of accounts of the given type
   */
  <T> Iterable<T> getByType(Class<T> type);

  /**
   * Update account with a given status linked to a given personal account.
   *
   * @param correspondingClientOrSupplierAccount the clientOrSupplier Account Number to update
   * @param status                               the status destination
   * @return number accounts modified
   */
  int updateAccountStatusByPersonalNumber(String correspondingClientOrSupplierAccount, Account.STATUS_ACCOUNT status);

  /**
   * Return all active PersonalAccounts for a buyerID
   *
   * @param buyerID the buyerID concerned
   * @return an Iterable of PersonalAccount
   */
  Iterable<PersonalAccount> getPersonalAccounts(String buyerID);

  /**
   * Return all active SimpleAccounts isCollective() set to true
   *
   * @param buyerID the buyerID lookup
   * @return an Iterable of SimpleAccount
   */
  Iterable<SimpleAccount> getCollectiveAccounts(String buyerID);

  /**
   * Set to true isCollective param for all account active and with the given {@code collectiveNumber}
   *
   * @param buyerID          the buyerID concerned
   * @param collectiveNumber the collectiveNumber
   * @return the numbers of Account updated
   */
  int setSimpleAccountToCollective(String buyerID, List<String> collectiveNumber);

  /**
   * Refresh all isVentilable for all Client/SupplierAccount with an collectiveNumber found in all ventilable isCollectiveAccount
   *
   * @param buyerID the buyerID concerned
   * @return the number of ClientOrSupplierAccount updated
   */
  int refreshPersonalAccountVentilableFromCollective(String buyerID);

  /**
   * Refresh all isVentilable for all Client/SupplierAccount with an collectiveNumber found in collectiveAccount
   *
   * @param pCollectiveAccount the collectiveAccountValid
   * @return the number of ClientOrSupplierAccount updated
   */
  int refreshPersonalAccountVentilable(SimpleAccount pCollectiveAccount);

  /**
   * remove all accounts with the status {@link Account.STATUS_ACCOUNT#STANDBY}
   *
   * @return the number of accounts deleted
   */
  int removeInactive();

  /**
   * remove the accounts linked to nonexisting buyerID. Mainly used to keep data Clean.
   *
   * @param pBuyersID all buyerId remaining in the database.
   * @return the number of accounts removed
   */
  int removeOrphan(List<String> pBuyersID);

  /**
   * get all additionnalInformations for all active accounts
   *
   * @return all additionnalInformations
   */
  Iterable<AdditionalInformation> getAccountAdditionalInformationsID();
}
