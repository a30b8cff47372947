package com.drarotro.easycapture.core.dao.accounting.mongoImpl;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.common.db.DBCount;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.FinancialPeriod;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.Ledger;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.accounts.personal.PersonalAccount;
import com.drarotro.easycapture.core.accounting.bundle.AccountEntryBundle;
import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryBundleDAO;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryDAO;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.types.ObjectId;
import org.jongo.MongoCursor;

/**
 * Jongo-backed DAO for the ACCOUNT_ENTRIES collection.
 */
public class AccountEntryDAOMongo extends GenericMongoDAO<AccountEntry> implements AccountEntryDAO {

    @Inject
    public AccountEntryDAOMongo(
            @Named("mongo.db") AppMongoDatabase database) throws UnknownHostException {
        super(AccountEntry.class, database, "ACCOUNT_ENTRIES");
        // Indexes on the fields used to filter or sort here.
        createCollectionIndex("documentBeanId", 1, "DocumentBeanId");
        createCollectionIndex("buyerID", 1, "BuyerID");
        createCollectionIndex("creationDate", 1, "CreationDate");
    }

    /**
     * Get all accountEntry which isn't in bundle for a client buyer
     *
     * @return iterable AccountEntry
     */
    @Override
    public Iterable<AccountEntry> getAccountEntriesWithoutBundle(String buyerID) {
        // Entries outside any bundle carry bundleID equal to the empty string; a missing bundleID
        // field does not match. Oldest entries first.
        return getCollection().find("{buyerID : #, "
                + "bundleID :\"\"}", buyerID).sort("{creationDate: 1}").as(AccountEntry.class);
    }

    /**
     * Get count by documentBeanID
     *
     * @param pDocumentBeanID the documentBean ID
     * @return count
     */
    @Override
    public long countByDocumentBeanID(String pDocumentBeanID) {
        return getCollection().count("{documentBeanId : #}", pDocumentBeanID);
    }


    /**
     * Get the entries sharing the validation of the most recent entry of a documentBean
     *
     * @param pDocumentBean id of the documentBean
     * @return iterator
     */
    @Override
    public Iterable<AccountEntry> getLastFromDocumentBean(String pDocumentBean) {

        // Takes only the most recent entry of the documentBean, then returns every entry sharing
        // its uniqueValidationID. A documentBean without entries gives an empty list.
        MongoCursor<AccountEntry> accountEntries = getCollection()
                .find("{documentBeanId : #}", pDocumentBean)
                .sort("{creationDate: -1}").limit(1).as(AccountEntry.class);
        if (accountEntries != null && accountEntries.hasNext()) {
            AccountEntry lastAccountEntry = accountEntries.next();
            return getCollection().find("{uniqueValidationID : #}",
                    String.valueOf(lastAccountEntry.getUniqueValidationID()))
                    .as(AccountEntry.class);
        }
        return Collections.emptyList();
    }

    /**
     * Get a list of accountEntry already modify by a client
     *
     * @param pAccountEntry the current accountEntry
     * @return iterator list of accountEntry
     */
    @Override
    public Iterable<AccountEntry> getAlreadyModifiedEntry(AccountEntry pAccountEntry) {
        // Unexported entries derived from this entry. When it is itself a modification, its source
        // and the other entries from that source are added, which can include the given entry.
        List<String> orCondition = new ArrayList<>();
        List<Object> parameters = new ArrayList<>();

        orCondition.add("{accountEntrySourceIfModified : #}");
        parameters.add(String.valueOf(pAccountEntry.getId()));

        if (pAccountEntry.getAccountEntrySourceIfModified() != null &&
                !pAccountEntry.getAccountEntrySourceIfModified().isEmpty()) {
            orCondition.add("{accountEntrySourceIfModified : #}");
            parameters.add(pAccountEntry.getAccountEntrySourceIfModified());

            orCondition.add("{_id : #}");
            // The source id must be a valid ObjectId hex string, otherwise the constructor throws.
            parameters.add(new ObjectId(pAccountEntry.getAccountEntrySourceIfModified()));
        }

        String request = "{$or: [" + String.join(",", orCondition) + "],export : false}";
        return getCollection().find(request, parameters.toArray()).as(AccountEntry.class);
    }

    /**
     * Select et distinct list of financial-period
     *
     * @return an iterator with all financial periods
     */
    @Override
    public Iterable<FinancialPeriod> getAllFinancialPeriodExist(String buyerID) {
        // Distinct embedded financialPeriod values among this buyer's entries.
        return getCollection()
                .distinct("financialPeriod")
                .query("{buyerID : #}", buyerID)
                .as(FinancialPeriod.class);
    }

    /**
     * Get multiple entries by Ids
     *
     * @param pIDs the entry ids
     * @return the selected entries, or null when no ids are given
     */
    @Override
    public Iterable<AccountEntry> getByIDs(List<String> pIDs) {
        // A null list gives null, an empty list gives $in: [], which matches nothing. An invalid
        // id throws before any query runs.
        String queryOr;
        if (pIDs != null) {
            List<ObjectId> ids =
                    pIDs.stream().map(i -> new ObjectId(i)).collect(Collectors.toList());
            queryOr = "{_id : { $in :[" + String.join(",", Collections.nCopies(ids.size(), "#"))
                    + "]}}";
            return getCollection().find(queryOr, ids.toArray()).as(AccountEntry.class);
        }
        return null;

    }

    /**
     * Select et distinct list de Ledger
     *
     * @return an iterator with all ledger
     */
    @Override
    public Iterable<Ledger> getAllLedgerExist(String buyerID) {
        return getCollection().distinct("ledger").query(
                "{buyerID : #}", buyerID).as(Ledger.class);
    }

    /**
     * Remove the entries matching the list of ids
     *
     * @param pIDs the list of ids
     * @return true if at least one entry was removed
     */
    @Override
    public boolean removeMultiple(List<String> pIDs) {
        String queryOr;
        if (pIDs != null) {
            List<ObjectId> ids =
                    pIDs.stream().map(i -> new ObjectId(i)).collect(Collectors.toList());
            queryOr = "{_id : { $in :[" + String.join(",", Collections.nCopies(ids.size(), "#"))
                    + "]}}";
            return getCollection().remove(queryOr, ids.toArray()).getN() > 0;
        }

        return false;
    }

    /**
     * Remove all not export accountEntry from a documentBean
     *
     * @param pDocumentBean todelete
     */
    @Override
    public void deleteCurrentAccountEntryByDocummentBean(String pDocumentBean) {
        // Only entries not yet placed in a bundle (bundleID "") are removed.
        getCollection().remove("{ $and : [{\"documentBeanId\" : #},{\"bundleID\" : \"\"}]}",
                pDocumentBean);
    }

    @Override
    public long getNbUnexportedEntriesFromBuyer(ObjectId buyerID) {
        // buyerID is stored as a string, so the ObjectId is converted before binding.
        return getCollection().count("{buyerID: #, export: false}", buyerID.toString());
    }

    @Override
    public Iterable<DBCount> getNbUnExportedEntries() {
        // Counts unexported entries per buyer. Since _id is dropped in $project, the buyer id is
        // copied into id for DBCount.
        Iterable<DBCount> totalEntries = getCollection()
                .aggregate("{\"$match\": {export: false} }")
                .and("{\"$group\" : {_id:\"$buyerID\", " +
                        "id: {$first: '$buyerID' }," +
                        "nbCount:{$sum:1}}}")
                .and("{\"$project\": {_id:0, id: 1, nbCount: 1}}")
                .as(DBCount.class);
        return totalEntries;
    }

    /**
     * Special updater for referential update
     *
     * @param pOldAccount previous Account
     * @param pNewAccount the new Account
     */
    @Override
    public int updateAccount(Account pOldAccount, Account pNewAccount) {
        // Returns 0 without touching the database when either account is null.
        if (pNewAccount == null || pOldAccount == null) {
            return 0;
        }
        // Prepare old account find query
        String find = "{  \"export\": false,"
                + "\"buyerID\": #,"
                + "\"lineAccountEntries.accountNumber\": #}";

        String oldAccountNumber;
        if (pOldAccount instanceof PersonalAccount) {
            oldAccountNumber =
                    String.valueOf(((PersonalAccount) pOldAccount).getPersonalAccountNumber());
        } else {
            oldAccountNumber = String.valueOf(pOldAccount.getAccountNumber());
        }

        // Update the account numbers
        String with;
        Object[] withParameters;
        if (pNewAccount instanceof PersonalAccount) {
            // The positional $ updates only the first matching line of each entry per pass, so an
            // entry with three lines on the old account needs three passes.
            with = "{ $set: { \"lineAccountEntries.$.accountNumber\": #, " +
                    "\"lineAccountEntries.$.genericAccountNumber\": #}}";
            withParameters = new Object[]{
                    String.valueOf(((PersonalAccount) pNewAccount).getPersonalAccountNumber()),
                    String.valueOf(pNewAccount.getAccountNumber())};
        } else {
            with = "{ $set: { \"lineAccountEntries.$.accountNumber\": #, " +
                    "\"lineAccountEntries.$.genericAccountNumber\": \"" + "\"}}";
            withParameters = new Object[]{String.valueOf(pNewAccount.getAccountNumber())};
        }
        // And save updates, repeating while some lines still hold the old account number
        int updated = getCollection()
                .update(find, String.valueOf(pOldAccount.getBuyerID()), oldAccountNumber)
                .multi().with(with, withParameters).getN();
        int n = updated;
        // Passes repeat until none modifies anything. When new and old numbers are equal the lines
        // would keep matching, so the loop is skipped. The result counts only first-pass entries,
        // not lines.
        while (n > 0 && !oldAccountNumber.equals(withParameters[0])) {
            n = getCollection()
                    .update(find, String.valueOf(pOldAccount.getBuyerID()), oldAccountNumber)
                    .multi().with(with, withParameters).getN();
        }
        return updated;
    }

    /**
     * Remove all accountEntry which as no longer a buyer
     *
     * @param pBuyersID           the list of existing buyers
     * @param pAccountEntryBundle the bundle DAO used to check exported entries
     * @return number of removed accountEntry
     */
    @Override
    public int removeOrphan(List<String> pBuyersID, AccountEntryBundleDAO pAccountEntryBundle) {
        // Loads every entry of every buyer and deletes them one at a time. pBuyersID must not be
        // null, and an empty list removes all entries.
        Integer i = 0;
        Iterable<AccountEntry> accountEntries = getCollection().find().as(AccountEntry.class);
        boolean remove;
        for (AccountEntry accountEntry : accountEntries) {
            remove = false;
            if (!pBuyersID.contains(accountEntry.getBuyerID())) {
                remove = true;
            }
            // An exported entry is also removed when its bundle no longer exists.
            if (!remove && accountEntry.isExport()) {
                AccountEntryBundle bundle = pAccountEntryBundle.getByID(accountEntry.getBundleID());
                if (bundle == null) {
                    remove = true;
                }
            }
            if (remove) {
                delete(accountEntry.getId());
                i++;
            }
        }
        return i;
    }
}
