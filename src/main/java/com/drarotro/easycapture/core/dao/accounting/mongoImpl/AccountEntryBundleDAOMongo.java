package com.drarotro.easycapture.core.dao.accounting.mongoImpl;

import com.google.common.base.Joiner;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.common.db.MongoConnectionFactory;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.FinancialPeriod;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.Ledger;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.accounts.personal.PersonalAccount;
import com.drarotro.easycapture.core.accounting.bundle.AccountEntryBundle;
import com.drarotro.easycapture.core.accounting.bundle.AccountEntryBundle.STATE;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryBundleDAO;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;

import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.bson.types.ObjectId;
import org.jongo.Find;

import play.Logger;

/**
 * Jongo-backed DAO for the ACCOUNT_ENTRY_BUNDLES collection; queries are JSON strings where each #
 * is bound to the next parameter in order.
 */
public class AccountEntryBundleDAOMongo extends GenericMongoDAO<AccountEntryBundle> implements
        AccountEntryBundleDAO {

    private static final Logger.ALogger logger = Logger.of(AccountEntryBundleDAOMongo.class);

    @Inject
    public AccountEntryBundleDAOMongo(
            @Named("mongo.db") AppMongoDatabase database) throws UnknownHostException {
        super(AccountEntryBundle.class, database, "ACCOUNT_ENTRY_BUNDLES");
        // Ascending indexes on buyerID and dateCreation, the fields every bundle query filters or
        // sorts on.
        createCollectionIndex("buyerID", 1, "BuyerID");
        createCollectionIndex("dateCreation", 1, "DateCreation");

    }

    /**
     * Get bundle of a buyer according to a financial period and a ledger
     *
     * @param pBuyerID if of the searched bundle buyer
     * @param pLimit   limit params to get only a part of bundle limit params set to "_" for no limit
     * @param pPage    page which must correspond to the limit
     * @return Iterable
     */
    @Override
    public Iterable<AccountEntryBundle> getBuyerBundles(String pBuyerID, String pLimit, String pPage,
            FinancialPeriod pFinancialPeriod, Ledger pLedger, AccountEntryBundle.STATE state) {
        String findRequest = getFindRequest
                (pBuyerID, pFinancialPeriod, pLedger, Collections.singletonList(state), null);
        if (findRequest == null) {
            return new ArrayList<>();
        }
        Find request = getCollection().find(findRequest);
        // Paging is zero-based and applies only when both limit and page are given: limit 20, page
        // 2 skips 40 and returns bundles 41 to 60. A non-numeric value throws
        // NumberFormatException.
        if (!"_".equals(pLimit) && !"_".equals(pPage)) {
            request = request.skip(Integer.parseInt(pLimit) * Integer.parseInt(pPage));
        }
        // A limit without a page returns the first pLimit bundles; a page without a limit is
        // ignored.
        if (!"_".equals(pLimit)) {
            request = request.limit(Integer.parseInt(pLimit));
        }
        // Newest bundles first.
        return request.sort("{ dateCreation : -1 }").as(AccountEntryBundle.class);
    }

    /**
     * Get bundle for a specific accountEntry
     *
     * @param pBuyerID             the client buyerID
     * @param pFinancialPeriod     the financial period
     * @param pLedger              the Ledger
     * @param pOldAccountEntryUUID pOldAccountEntryUUID
     * @return accountBundle
     */
    @Override
    public AccountEntryBundle getGoodBundleForAccountEntry(String pBuyerID,
            FinancialPeriod pFinancialPeriod,
            Ledger pLedger, String pOldAccountEntryUUID) {
        // Only bundles still WAITING or EXPORT_FAILED whose accountEntryBundleSourceIfModified
        // equals the given UUID can match.
        String findRequest = getFindRequest(pBuyerID, pFinancialPeriod, pLedger,
                Arrays.asList(STATE.WAITING, STATE.EXPORT_FAILED), pOldAccountEntryUUID);
        if (findRequest == null) {
            return null;
        }
        return (AccountEntryBundle) getCollection().findOne(findRequest)
                .as(AccountEntryBundle.class);
    }

    /**
     * Remove a AccountEntry from a non exported bundle
     *
     * @param pAccountEntryID id of the account entry
     */
    @Override
    public int deleteNotExistingAccountEntryByID(String pAccountEntryID) {
        try {
            // Pulls the entry with that _id out of every WAITING bundle, and returns the number of
            // bundles modified. An id that is not a valid ObjectId throws in new ObjectId, is
            // logged and gives 0.
            return getCollection().update(
                    "{state: \"" + STATE.WAITING.name() + "\"}").multi().with(
                    "{ $pull: { \"listAccountEntries\": { _id: # }}} ",
                    new ObjectId(pAccountEntryID)).getN();
        } catch (Exception e) {
            logger.error("Failed to delete a non existing accountEntry : " + pAccountEntryID, e);
        }
        return 0;
    }

    /**
     * Special updater for referential update
     *
     * @param pOldAccount previous Account
     * @param pNewAccount the new Account
     */
    @Override
    public void updateAccount(Account pOldAccount, Account pNewAccount) {
        // Nothing is changed when either account is null.
        if (pNewAccount == null || pOldAccount == null) {
            return;
        }

        // Only bundles not yet exported that belong to the old account's buyer and hold a line
        // with the old number. Both values are bound as strings.
        String find = "{  \"alreadyExport\": false,\"buyerID\": #,"
                + "\"listAccountEntries.lineAccountEntries.accountNumber\": #}";

        String oldAccountNumber;
        // A personal account is matched by its personal number, any other account by its account
        // number.
        if (pOldAccount instanceof PersonalAccount) {
            oldAccountNumber =
                    String.valueOf(((PersonalAccount) pOldAccount).getPersonalAccountNumber());
        } else {
            oldAccountNumber = String.valueOf(pOldAccount.getAccountNumber());
        }

        Iterable<AccountEntryBundle> updatedBundles = getCollection()
                .find(find, String.valueOf(pOldAccount.getBuyerID()), oldAccountNumber)
                .as(AccountEntryBundle.class);
        if (updatedBundles == null) {
            return;
        }

        // Update all entries of every returned bundle
        updatedBundles.forEach(bundle -> {
            // Update all entries of every returned accountEntry
            bundle.getListAccountEntries().forEach(accountEntry ->

                    //Update each accountLine
                    accountEntry.getLineAccountEntries().forEach(line -> {

                        boolean updateAccount = false;

                        // The query only selects bundles, so each line is checked again to change
                        // just the lines on the old account.
                        if (pOldAccount instanceof PersonalAccount) {
                            updateAccount = line.getAccountNumber()
                                        .equals(((PersonalAccount) pOldAccount)
                                                .getPersonalAccountNumber());
                        } else if (line.getAccountNumber().equals(pOldAccount.getAccountNumber())) {
                            updateAccount = true;
                        }

                        if (updateAccount) {
                            // A personal account keeps the generic account number beside its
                            // personal number; a general account clears the generic number.
                            if (pNewAccount instanceof PersonalAccount) {
                                line.setAccountNumber(((PersonalAccount) pNewAccount).
                                        getPersonalAccountNumber());
                                line.setGenericAccountNumber(pNewAccount.getAccountNumber());
                            } else {
                                line.setAccountNumber(pNewAccount.getAccountNumber());
                                line.setGenericAccountNumber(null);
                            }
                        }
                    })
            );

            // Save updated bundle
            save(bundle);
        });
    }

    /**
     * Remove all bundle which as no longer a buyer
     *
     * @param pBuyersID the list of existing buyers
     * @return number of removed bundles
     */
    @Override
    public int removeOrphan(List<String> pBuyersID) {
        // With a null or empty list the filter becomes $nin: [], which matches and removes every
        // bundle.
        String notInID = "";
        Object[] parameters = new Object[0];
        if (pBuyersID != null && !pBuyersID.isEmpty()) {
            // One # per id, e.g. three ids give "#,#,#", bound in list order.
            notInID = String.join(",", Collections.nCopies(pBuyersID.size(), "#"));
            parameters = pBuyersID.stream().collect(Collectors.toList()).toArray();
        }
        return getCollection().remove("{buyerID: { $nin: [" + notInID + "]}}", parameters)
                .getN();
    }

    /**
     * Remove all bundles created up to the given date, optionally restricted to one buyer
     */
    @Override
    public int removeOlderThan(GregorianCalendar pDate, String buyerID) {
        // pDate itself is moved forward one day, so the caller's calendar changes, and $lte then
        // also removes bundles from the following day up to that same time.
        List<String> queries = new ArrayList<>();
        List<Object> parameters = new ArrayList<>();
        // Add one day
        pDate.add(Calendar.DATE, 1);

        if (buyerID != null && !buyerID.isEmpty()) {
            queries.add("{\"buyerID\" :  #}");
            parameters.add(buyerID);
        }

        // The date is written into the query text, not bound with #.
        queries.add(
                "{dateCreation: { $lte :" + MongoConnectionFactory.formatDateToMongo(pDate) + "}}");

        // Without a buyer the $and holds only the date clause and applies to all buyers.
        String find = "{ $and: [" + String.join(",", queries) + "]}";
        return getCollection().remove(find, parameters.toArray()).getN();
    }

    /**
     * Create a mongo find request
     *
     * @param pBuyerID         the buyer id
     * @param pFinancialPeriod the financial period
     * @param pLedger          the ledger
     * @param pState           state of the searched bundles
     * @return String request
     */
    private String getFindRequest(String pBuyerID, FinancialPeriod pFinancialPeriod, Ledger pLedger,
            List<STATE> pState, String pOldBundle) {
        // Builds an $and of equality clauses. Values are concatenated into quoted strings, so each
        // one goes through escapeQueryValue.
        List<String> requests = new LinkedList<>();

        requests.add("{\"buyerID\" :  \"" + escapeQueryValue(pBuyerID) + "\"}");

        // FinancialPeriod part
        if (pFinancialPeriod != null
                && pFinancialPeriod.getEndDate() != null
                && pFinancialPeriod.getStartDate() != null) {
            // Dates are formatted as calendar days in the default time zone and compared as UTC
            // midnight, so stored period dates must be exactly midnight UTC of that day to match.
            // A new formatter is built per call because SimpleDateFormat is not thread-safe.
            SimpleDateFormat toFormat = new SimpleDateFormat(
                    "yyyy-MM-dd", Locale.getDefault());
            toFormat.setLenient(false);
            requests.add("{\"financialPeriod.startDate\" : {$date : \"" +
                    toFormat.format(pFinancialPeriod.getStartDate()) + "T00:00:00.000Z\"}}");
            requests.add("{\"financialPeriod.endDate\" : {$date : \"" +
                    toFormat.format(pFinancialPeriod.getEndDate()) + "T00:00:00.000Z\"}}");
        }

        // Ledger part
        if (pLedger != null) {
            requests.add("{\"ledger.name\" : \"" + escapeQueryValue(pLedger.getName()) + "\"}");
            requests.add("{\"ledger.ledgerType\" : \""
                    + escapeQueryValue(pLedger.getLedgerType()) + "\"}");
        }

        // A null or empty list, or one containing EMPTY, drops the state filter. Otherwise the
        // states are OR'd, e.g. [WAITING, EXPORT_FAILED] gives {"$or" : [{"state" :
        // "WAITING"},{"state" : "EXPORT_FAILED"}]}.
        if (pState != null && !pState.isEmpty() && !pState.contains(STATE.EMPTY)) {
            requests.add("{\"$or\" : [" + pState.stream()
                    .map(state -> "{\"state\" : \"" + state.name() + "\"}")
                    .reduce((s1, s2) -> s1 + "," + s2).orElse("") + "]}");
        }

        if (pOldBundle != null) {
            requests.add("{\"accountEntryBundleSourceIfModified\" : \""
                    + escapeQueryValue(pOldBundle) + "\"}");
        }

        if (!requests.isEmpty()) {
            return "{$and : [" + Joiner.on(",").join(requests) + "]}";
        }
        return null;
    }

    /**
     * Escape a value to be placed inside a double quoted string of a query
     *
     * @param pValue the value
     * @return the escaped text
     */
    private static String escapeQueryValue(Object pValue) {
        // Backslashes are doubled before quotes are escaped; in the other order the backslash
        // added before a quote would be doubled too. a"b becomes a\"b and null becomes "null".
        return String.valueOf(pValue).replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
