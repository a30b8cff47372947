/*
 * Implements AccountDAO on the "ACCOUNTS_COLLECTION" collection with Jongo query strings, where
 * each # placeholder takes the next argument in order. Account kinds are told apart by the stored
 * type field: SimpleAccount or VATAccount for general accounts, ClientAccount or SupplierAccount
 * for personal ones. Deletion has two phases: deleteAccountsByBuyerID only sets STANDBY, and
 * removeInactive later deletes those documents. The shorter overloads delegate to the paged
 * variants, passing "_" for any type and 0 for no paging or limit. The ventilable refresh gathers
 * collective account numbers first and then runs one shared private multi-update.
 */
package com.drarotro.easycapture.core.dao.accounting.mongoImpl;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.accounts.SimpleAccount;
import com.drarotro.easycapture.core.accounting.accounts.personal.PersonalAccount;
import com.drarotro.easycapture.core.dao.accounting.AccountDAO;
import com.drarotro.easycapture.core.dao.bean.DaoDatabaseException;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;
import com.drarotro.easycapture.core.model.Autocomplete;
import com.drarotro.easycapture.core.model.bean.AdditionalInformation;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.jongo.Find;

public class AccountDAOMongo extends GenericMongoDAO<Account> implements AccountDAO {

  /**
   * Index creation is requested every time this DAO is constructed.
   */
  @Inject
  public AccountDAOMongo(@Named("mongo.db") AppMongoDatabase database) throws UnknownHostException {
    super(Account.class, database, "ACCOUNTS_COLLECTION");
    setCollectionIndexes();
  }

  /**
   * These ascending single-field indexes back the accountNumber and buyerID filters used by the
   * queries below.
   */
  private void setCollectionIndexes() {
    this.createCollectionIndex("accountNumber", 1, "OnlyAccountNumber");

    this.createCollectionIndex("buyerID", 1, "BuyerID");
  }

  @Override
  public int deleteAccountsByBuyerID(String pBuyerID) {
    // Matches every account of the buyer, whatever its type or current status, and returns the
    // updated count from getN.
    return getCollection().update("{buyerID : #}", pBuyerID)
                          .multi()
                          .with("{$set : {status : \"" + (Account.STATUS_ACCOUNT.STANDBY.name()) + "\"}}")
                          .getN();
  }

  @Override
  public Account getAccountByAccountNumber(String pAccountNumber, String pBuyerID, boolean getOnlyActive) {
    // Only SimpleAccount and VATAccount types can match here; personal accounts are looked up by
    // personalAccountNumber in the next method.
    String query = "{$and:[" + "   {accountNumber : #},"
        + "   {$or:[" + "       {type: \"SimpleAccount\"}," + "       {type: \"VATAccount\"}" + "   ]},"
        + "   {buyerID : #}";


    // The status clause must be appended before the closing "]}" so that it stays inside the $and
    // array.
    if (getOnlyActive) {
      query += ",{status : \"" + (Account.STATUS_ACCOUNT.ACTIVE.name()) + "\"}";
    }
    query += "]}";

    return getCollection().findOne(query, pAccountNumber, pBuyerID).as(Account.class);
  }

  @Override
  public PersonalAccount getPersonalAccountByAccountNumber(String pThirdPartNumber, String pBuyerID, boolean getOnlyActive) {
    String query = "{$and :[" + "   {personalAccountNumber : #}," + "   {buyerID : #},"
        + "   {$or:[" + "       {type: \"ClientAccount\"}," + "       {type: \"SupplierAccount\"}" + "   ]}";
    if (getOnlyActive) {
      query += ",{status : \"" + (Account.STATUS_ACCOUNT.ACTIVE.name()) + "\"}";
    }
    query += "]}";

    return getCollection().findOne(query, pThirdPartNumber, pBuyerID).as(PersonalAccount.class);
  }

  @Override
  public Iterable<Account> getAccountsByBuyerID(String pBuyerID, String pType, int pNbMax, int pNbPage) {
    ArrayList<String> find = new ArrayList<>();
    ArrayList<Object> params = new ArrayList<>();
    find.add("buyerID : #");
    params.add(pBuyerID);
    find.add("status :\"" + (Account.STATUS_ACCOUNT.ACTIVE.name() + "\""));
    // "_" matches every account type
    if (!"_".equals(pType)) {
      find.add("type :#");
      params.add(pType);
    }

    // The clauses are joined inside one object, so they combine as AND. Sorting by accountNumber
    // keeps the page order stable.
    Find findQuery = getCollection().find("{" + String.join(",", find) + "}", params.toArray())
                                    .sort("{accountNumber: 1}");

    // Page is zero-based: with max 20 and page 2 the query skips 40 and returns at most 20. With
    // max 0 there is no limit and the page is ignored.
    if (pNbPage > 0 && pNbMax > 0) { findQuery.skip(pNbPage * pNbMax); }
    if (pNbMax > 0) { findQuery.limit(pNbMax); }

    return findQuery.as(Account.class);
  }

  @Override
  public Iterable<Account> getAccountsByBuyerID(String pBuyerID, String pTyp) {
    // Passing 0, 0 means no skip and no limit, so every active account of that type is returned.
    return getAccountsByBuyerID(pBuyerID, pTyp, 0, 0);
  }

  @Override
  public Iterable<Account> getAccountsByBuyerID(String pBuyerID) {
    // "_" drops the type clause, but the ACTIVE status filter still applies.
    return getAccountsByBuyerID(pBuyerID, "_");
  }

  @Override
  public int updateAccountStatusByPersonalNumber(String corporateNumber, Account.STATUS_ACCOUNT status) {
    // The filter uses only personalAccountNumber, so matching accounts of any buyer and any type
    // are updated.
    return getCollection().update("{personalAccountNumber : #}", corporateNumber)
                          .multi()
                          .with("{$set : {status :\"" + (status.name()) + "\"}}")
                          .getN();
  }

  @Override
  public Iterable<Account> getAccountsByAutocomplete(String buyerId, String pTextToSearch, int pNbMax, Autocomplete.SearchMode pSearchMode, String pType, int pNbPage) {
    String textToSearch = pTextToSearch;
    String regexQuery = "$or: [";
    ArrayList<Object> searchParams = new ArrayList<>();

    // A null mode is rejected before any query text is built.
    if (pSearchMode == null) {
      throw new DaoDatabaseException("SearchMode parameter is null");
    }

    // Only a non-empty text is escaped. An empty text yields the pattern "((?i)^.*)", which
    // matches every value.
    if (textToSearch != null && !textToSearch.isEmpty()) {
      textToSearch = DataUtil.escapeForQuery(textToSearch);
    }

    if (pSearchMode == Autocomplete.SearchMode.START_WITH) {
      // Example: "41" becomes "((?i)^41.*)", which matches 411000 or a label starting with "41".
      // The pattern is added three times because each $or branch uses its own placeholder.
      String startWith = "((?i)^" + textToSearch + ".*)";
      regexQuery += "{accountNumber:{ $regex: #, $options: \"i\" }}";
      regexQuery += ", {personalAccountNumber:{ $regex: #, $options: \"i\" }}";

      regexQuery += ", {label:{ $regex: #, $options: \"i\" }}";
      Collections.addAll(searchParams, startWith, startWith, startWith);
    } else if (pSearchMode == Autocomplete.SearchMode.CONTAIN) {
      // This pattern has no ^ anchor, so MongoDB cannot use the accountNumber index as a prefix
      // scan. That is why START_WITH is faster.
      String contain = "((?i).*" + textToSearch + ".*)";
      regexQuery += "{accountNumber:{ $regex: #, $options: \"i\" }}";
      regexQuery += ",{personalAccountNumber:{ $regex: #, $options: \"i\" }}";
      regexQuery += ",{label:{ $regex: #, $options: \"i\" }}";
      Collections.addAll(searchParams, contain, contain, contain);
    } else if (pSearchMode == Autocomplete.SearchMode.EXACT) {
      // Exact mode uses plain equality on the three fields, with no regex and therefore
      // case-sensitive.
      String exact = String.valueOf(textToSearch);
      regexQuery += "{accountNumber: #}";
      regexQuery += ",{personalAccountNumber: #}";
      regexQuery += ",{label: #}";
      Collections.addAll(searchParams, exact, exact, exact);
    }

    regexQuery += "]";

    ArrayList<String> find = new ArrayList<>();
    ArrayList<Object> params = new ArrayList<>();
    find.add("buyerID : #");
    params.add(buyerId);
    // Status is written as a literal rather than a placeholder, so params stays in the order of
    // the # signs: buyerId, then the three search values, then the optional type.
    find.add("status :\"" + (Account.STATUS_ACCOUNT.ACTIVE.name() + "\""));
    find.add(regexQuery);
    params.addAll(searchParams);


    if (!"_".equals(pType)) {
      find.add("type :#");
      params.add(pType);
    }
    Find findQuery = getCollection().find("{" + String.join(",", find) + "}", params.toArray())
                                    .sort("{accountNumber: 1}");
    if (pNbMax > 0 && pNbPage > 0) {
      findQuery.skip(pNbMax * pNbPage);
    }
    if (pNbMax > 0) {
      findQuery.limit(pNbMax);
    }
    return findQuery.as(Account.class);
  }

  @Override
  public Iterable<Account> getAccountsByAutocomplete(String buyerId, String pTextToSearch, int pNbMax, Autocomplete.SearchMode pSearchMode, String pType) {
    // Page 0 means no skip, so only the first nbMax results are returned.
    return getAccountsByAutocomplete(buyerId, pTextToSearch, pNbMax, pSearchMode, pType, 0);
  }

  @Override
  public int removeInactive() {
    // Physically deletes STANDBY accounts of every buyer, including those soft-deleted by
    // deleteAccountsByBuyerID.
    return getCollection().remove("{\"status\": \"" + (Account.STATUS_ACCOUNT.STANDBY.name() + "\"}")).getN();
  }

  @Override
  public int removeOrphan(List<String> pBuyersID) {
    List<String> notInID = new ArrayList<>();

    // For a null or empty list, notInID stays empty, and {$nin: []} matches every document, so all
    // accounts are removed.
    if (pBuyersID != null && !pBuyersID.isEmpty()) {
      notInID = pBuyersID
          .stream()
          .map(String::valueOf)
          .collect(Collectors.toList());
    }

    return getCollection().remove("{buyerID: { $nin: #}}", notInID).getN();
  }

  @Override
  public Iterable<AdditionalInformation> getAccountAdditionalInformationsID() {
    // Unwinds each active account's additionnalInfos and groups the entries by id, keeping the
    // first label. An id shared by several accounts therefore appears once. No buyer filter
    // applies.
    return getCollection().aggregate("{ $match: { status : \"" + (Account.STATUS_ACCOUNT.ACTIVE.name() + "\"") + "}}")
                          .and("{ $unwind: \"$additionnalInfos\" }")
                          .and("{ $group: { _id: '$additionnalInfos.id',label: { $first: '$additionnalInfos.label' },id:    { $first: '$additionnalInfos.id' }}}")
                          .and("{$project: {id: 1, label: 1}}")
                          .as(AdditionalInformation.class);
  }

  @Override
  public Iterable<Account> getAccountsByAutocomplete(String buyerId, String textToSearch, int nbMax, Autocomplete.SearchMode searchMode) {
    // Searches all types ("_") and starts at page 0.
    return getAccountsByAutocomplete(buyerId, textToSearch, nbMax, searchMode, "_");
  }

  @Override
  public <T> Iterable<T> getByType(Class<T> type) {
    // Matches the stored type against the simple class name, for example SimpleAccount.class
    // against "SimpleAccount". Buyer and status are not filtered.
    return getCollection().find("{type : \"" + (type.getSimpleName() + "\"}")).as(type);
  }

  @Override
  public Iterable<PersonalAccount> getPersonalAccounts(String pBuyerID) {
    String query = "{$and :[" + "   {$or:[" + "       {type : \"SupplierAccount\"}," + "       {type : \"ClientAccount\"}" +
                                               "]}," + "   {buyerID : #}," + "   {status : \"" + (Account.STATUS_ACCOUNT.ACTIVE.name()) + "\"}" + "]}";


    return getCollection().find(query, pBuyerID).as(PersonalAccount.class);
  }

  @Override
  public int setSimpleAccountToCollective(String pBuyerID, List<String> collectiveNumber) {
    // Placeholders take collectiveNumber first and then pBuyerID. Only active SimpleAccounts are
    // matched, and collective is only ever set to true here, never reset.
    String query = "{$and :[" + "   {type : \"SimpleAccount\"}," + "   {accountNumber: {$in:#}}," + "   {buyerID : #}," +
        "   {status : \"" + (Account.STATUS_ACCOUNT.ACTIVE.name()) + "\"}" + "]}";
    return getCollection().update(query, collectiveNumber, pBuyerID)
                          .multi()
                          .with("{$set : {collective : true}}")
                          .getN();
  }

  @Override
  public int refreshPersonalAccountVentilableFromCollective(String pBuyerID) {
    // Only collective accounts flagged as ventilable contribute, so this path can set isVentilable
    // to true but never to false.
    List<String> collectiveAccountNumber = StreamSupport.stream(getCollectiveAccounts(pBuyerID)
                                                                            .spliterator(), false)
                                                        .filter(Account::getIsVentilable)
                                                        .map(Account::getAccountNumber)
                                                        .collect(Collectors.toList());

    // With no ventilable collective account, the method returns 0 without issuing an update.
    if (collectiveAccountNumber.isEmpty()) {
      return 0;
    }

    return refreshPersonalAccountVentilable(collectiveAccountNumber, pBuyerID, true);
  }

  @Override
  public int refreshPersonalAccountVentilable(SimpleAccount pCollectiveAccount) {
    // Propagates this one collective account's flag, true or false, to the matching personal
    // accounts of its buyer.
    return refreshPersonalAccountVentilable(Collections.singletonList(pCollectiveAccount.getAccountNumber()),
                                            pCollectiveAccount.getBuyerID(),
                                            pCollectiveAccount.getIsVentilable());
  }

  /**
   * Personal accounts are matched on accountNumber, not personalAccountNumber. Example: if
   * collective account 411000 is ventilable, every active client or supplier account of that buyer
   * with accountNumber 411000 gets isVentilable true.
   */
  private int refreshPersonalAccountVentilable(List<String> collectiveAccountNumber, String pBuyerID, boolean pVentilable) {
    String query = "{$and :[" + "   {$or: [{type : \"ClientAccount\"}, {type: \"SupplierAccount\"}]}," +
        "   {accountNumber: {$in:#}}," + "   {buyerID : #}," + "   {status : \"" + (Account.STATUS_ACCOUNT.ACTIVE.name()) + "\"}" + "]}";
    return getCollection().update(query, collectiveAccountNumber, pBuyerID)
                          .multi()
                          .with("{$set : {isVentilable : " + pVentilable + "}}")
                          .getN();
  }

  @Override
  public Iterable<SimpleAccount> getCollectiveAccounts(String pBuyerID) {
    // Collective accounts are active SimpleAccounts whose collective flag was set, for example by
    // setSimpleAccountToCollective.
    String query = "{$and :[" + "   {type : \"SimpleAccount\"}," + "   {collective : true}," + "   {buyerID : #}," +
        "   {status : \"" + (Account.STATUS_ACCOUNT.ACTIVE.name()) + "\"}" + "]}";
    return getCollection().find(query, pBuyerID).as(SimpleAccount.class);
  }
}
