/*
 * Groups a buyer's account entries into bundles and carries those bundles through export and
 * deletion, saving bundles and entries through their DAOs and sending a log for each bundle or
 * entry it changes. getCurrentBundles builds unsaved WAITING bundles from entries that have no
 * bundle yet. export saves such a bundle, or splits a failed or unexported one, before handing it
 * to the export service. exportBundleSuccess and exportBundleFailed record the outcome on the
 * bundle and on each entry's export flag. Once a bundle is EXPORTED or flagged as already
 * exported, deleteAccountEntries throws for its entries and deleteBundle refuses it.
 */
package com.drarotro.easycapture.core.services.accounting.bundle;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.FinancialPeriod;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.Ledger;
import com.drarotro.easycapture.core.accounting.bundle.AccountEntryBundle;
import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.configuration.MessagesI18n;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryBundleDAO;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryDAO;
import com.drarotro.easycapture.core.model.exceptions.OBException;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.accounting.export.AccountingExportService;
import com.drarotro.easycapture.core.services.accounting.export.ExportedBundle;
import com.drarotro.easycapture.core.services.corporate.BuyerService;
import com.drarotro.easycapture.core.services.document.DocumentBeanService;
import com.drarotro.easycapture.core.services.logs.LogService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import play.Logger;

public class BundleService {

    private static final Logger.ALogger logger = Logger.of(BundleService.class);
    private final AccountEntryBundleDAO bundleDAO;
    private final AccountEntryDAO accountEntryDAO;
    private final LogService logService;
    private final AccountingExportService accountingExportService;
    private final MessagesI18n messagesI18n;
    private final BuyerService buyerService;
    private final DocumentBeanService documentBeanService;

    @Inject
    public BundleService(AccountEntryBundleDAO pBundleDAO,
                         AccountEntryDAO pAccountEntryDAO,
                         LogService pLogService,
                         AccountingExportService paccountingExportService,
                         BuyerService buyerService,
                         MessagesI18n pMessagesI18n,
                         DocumentBeanService pDocumentBeanService) {
        this.bundleDAO = pBundleDAO;
        this.buyerService = buyerService;
        this.accountEntryDAO = pAccountEntryDAO;
        this.accountingExportService = paccountingExportService;
        this.logService = pLogService;
        this.messagesI18n = pMessagesI18n;
        this.documentBeanService = pDocumentBeanService;
    }

    /**
     * Maps each entry to its id and delegates to the id-based overload, so entries are reloaded
     * from the store rather than used as passed; returns false only when the iterable itself is
     * null.
     */
    public boolean deleteAccountEntries(Iterable<AccountEntry> pAccountEntries,OBUser pUser,Log.ACTION pAction, boolean deleteDocumentBean)throws OBException{
        if(pAccountEntries == null)
            return false;
        // Get ids
        List<String> ids = new ArrayList<>();
        pAccountEntries.forEach(a -> ids.add(a.getId()));
        return deleteAccountEntries(ids, pUser, pAction, deleteDocumentBean);
    }

    /**
     * Marks a stored bundle EXPORT_FAILED and clears the export flag on each of its entries,
     * saving every entry and then the bundle; when no bundle has the given id it returns false and
     * nothing is saved or logged.
     */
    public boolean exportBundleFailed(String bundleID,OBUser user){
        AccountEntryBundle bundle = bundleDAO.getByID(bundleID);
        if(bundle != null){
            bundle.setState(AccountEntryBundle.STATE.EXPORT_FAILED);
            // Set attribute export for account entries in bundle
            if(bundle.getListAccountEntries() != null){
                bundle.getListAccountEntries().forEach(e -> {
                    e.setExport(false);
                    accountEntryDAO.save(e);
                });
            }
            bundleDAO.save(bundle);
            // Send log
            logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.accounting.export.failed.bundle"),
                    Log.ACTION.UPDATE,
                    Log.TOPIC.ACCOUNT_BUNDLE,
                    bundle.getId(),
                    user.getLogin()));
            return true;
        }
        return false;
    }

    public Iterable<AccountEntryBundle> getBundles(String pBuyerID , String pLimit, String pPage, FinancialPeriod pFinancialPeriod,Ledger pLedger,AccountEntryBundle.STATE state) {
        return this.bundleDAO.getBuyerBundles(pBuyerID, pLimit, pPage, pFinancialPeriod, pLedger, state);
    }

    /**
     * Builds candidate bundles from the buyer's unbundled entries without saving them: one per
     * financial period and ledger pair, one per period, one per ledger and one for everything,
     * leaving out any that would be empty. With no filters and a buyer having 2 periods and 3
     * ledgers, up to 6 + 2 + 3 + 1 = 12 bundles come back. A non-null pfinancial or pledger only
     * narrows the loops over that dimension; the all-entries bundle is always attempted. An
     * unknown buyer, missing period or ledger lists, or no unbundled entries give an empty list.
     */
    public List<AccountEntryBundle> getCurrentBundles(String pBuyerID, FinancialPeriod pfinancial, Ledger pledger){
        ArrayList<AccountEntryBundle> bundles = new ArrayList<>();
        // Entries are copied once so every grouping below filters the same snapshot; one entry can
        // appear in several returned bundles.
        ArrayList<AccountEntry> accountEntries = Lists.newArrayList(this.accountEntryDAO.getAccountEntriesWithoutBundle(pBuyerID));
        Buyer buyer = this.buyerService.getBuyerByID(pBuyerID);
        if(buyer != null
                && buyer.getFinancialPeriods() != null
                && buyer.getLedgers() != null
                && accountEntries.size() > 0)
        {
            // Bundle for each financial period and ledger
            for(FinancialPeriod financialPeriod:buyer.getFinancialPeriods()){
                if(pfinancial != null && !financialPeriod.isEqualsValues(pfinancial))
                    continue;
                for(Ledger ledger:buyer.getLedgers()){
                    // Filter with account entry
                    if(pledger != null && !ledger.isEqualsValues(pledger))
                        continue;
                    AccountEntryBundle bundle = getBundleWithEntriesFiltered(accountEntries, ledger, financialPeriod, buyer);
                    if(bundle != null){
                        bundles.add(bundle);
                    }
                }
            }
            // Bundle for financial period
            for(FinancialPeriod financialPeriod:buyer.getFinancialPeriods()){
                if(pfinancial != null && !financialPeriod.isEqualsValues(pfinancial))
                    continue;
                AccountEntryBundle bundle = getBundleWithEntriesFiltered(accountEntries, null, financialPeriod, buyer);
                if(bundle != null){
                    bundles.add(bundle);
                }
            }
            // Bundle for ledger
            for(Ledger ledger:buyer.getLedgers()){
                // Filter with account entry
                if(pledger != null && !ledger.isEqualsValues(pledger))
                    continue;
                AccountEntryBundle bundle = getBundleWithEntriesFiltered(accountEntries, ledger, null, buyer);
                if(bundle != null){
                    bundles.add(bundle);
                }
            }
            // Bundle All
            AccountEntryBundle bundle =  getBundleWithEntriesFiltered(accountEntries, null, null, buyer);
            if(bundle != null){
                bundles.add(bundle);
            }
        }
        return bundles;
    }

    /**
     * Passes null for the dimension not being grouped on, along with the buyer's full ledger and
     * period lists, and returns a new WAITING bundle with a null id only when at least one entry
     * matches; otherwise null, which callers skip.
     */
    private AccountEntryBundle getBundleWithEntriesFiltered(List<AccountEntry> accountEntries,Ledger ledger, FinancialPeriod financialPeriod, Buyer buyer){
        List<AccountEntry> entryList = accountEntries.stream().
                filter(a -> a.belongToLedgerAndFinancialPeriod(ledger,financialPeriod, buyer.getLedgers(), buyer.getFinancialPeriods())).
                collect(Collectors.toList());
        if(entryList.size() > 0)
            return new AccountEntryBundle(null, buyer.id, Calendar.getInstance().getTime(), new Date(), AccountEntryBundle.STATE.WAITING, entryList, null, financialPeriod, false, ledger);
        else
            return null;
    }


    /**
     * Prepares the bundle by state, then always hands it to the export service. A WAITING bundle
     * keeps only entries whose export flag is set; those entries are removed from the store and
     * from any bundle that held them, the bundle is saved, and each entry is saved again with the
     * new bundle id. A never-exported bundle in EXPORT_FAILED or NOT_EXPORTED has its unflagged
     * entries split off. Any other bundle goes to the export service unchanged.
     */
    public ExportedBundle export(AccountEntryBundle wsObject, OBUser user, int nbStartPieceNumber, String fileName, String extension) throws OBException,IOException {
        if(wsObject.getState().equals(AccountEntryBundle.STATE.WAITING)) {
            // Filter with export attribute
            wsObject.setListAccountEntries(
                    wsObject.getListAccountEntries().stream().
                            filter(AccountEntry::isExport).
                            collect(Collectors.toList()));

            // delete from bundle (old bundle)
            deleteAccountEntries(wsObject.getListAccountEntries(), user, Log.ACTION.EXPORT, false);
            // This bundle will be exported
            // set creation date if missing
            if (wsObject.getDateCreation() == null) {
                wsObject.setDateCreation(new Date());
            }
            // A bundle built by getCurrentBundles has a null id until this save, so the save must
            // come before the entries are stamped with the bundle id.
            bundleDAO.save(wsObject);

            // Set the new account entry id (in exported bundle)
            for (AccountEntry accountEntry : wsObject.getListAccountEntries()) {
                accountEntry.setBundleID(wsObject.getId());
                this.accountEntryDAO.save(accountEntry);
            }

            logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.accounting.create.bundle"),
                    Log.ACTION.ADD,
                    Log.TOPIC.ACCOUNT_BUNDLE,
                    wsObject.getId(),
                    user.getLogin()));
        }else if(!wsObject.getAlreadyExport()
                && (wsObject.getState().equals(AccountEntryBundle.STATE.EXPORT_FAILED)
                    ||wsObject.getState().equals(AccountEntryBundle.STATE.NOT_EXPORTED))){
            // Re-create bundle with un-exported entry.
            createNewBundleWithUnexportedEntries(wsObject, user);
        }
        return this.accountingExportService.export(wsObject, nbStartPieceNumber,fileName,extension);
    }

    /**
     * Splits the bundle by each entry's export flag: flagged entries stay in wsObject's in-memory
     * list for the export, and unflagged ones move to a newly saved bundle copying the buyer,
     * creation date, state, source, financial period and ledger. wsObject itself is not saved
     * here. When every entry is flagged, no bundle is created and only the list is replaced.
     */
    private void createNewBundleWithUnexportedEntries(AccountEntryBundle wsObject, OBUser user) {
        ArrayList<AccountEntry> accountentriesToExport = new ArrayList<>();
        ArrayList<AccountEntry> accountentriesToRemoveFromBundle = new ArrayList<>();
        wsObject.getListAccountEntries().forEach(a -> {
            if (a.isExport())
                accountentriesToExport.add(a);
            else accountentriesToRemoveFromBundle.add(a);
        });
        if (!accountentriesToRemoveFromBundle.isEmpty()) {
            // Create bundle with un-exported entries (recreate a new bundle)
            AccountEntryBundle nonExportedBundle = new AccountEntryBundle(
                    null,
                    wsObject.getBuyerID(),
                    null,
                    wsObject.getDateCreation(),
                    wsObject.getState(),
                    accountentriesToRemoveFromBundle,
                    wsObject.getAccountEntryBundleSourceIfModified(),
                    wsObject.getFinancialPeriod(),
                    false,
                    wsObject.getLedger()
            );
            // This first save gives the new bundle the id that the loop writes into each moved
            // entry.
            this.bundleDAO.save(nonExportedBundle);
            for (AccountEntry accountEntry : accountentriesToRemoveFromBundle) {
                accountEntry.setBundleID(nonExportedBundle.getId());
                this.accountEntryDAO.save(accountEntry);
            }
            // Saved again so the stored bundle holds the entries with their bundle id now set.
            this.bundleDAO.save(nonExportedBundle);
            logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.accounting.create.bundle"),
                    Log.ACTION.ADD,
                    Log.TOPIC.ACCOUNT_BUNDLE,
                    nonExportedBundle.getId(),
                    user.getLogin()));
            }
            // Replacing the list means the export service sees only the entries flagged for
            // export.
            wsObject.setListAccountEntries(accountentriesToExport);
        }


    /**
     * Stamps the export date, sets EXPORTED and the already-exported flag, then sets every entry's
     * export flag; afterwards deleteAccountEntries and deleteBundle refuse this bundle. Returns
     * false with nothing changed when the id is unknown.
     */
    public boolean exportBundleSuccess(String bundleID,OBUser user){
        AccountEntryBundle bundle = bundleDAO.getByID(bundleID);
        if(bundle != null){
            bundle.setDateExport(Calendar.getInstance().getTime());
            bundle.setState(AccountEntryBundle.STATE.EXPORTED);
            bundle.setAlreadyExport(true);
            bundleDAO.save(bundle);
            // Set attribute export for account entries in bundle
            if(bundle.getListAccountEntries() != null){
                bundle.getListAccountEntries().forEach(e -> {
                    e.setExport(true);
                    accountEntryDAO.save(e);
                });
            }

            // Send log
            logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.accounting.export.bundle"),
                    Log.ACTION.EXPORT,
                    Log.TOPIC.ACCOUNT_BUNDLE,
                    bundle.getId(),
                    user.getLogin()));

            if(bundle.getListAccountEntries() != null){
                for(AccountEntry accountEntry : bundle.getListAccountEntries()){
                    documentBeanService.removeUnnecessaryDataAroundBean(accountEntry.getDocumentBeanId());
                }
            }
            return true;
        }
        return false;
    }




    /**
     * Detaches each existing entry from its bundle, optionally deletes document beans no other
     * entry uses, saves or deletes each touched bundle, then removes all given ids in one call and
     * logs them. Returns false only for a null list, and true otherwise even when the bulk removal
     * fails.
     */
    public boolean deleteAccountEntries(List<String> pAccountEntries,OBUser pUser,Log.ACTION pAction, boolean deleteDocumentBean)throws OBException{
        if(pAccountEntries == null)
            return false;
        // Bundles loaded so far, reused across entries so that two entries from one bundle edit
        // the same object and that bundle is saved or deleted once.
        List<AccountEntryBundle> bundles = new ArrayList<>();
        Map<String,Integer> docBeanIDCount = new HashMap<>();
        for(String accountEntryID : pAccountEntries) {
            // Get the account entry
            AccountEntry accountEntry = accountEntryDAO.getByID(accountEntryID);
            if(accountEntry != null) {
                AccountEntryBundle bundle=null;
                // Remove association between account entry and bundle.
                // The bundle is reinserted in the bundle list
                if (accountEntry.getBundleID() != null && !accountEntry.getBundleID().isEmpty()) {
                    for (AccountEntryBundle b : bundles) {
                        if (b.getId().equals(accountEntry.getBundleID())) {
                            bundle = b;
                            break;
                        }
                    }
                    if(bundle == null){
                        bundle = this.bundleDAO.getByID(accountEntry.getBundleID());
                        if(bundle != null){
                            bundles.add(bundle);
                        }
                    }
                    if(bundle != null) {
                        // Thrown before any bundle is saved, document bean removed or entry
                        // deleted in this call; only earlier deleteNotExistingAccountEntryByID
                        // calls for missing ids have already run.
                        if(bundle.getState() == AccountEntryBundle.STATE.EXPORTED || bundle.getAlreadyExport()){
                            throw new OBException("Can not delete an entry from exported bundle");
                        }
                        // Remove account entry from bundle
                        bundle.removeByIdInList(accountEntry.getId());
                    }
                }
                // Count number of account entries that use the same document bean id
                if(accountEntry.getDocumentBeanId() != null && deleteDocumentBean) {
                    if (docBeanIDCount.containsKey(accountEntry.getDocumentBeanId())) {
                        docBeanIDCount.put(accountEntry.getDocumentBeanId(), docBeanIDCount.get(accountEntry.getDocumentBeanId()) + 1);
                    } else {
                        docBeanIDCount.put(accountEntry.getDocumentBeanId(), 1);
                    }
                }
            }else{
                // The account entry no longer exists but may still be referenced by a bundle
                bundleDAO.deleteNotExistingAccountEntryByID(accountEntryID);
                // Don't delete document bean id in this case.
            }
        }
        // Delete document bean when no other account entries used it.
        docBeanIDCount.forEach((k,v) -> {
            if(accountEntryDAO.countByDocumentBeanID(k) <= v){
                documentBeanService.removeDocBeanAndAllCompanionFiles(k);
            }
        });
        for(AccountEntryBundle bun : bundles){
            // A bundle left with no entries is deleted, otherwise saved with its shortened list;
            // each case sends its own log.
            if(bun.getListAccountEntries().size() <= 0) {
                // Send log
                logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.accounting.delete.bundle"),
                        Log.ACTION.DELETE,
                        Log.TOPIC.ACCOUNT_BUNDLE,
                        bun.getId(),
                        pUser.getLogin()));
                // When the bundle is empty destroy it
                bundleDAO.delete(bun.getId());
            }else {
                // Send log
                logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.accounting.update.bundle"),
                        Log.ACTION.UPDATE,
                        Log.TOPIC.ACCOUNT_BUNDLE,
                        bun.getId(),
                        pUser.getLogin()));

                bundleDAO.save(bun);
            }
        }
        // Remove account entries
        if(accountEntryDAO.removeMultiple(pAccountEntries)) {
            for (String id : pAccountEntries) {
                if(pAction == Log.ACTION.DELETE) {
                    // Send log
                    logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.accounting.delete.accountentry"),
                            pAction,
                            Log.TOPIC.ACCOUNT_ENTRY,
                            id,
                            pUser.getLogin()));
                }else if(pAction == Log.ACTION.UPDATE){
                    // Send log
                    logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.accounting.update.accountentry"),
                            pAction,
                            Log.TOPIC.ACCOUNT_ENTRY,
                            id,
                            pUser.getLogin()));
                }else if(pAction == Log.ACTION.EXPORT){
                    // Send log
                    logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.accounting.export.accountentry"),
                            pAction,
                            Log.TOPIC.ACCOUNT_ENTRY,
                            id,
                            pUser.getLogin()));
                }
            }
        }

        return true;
    }

    /**
     * Returns false for a null, EXPORTED or already-exported bundle. Otherwise deletes its entries
     * with the DELETE action, then deletes the bundle and logs it. An OBException from the entry
     * deletion is only logged as a warning, so the bundle record is deleted even when its entries
     * could not be.
     */
    public boolean deleteBundle(AccountEntryBundle pBundle,OBUser pUser, boolean deleteDocumentBean){
        if(!(pBundle == null || pBundle.getState().equals(AccountEntryBundle.STATE.EXPORTED)
                || pBundle.getAlreadyExport())){
            if(pBundle.getListAccountEntries() != null && pBundle.getListAccountEntries().size() > 0){
                try {
                    deleteAccountEntries(pBundle.getListAccountEntries(), pUser, Log.ACTION.DELETE, deleteDocumentBean);
                }catch(OBException e){
                    logger.warn("Cannot delete account entries. May be some of them are still existing",e);
                }
            }
            bundleDAO.delete(pBundle.getId());
            // Send log
            logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.accounting.delete.bundle"),
                    Log.ACTION.DELETE,
                    Log.TOPIC.ACCOUNT_BUNDLE,
                    pBundle.getId(),
                    pUser.getLogin()));
            return true;
        }
        return false;
    }

}
