/*
 * Groups account entries under one ledger and one financial period together with export state, and
 * is stored as a Mongo document through Jongo. hasSameContext tells whether an entry fits the
 * bundle by comparing its ledger and period values with the bundle's. Entries are added through
 * addAccountEntry or the list getter, both of which create the list when it is null, and removed
 * by entry id or by document bean id, each of which replaces the list with a filtered copy.
 */
package com.drarotro.easycapture.core.accounting.bundle;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.FinancialPeriod;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.Ledger;
import com.drarotro.easycapture.core.accounting.entries.AccountEntry;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.jongo.marshall.jackson.oid.MongoId;
import org.jongo.marshall.jackson.oid.MongoObjectId;

public class AccountEntryBundle {

    /**
     * Jongo maps this field to the document's _id and stores it as an ObjectId.
     */
    @MongoId
    @MongoObjectId
    private String id;

    private String buyerID;

    private Date dateExport;

    private Date dateCreation;

    private STATE state;

    /**
     * Kept apart from state; nothing in this class keeps the two in step.
     */
    private boolean alreadyExport;

    private List<AccountEntry> listAccountEntries;

    private String accountEntryBundleSourceIfModified;

    private FinancialPeriod financialPeriod;

    private Ledger ledger;

    public enum STATE {WAITING, EXPORTED, EMPTY, EXPORT_FAILED, NOT_EXPORTED};


    /**
     * Two JSON names differ from the field names: "Id" feeds id and "lineAccountEntries" feeds
     * listAccountEntries. A missing alreadyExport reads as false.
     */
    @JsonCreator
    public AccountEntryBundle(@JsonProperty("Id") String id,
                              @JsonProperty("buyerID") String buyerID,
                              @JsonProperty("dateExport") Date dateExport,
                              @JsonProperty("dateCreation") Date dateCreation,
                              @JsonProperty("state") STATE state,
                              @JsonProperty("lineAccountEntries") List<AccountEntry> listAccountEntries,
                              @JsonProperty("accountEntryBundleSourceIfModified") String accountEntryBundleSourceIfModified,
                              @JsonProperty("financialPeriod") FinancialPeriod financialPeriod,
                              @JsonProperty("alreadyExport") boolean alreadyExport,
                              @JsonProperty("ledger") Ledger ledger) {
        this.id = id;
        this.buyerID = buyerID;
        this.dateExport = dateExport;
        this.dateCreation = dateCreation;
        this.state = state;
        this.alreadyExport = alreadyExport;
        this.listAccountEntries = listAccountEntries;
        this.accountEntryBundleSourceIfModified = accountEntryBundleSourceIfModified;
        this.financialPeriod = financialPeriod;
        this.ledger = ledger;
    }


    /**
     * Needs a non-null entry whose ledger and financial period are both non-null and equal by
     * value, through isEqualsValues, to the bundle's.
     */
    public boolean hasSameContext(AccountEntry accountEntry) {
        return accountEntry != null
                && isSameLedger(accountEntry.getLedger())
                && isSameFinancialPeriod(accountEntry.getFinancialPeriod());
    }

    private boolean isSameLedger(Ledger pLedger) {
        return pLedger != null && pLedger.isEqualsValues(this.ledger);
    }

    private boolean isSameFinancialPeriod(FinancialPeriod pFinancialPeriod) {
        return pFinancialPeriod != null && pFinancialPeriod.isEqualsValues(this.financialPeriod);
    }

    public String getAccountEntryBundleSourceIfModified() {
        return accountEntryBundleSourceIfModified;
    }

    public void setAccountEntryBundleSourceIfModified(String pAccountEntryBundleSourceIfModified) {
        this.accountEntryBundleSourceIfModified = pAccountEntryBundleSourceIfModified;
    }


    /**
     * Builds a new filtered list instead of removing in place, so a list obtained earlier from
     * getListAccountEntries still holds the removed entries. Each entry's id must be non-null.
     */
    public void removeByIdInList(String idAccountEntry) {
        if (this.listAccountEntries != null) {
            this.listAccountEntries = this.listAccountEntries.stream().filter(a -> !a.getId().equals(idAccountEntry)).collect(Collectors.toList());
        }
    }

    /**
     * Works like removeByIdInList but keys on the document bean id, which must be non-null on each
     * entry; every entry from that document is dropped.
     */
    public void removeByDocumentBean(String pIDDocumentBean) {
        if (this.listAccountEntries != null) {
            this.listAccountEntries = this.listAccountEntries.stream().filter(a -> !a.getDocumentBeanId().equals(pIDDocumentBean)).collect(Collectors.toList());
        }
    }

    public Ledger getLedger() {
        return ledger;
    }

    public void setLedger(Ledger ledger) {
        this.ledger = ledger;
    }

    public FinancialPeriod getFinancialPeriod() {
        return financialPeriod;
    }

    public void setFinancialPeriod(FinancialPeriod financialPeriod) {
        this.financialPeriod = financialPeriod;
    }

    public Date getDateCreation() {
        return dateCreation;
    }

    public void setDateCreation(Date dateCreation) {
        this.dateCreation = dateCreation;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBuyerID() {
        return buyerID;
    }

    public void setBuyerID(String buyerID) {
        this.buyerID = buyerID;
    }

    public Date getDateExport() {
        return dateExport;
    }

    public void setDateExport(Date dateExport) {
        this.dateExport = dateExport;
    }

    public STATE getState() {
        return state;
    }

    public void setState(STATE state) {
        this.state = state;
    }

    /**
     * Stores the list it creates, so callers can add to the returned list and keep the change;
     * never returns null.
     */
    public List<AccountEntry> getListAccountEntries() {
        if (listAccountEntries == null)
            listAccountEntries = new ArrayList<>();
        return listAccountEntries;
    }

    public void setListAccountEntries(List<AccountEntry> listAccountEntries) {
        this.listAccountEntries = listAccountEntries;
    }

    /**
     * Null entries are not rejected here.
     */
    public void addAccountEntry(AccountEntry pAccountEntry) {
        if (listAccountEntries == null)
            listAccountEntries = new ArrayList<>();
        listAccountEntries.add(pAccountEntry);
    }

    public boolean getAlreadyExport() {
        return alreadyExport;
    }

    public void setAlreadyExport(boolean alreadyExport) {
        this.alreadyExport = alreadyExport;
    }
}
