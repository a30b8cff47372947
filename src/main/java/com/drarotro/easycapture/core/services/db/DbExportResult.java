/*
 * Carries the options of one database export (target folder, which archive steps to run, their
 * cut-off dates, buyer ID) together with its progress. Progress is a current state plus a list
 * pairing each export state with a DbExportValue. The list is built once in the constructor from
 * the flags. The export code walks it with setCurrentStateWithDetails, which sets the current
 * state and returns that state's value for the caller to mark done and fill with a removal count.
 */
package com.drarotro.easycapture.core.services.db;

import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.stream.Collectors;

public class DbExportResult {
    /**
     * Starts at INIT; DbService treats any state other than DONE or DONE_WITH_ERROR as an export
     * still running.
     */
    private DbExportState currentState = DbExportState.INIT;
    /**
     * Lookup is by key, not position, so the list order need not match the order in which the
     * steps run.
     */
    private List<OBPairValue<DbExportState, DbExportValue>> progressionStep;
    private String buyerID;
    private String exportFolder;
    private boolean archiveLogs;
    private boolean archiveBundles;
    private boolean archiveDocs;
    private GregorianCalendar docsDateTo;
    private GregorianCalendar bundlesDateTo;

    public DbExportResult(String pExportFolder, boolean pArchiveLogs, boolean pArchiveBundles, boolean pArchiveDocs, GregorianCalendar pDocsDateTo, GregorianCalendar pBundlesDateTo, String pBuyerID) {
        this.exportFolder = pExportFolder;
        this.archiveLogs = pArchiveLogs;
        this.archiveBundles = pArchiveBundles;
        this.archiveDocs = pArchiveDocs;
        this.docsDateTo = pDocsDateTo;
        this.bundlesDateTo = pBundlesDateTo;
        this.buyerID = pBuyerID;

        // Runs after the flags are assigned because the list depends on them; changing a flag
        // later through its setter does not add or remove steps.
        initDBExportResult();
    }

    private void initDBExportResult() {
        this.progressionStep = new ArrayList<>();
        // INIT is the only step created already marked done.
        this.progressionStep.add(new OBPairValue<>(DbExportState.INIT, new DbExportValue(true)));
        this.progressionStep.add(new OBPairValue<>(DbExportState.DUMP, new DbExportValue()));

        // Optional steps: with only archiveLogs set the list holds 13 entries (INIT, DUMP,
        // ARCHIVE_LOGS and the ten fixed ones); with no flag it holds 12, with all three 15.
        if (this.archiveLogs) {
            this.progressionStep.add(new OBPairValue<>(DbExportState.ARCHIVE_LOGS, new DbExportValue()));
        }
        if (this.archiveDocs) {
            this.progressionStep.add(new OBPairValue<>(DbExportState.ARCHIVE_OLD_DOCUMENTS, new DbExportValue()));
        }
        if (this.archiveBundles) {
            this.progressionStep.add(new OBPairValue<>(DbExportState.ARCHIVE_OLD_BUNDLES, new DbExportValue()));
        }

        this.progressionStep.add(new OBPairValue<>(DbExportState.THIRDPART_INACTIVE, new DbExportValue()));
        this.progressionStep.add(new OBPairValue<>(DbExportState.BUYER_INACTIVE, new DbExportValue()));
        this.progressionStep.add(new OBPairValue<>(DbExportState.ACCOUNT_INACTIVE, new DbExportValue()));
        this.progressionStep.add(new OBPairValue<>(DbExportState.DOCUMENT_WITHOUT_BUYER, new DbExportValue()));
        this.progressionStep.add(new OBPairValue<>(DbExportState.THIRDPART_WITHOUT_BUYER, new DbExportValue()));
        this.progressionStep.add(new OBPairValue<>(DbExportState.ACCOUNT_WITHOUT_BUYER, new DbExportValue()));
        this.progressionStep.add(new OBPairValue<>(DbExportState.ACCOUNT_ENTRIES_WITHOUT_BUYER, new DbExportValue()));
        this.progressionStep.add(new OBPairValue<>(DbExportState.ACCOUNT_BUNDLE_WITHOUT_BUYER, new DbExportValue()));
        this.progressionStep.add(new OBPairValue<>(DbExportState.REPAIR_DB, new DbExportValue()));
        this.progressionStep.add(new OBPairValue<>(DbExportState.DONE, new DbExportValue()));
    }

    public List<OBPairValue<DbExportState, DbExportValue>> getProgressionStep() {
        return progressionStep;
    }

    public void setProgressionStep(List<OBPairValue<DbExportState, DbExportValue>> progressionStep) {
        this.progressionStep = progressionStep;
    }

    public DbExportState getCurrentState() {
        return this.currentState;
    }

    public void setCurrentState(DbExportState pState) {
        this.currentState = pState;
    }

    /**
     * Returns the live DbExportValue stored in the list, so marking it done or setting its count
     * updates this result directly.
     */
    public DbExportValue setCurrentStateWithDetails(DbExportState pState) {
        this.setCurrentState(pState);
        return getDbExportValue(pState);
    }

    private OBPairValue<DbExportState, DbExportValue> findStateObjectInList(DbExportState pState) {
        // Recreates an empty list if it was replaced by null through setProgressionStep.
        if (this.progressionStep == null) {
            this.progressionStep = new ArrayList<>();
        }

        List<OBPairValue<DbExportState, DbExportValue>> listFilter = this.progressionStep
            .stream()
            .filter(ob -> ob.getKey().equals(pState))
            .collect(Collectors.toList());

        if (listFilter != null && !listFilter.isEmpty()) {
            // With duplicate keys only the first matching entry is returned.
            return listFilter.get(0);
        }
        return null;
    }

    private DbExportValue getDbExportValue(DbExportState pState) {
        OBPairValue<DbExportState, DbExportValue> result = findStateObjectInList(pState);
        // A state missing from the list, such as an optional step whose flag was off, gets a new
        // not-done value appended at the end.
        if (result == null) {
            result = new OBPairValue<>(pState, new DbExportValue());
            this.progressionStep.add(result);
        }
        return result.getValue();
    }

    public String getBuyerID() {
        return buyerID;
    }

    public void setBuyerID(String buyerID) {
        this.buyerID = buyerID;
    }

    public String getExportFolder() {
        return exportFolder;
    }

    public void setExportFolder(String exportFolder) {
        this.exportFolder = exportFolder;
    }

    public boolean getArchiveLogs() {
        return archiveLogs;
    }

    public void setArchiveLogs(boolean pArchiveLogs) {
        this.archiveLogs = pArchiveLogs;
    }

    public boolean getArchiveBundles() {
        return archiveBundles;
    }

    public void setArchiveBundles(boolean archiveBundles) {
        this.archiveBundles = archiveBundles;
    }

    public boolean getArchiveDocs() {
        return archiveDocs;
    }

    public void setArchiveDocs(boolean archiveDocs) {
        this.archiveDocs = archiveDocs;
    }

    public GregorianCalendar getDocsDateTo() {
        return docsDateTo;
    }

    public void setDocsDateTo(GregorianCalendar docsDateTo) {
        this.docsDateTo = docsDateTo;
    }

    public GregorianCalendar getBundlesDateTo() {
        return bundlesDateTo;
    }

    public void setBundlesDateTo(GregorianCalendar bundlesDateTo) {
        this.bundlesDateTo = bundlesDateTo;
    }
}
