/*
 * Stores account entries, keeps the bundles that group them consistent, and filters entries
 * against the current accounting configuration. When a saved entry already belongs to a bundle,
 * saveAccountsEntries removes related earlier entries from their bundles. It then decides whether
 * the entry must be stored as a new copy, finds or creates a target bundle for its buyer,
 * financial period and ledger, and links entry and bundle before saving both. Each save sends an
 * add or update log through LogService with a localized message. The counting methods delegate to
 * the DAO.
 */
package com.drarotro.easycapture.core.services.accounting;

import com.google.inject.Inject;
import com.drarotro.common.db.DBCount;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AAnalyticalBreakdown;
import com.drarotro.easycapture.core.accounting.bundle.AccountEntryBundle;
import com.drarotro.easycapture.core.accounting.configuration.GeneralAccountingConfiguration;
import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.configuration.MessagesI18n;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryBundleDAO;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryDAO;
import com.drarotro.easycapture.core.dao.accounting.AnalyticalBreakdownDAO;
import com.drarotro.easycapture.core.model.exceptions.OBException;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.accounting.bundle.BundleService;
import com.drarotro.easycapture.core.services.logs.LogService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.types.ObjectId;

import play.Logger;

public class AccountEntryService {
    /**
     * Used to report failures while removing earlier entries from their bundles.
     */
    private final static Logger.ALogger logger = Logger.of(AccountEntryService.class);
    private final AccountingConfigurationService accountingConfigurationService;
    private final AccountEntryDAO accountEntryDAO;
    private final BundleService bundleService;
    private final AccountEntryBundleDAO accountEntryBundleDAO;
    private final AnalyticalBreakdownDAO analyticalBreakdownDAO;
    private final LogService logService;
    private final MessagesI18n messagesI18n;


    @Inject
    private AccountEntryService(AccountingConfigurationService pAccountingConfigurationService,
                                AccountEntryDAO pAccountEntryDAO,
                                BundleService pBundleService,
                                AccountEntryBundleDAO pAccountEntryBundleDAO,
                                AnalyticalBreakdownDAO pAnalyticalBreakdownDAO,
                                LogService pLogService,
                                MessagesI18n pMessagesI18n) {
        this.accountingConfigurationService = pAccountingConfigurationService;
        this.accountEntryDAO = pAccountEntryDAO;
        this.bundleService = pBundleService;
        this.accountEntryBundleDAO = pAccountEntryBundleDAO;
        this.analyticalBreakdownDAO = pAnalyticalBreakdownDAO;
        this.logService = pLogService;
        this.messagesI18n = pMessagesI18n;
    }

    /**
     * Get the number of entries in unexported bundle for a Buyer
     */
    public long getNbUnexportedEntriesByBuyer(ObjectId buyerID) {
        // A null buyer id yields 0 without querying the DAO.
        if (buyerID != null) {
            return this.accountEntryDAO.getNbUnexportedEntriesFromBuyer(buyerID);
        }
        return 0;
    }

    /**
     * Get and aggregate the number of entries in unexported bundle from all buyers
     */
    public Iterable<DBCount> getNbUnexportedEntriesSortByBuyer() {
        return this.accountEntryDAO.getNbUnExportedEntries();
    }

    /**
     * Save accountEntries to the database
     *
     * @param accountEntry<AccountEntry> the entry to record to the db
     */
    public void saveAccountsEntries(OBUser user, AccountEntry accountEntry) {
        if (accountEntry == null) {
            return;
        }
        // Both values are set on every save, updates included, so the creation date reflects the
        // latest save and the checksum is computed afterwards.
        accountEntry.setDateCreation(new Date());
        accountEntry.setChecksum(accountEntry.generateChecksum());

        // Only entries already assigned to a bundle go through bundle handling; all other entries
        // are simply saved and logged in the else branch.
        if ((accountEntry.getBundleID() != null) && !accountEntry.getBundleID().isEmpty()) {
            // The entries the DAO returns here are removed from their bundles, with an UPDATE
            // action, before this one is placed again; a failure is logged and the save continues.
            Iterable<AccountEntry> accountEntries = this.accountEntryDAO.getAlreadyModifiedEntry(accountEntry);
            AccountEntryBundle currentBundle = this.accountEntryBundleDAO.getByID(accountEntry.getBundleID());
            // An empty value means no source bundle; it stays empty when the current bundle cannot
            // be found.
            String modifiedBundleID = "";

            // Clean Bundle from Old Entries
            try {
                this.bundleService.deleteAccountEntries(accountEntries, user, Log.ACTION.UPDATE, true);
            } catch (OBException e) {
                logger.error("Unable to delete account entries", e);
            }

            // With no current bundle, modifiedBundleID stays empty and a newly created bundle gets
            // no source id.
            if (currentBundle == null) {
                // Pas de previous Bundle par  Construction !
            } else {
                // An exported bundle, or one whose context differs from the entry, does not take
                // the entry in place. The entry is instead stored as a separate record: it is
                // marked unexported, its old id is kept as its source, and its id is cleared
                // before saving.
                if (currentBundle.getState().equals(AccountEntryBundle.STATE.EXPORTED) || !currentBundle.hasSameContext(accountEntry)) {
                    modifiedBundleID = currentBundle.getId();
                    accountEntry.setExport(false);
                    accountEntry.setAccountEntrySourceIfModified(accountEntry.getId());
                    accountEntry.setId(null);
                    this.accountEntryDAO.save(accountEntry);
                } else {
                    // Otherwise, the lookup is keyed on the bundle that the current one was itself
                    // derived from, if any.
                    modifiedBundleID = currentBundle.getAccountEntryBundleSourceIfModified();
                }
            }

            // Add to new bundle informations
            AccountEntryBundle newAccountEntryBundle = this.accountEntryBundleDAO.getGoodBundleForAccountEntry(
                    accountEntry.getBuyerID(),
                    accountEntry.getFinancialPeriod(),
                    accountEntry.getLedger(),
                    modifiedBundleID);

            // When no bundle matches, a new WAITING bundle is built that records the current
            // bundle as its source. It is saved before the entry is linked so that getId below can
            // supply its id.
            if (newAccountEntryBundle == null) {
                newAccountEntryBundle = new AccountEntryBundle(
                        null,
                        accountEntry.getBuyerID(),
                        null,
                        new Date(),
                        AccountEntryBundle.STATE.WAITING,
                        new ArrayList<>(),
                        currentBundle != null ? currentBundle.getId() : null,
                        accountEntry.getFinancialPeriod(),
                        false,
                        accountEntry.getLedger());

                this.accountEntryBundleDAO.save(newAccountEntryBundle);
            } else {
                // A reused bundle first drops any entry from the same document bean, so one
                // document keeps one entry in that bundle.
                newAccountEntryBundle.removeByDocumentBean(accountEntry.getDocumentBeanId());
            }
            newAccountEntryBundle.addAccountEntry(accountEntry);
            accountEntry.setBundleID(newAccountEntryBundle.getId());
            // The bundle is saved after the entry is added; the entry is saved later, at the next
            // save, with the new bundle id it now carries.
            this.accountEntryBundleDAO.save(newAccountEntryBundle);

            this.logService.sendAddLog(new Log(
                    this.messagesI18n.getMessage("log.message.accounting.update.bundle"),
                    Log.ACTION.UPDATE,
                    Log.TOPIC.ACCOUNT_BUNDLE,
                    accountEntry.getId(),
                    user.getLogin()));
            this.accountEntryDAO.save(accountEntry);

            this.logService.sendAddLog(new Log(
                    this.messagesI18n.getMessage("log.message.accounting.update.accountentry"),
                    Log.ACTION.UPDATE,
                    Log.TOPIC.ACCOUNT_ENTRY,
                    accountEntry.getId(),
                    user.getLogin()));

        } else {
            // An entry with a non-empty id is logged as an UPDATE and one without an id as an ADD;
            // the check runs before saving because the save may set the id.
            boolean isUpdate = false;
            if (accountEntry.getId() != null && !accountEntry.getId().isEmpty()) {
                isUpdate = true;
            }
            this.accountEntryDAO.save(accountEntry);
            if (isUpdate) {
                this.logService.sendAddLog(new Log(
                        this.messagesI18n.getMessage("log.message.accounting.update.accountentry"),
                        Log.ACTION.UPDATE,
                        Log.TOPIC.ACCOUNT_ENTRY,
                        accountEntry.getId(),
                        user.getLogin()));
            } else {
                this.logService.sendAddLog(new Log(
                        this.messagesI18n.getMessage("log.message.accounting.add.accountentry"),
                        Log.ACTION.ADD,
                        Log.TOPIC.ACCOUNT_ENTRY,
                        accountEntry.getId(),
                        user.getLogin()));
            }
        }
    }

    /**
     * Clean the entire invalid entry
     */
    public List<AccountEntry> filterValidAccountEntry(List<AccountEntry> pAccountEntries, Buyer pBuyer) {
        // Returns an empty list when the buyer or the entries are null, or when no configuration
        // is stored; getConfig may also persist default columns as a side effect. Each remaining
        // entry is kept only if isValid accepts it against the configuration and the buyer's
        // breakdown, which may be null.
        if (pBuyer != null && pAccountEntries != null) {
            AAnalyticalBreakdown aAnalyticalBreakdown = this.analyticalBreakdownDAO.getAnalyticalBreakDownByBuyer(pBuyer.getId());

            GeneralAccountingConfiguration accountingConfiguration = this.accountingConfigurationService.getConfig();

            if (accountingConfiguration == null) {
                return Collections.emptyList();
            }

            return pAccountEntries.stream()
                    .filter(ae -> ae.isValid(accountingConfiguration, aAnalyticalBreakdown))
                    .collect(Collectors.toList());
        }
        return Collections.emptyList();
    }
}
