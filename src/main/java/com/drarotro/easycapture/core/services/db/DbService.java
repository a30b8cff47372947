/*
 * Runs a database export with clean-up. launchExportDB checks that no export is in progress,
 * stores the given DbExportResult and sends it to the DB actor in an ExportDB message. exportDb
 * dumps the database and optionally archives logs, old documents and old bundles. It removes
 * inactive accounts, third parts and buyers, then documents, third parts, accounts, bundles and
 * account entries whose buyer is not in the remaining list, and finally repairs the database.
 * Before each step it moves the result's current state, and after the step it marks it done with
 * its removal count, so getDbExportResult reports progress while it runs.
 */
package com.drarotro.easycapture.core.services.db;

import akka.actor.ActorRef;
import akka.pattern.Patterns;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.drarotro.common.db.MongoConnectionFactory;
import com.drarotro.easycapture.core.actors.messages.DBMessage;
import com.drarotro.easycapture.core.dao.accounting.AccountDAO;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryBundleDAO;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryDAO;
import com.drarotro.easycapture.core.dao.corporate.BuyerDAO;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAO;
import com.drarotro.easycapture.core.dao.general.AppInformationDAO;
import com.drarotro.easycapture.core.model.exceptions.OBAlreadyProcessingException;
import com.drarotro.easycapture.core.model.general.AppInformation;
import com.drarotro.easycapture.core.model.general.ArchivedObject;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.services.document.DocumentBeanService;
import com.drarotro.easycapture.core.services.logs.LogService;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import play.Logger;

public class DbService {
    private static final Logger.ALogger logger = Logger.of(DbService.class);

    private final MongoConnectionFactory factory;

    private final AccountDAO accountDAO;
    private final ThirdPartDAO thirdPartDAO;
    private final BuyerDAO buyerDAO;
    private final AccountEntryBundleDAO accountEntryBundleDAO;
    private final AccountEntryDAO accountEntryDAO;
    private final AppInformationDAO appInformationDAO;

    private final DocumentBeanService documentBeanService;

    private final LogService logService;

    private final ActorRef dbActor;

    /**
     * The last export launched or run; null until then, and kept after completion so its final
     * state can still be read.
     */
    private DbExportResult dbExportResult;

    @Inject
    public DbService(
            @Named("mongo.cnx") MongoConnectionFactory factory,
            @javax.inject.Named("DBActor") ActorRef pdbActor,
            AccountDAO accountDAO,
            ThirdPartDAO thirdPartDAO,
            BuyerDAO buyerDAO,
            AccountEntryBundleDAO accountEntryBundleDAO,
            AccountEntryDAO accountEntryDAO,
            AppInformationDAO appInformationDAO,
            DocumentBeanService documentBeanService,
            LogService pLogService
    ) {
        this.factory = factory;
        this.accountDAO = accountDAO;
        this.thirdPartDAO = thirdPartDAO;
        this.buyerDAO = buyerDAO;
        this.accountEntryBundleDAO = accountEntryBundleDAO;
        this.accountEntryDAO = accountEntryDAO;
        this.appInformationDAO = appInformationDAO;
        this.documentBeanService = documentBeanService;
        this.logService = pLogService;
        this.dbActor = pdbActor;
        this.dbExportResult = null;
    }

    public DbExportResult getDbExportResult() {
        return dbExportResult;
    }

    /**
     * A null argument is ignored without error or message.
     */
    public void launchExportDB(DbExportResult pDbExportResult) throws OBAlreadyProcessingException {
        if (pDbExportResult != null) {

            // Refuses only while the stored export is in a state other than DONE or
            // DONE_WITH_ERROR; with no previous export, or a null state, a new one may start.
            if (this.dbExportResult != null && this.dbExportResult.getCurrentState() != null
                    && !this.dbExportResult.getCurrentState().equals(DbExportState.DONE)
                    && !this.dbExportResult.getCurrentState().equals(DbExportState.DONE_WITH_ERROR)) {
                throw new OBAlreadyProcessingException("An export is already processing. Wait until termination to start another one.");
            }

            this.dbExportResult = pDbExportResult;
            // The returned future is discarded and 1 ms is only the ask timeout, so this method
            // returns as soon as the message is sent.
            Patterns.ask(dbActor, new DBMessage.ExportDB(pDbExportResult), 1L);
        }
    }

    public void exportDb(DbExportResult pDbExportResult) {
        // Stored again so that the result being run is the one getDbExportResult reports, even
        // when exportDb is called directly.
        this.dbExportResult = pDbExportResult;
        try {
            logger.info("------- export DB: INIT -------");
            // Logs are purged before the dump is taken.
            logService.purgeLogService();

            // Dump all database
            DbExportValue value = pDbExportResult.setCurrentStateWithDetails(DbExportState.DUMP);

            // If the dump throws, DUMP stays not done, no clean-up step runs and the catch below
            // sets DONE_WITH_ERROR.
            factory.mongoDump(pDbExportResult.getExportFolder());
            value.setDone(true);
            logger.debug("------- export DB: DUMP DONE -------");

            // Do postwork
            if (pDbExportResult.getArchiveLogs()) {
                value = pDbExportResult.setCurrentStateWithDetails(DbExportState.ARCHIVE_LOGS);
                // Clean logs
                int removeObject = logService.cleanLogs();
                value.setDone(true);
                value.setRemoveObject(removeObject);
                logger.debug("------- export DB: LOGS archived : " + removeObject + " -------");
            }
            // -- archive infos
            AppInformation appInformation = appInformationDAO.getAppInformation();
            // A missing archive record is created so the document and bundle counts below have an
            // object to update.
            if (appInformation.getArchivedObject() == null) {
                appInformation.setArchivedObject(new ArchivedObject());
            }
            // Clean old documents
            if (pDbExportResult.getArchiveDocs() && pDbExportResult.getDocsDateTo() != null) {
                value = pDbExportResult.setCurrentStateWithDetails(DbExportState.ARCHIVE_OLD_DOCUMENTS);
                int removeObject = documentBeanService.removeOlderDocument(pDbExportResult.getDocsDateTo(), pDbExportResult.getBuyerID());
                value.setDone(true);
                value.setRemoveObject(removeObject);
                // The count is also passed to the archive record, which is saved below once both
                // archive steps have had their chance to run.
                appInformation.getArchivedObject().updateArchivedDocuments(removeObject);
                logger.debug("------- export DB: OLD DOCUMENT archived : " + removeObject + " -------");
            }
            // Clean old bundles
            if (pDbExportResult.getArchiveBundles() && pDbExportResult.getBundlesDateTo() != null) {
                value = pDbExportResult.setCurrentStateWithDetails(DbExportState.ARCHIVE_OLD_BUNDLES);
                int removeObject = accountEntryBundleDAO.removeOlderThan(pDbExportResult.getBundlesDateTo(), pDbExportResult.getBuyerID());
                value.setDone(true);
                value.setRemoveObject(removeObject);
                appInformation.getArchivedObject().updateArchivedBundles(removeObject);
                logger.debug("------- export DB: OLD BUNDLE archived : " + removeObject + " -------");
            }

            // -- archive updated info object
            appInformationDAO.save(appInformation);

            // Clean inactive account
            value = pDbExportResult.setCurrentStateWithDetails(DbExportState.ACCOUNT_INACTIVE);
            // Inactive objects are removed in this order: accounts, third parts, then buyers, all
            // before the buyer list below is read.
            int removeObject = accountDAO.removeInactive();
            value.setDone(true);
            value.setRemoveObject(removeObject);
            logger.debug("------- export DB: ACCOUNT INACTIVE, Removed:" + removeObject + " -------");

            // Clean inactive third part
            value = pDbExportResult.setCurrentStateWithDetails(DbExportState.THIRDPART_INACTIVE);
            removeObject = thirdPartDAO.removeInactive();
            value.setDone(true);
            value.setRemoveObject(removeObject);
            logger.debug("------- export DB: THIRDPART INACTIVE, Removed:" + removeObject + " -------");

            // Clean inactive buyer
            value = pDbExportResult.setCurrentStateWithDetails(DbExportState.BUYER_INACTIVE);
            removeObject = buyerDAO.removeInactive();
            value.setDone(true);
            value.setRemoveObject(removeObject);
            logger.debug("------- export DB: BUYER INACTIVE, Removed:" + removeObject + " -------");

            // Collect the IDs of the remaining buyers
            Iterable<Buyer> buyers = buyerDAO.getAllBuyers(null);
            List<String> buyerList = new ArrayList<>();
            // A null result leaves the list empty instead of failing.
            if (buyers != null) {
                buyerList = StreamSupport.stream(buyers.spliterator(), false)
                        .map(Buyer::getId)
                        .collect(Collectors.toList());
            }
            // Remove document without buyer
            value = pDbExportResult.setCurrentStateWithDetails(DbExportState.DOCUMENT_WITHOUT_BUYER);
            removeObject = documentBeanService.removeOrphan(buyerList);
            value.setDone(true);
            value.setRemoveObject(removeObject);
            logger.debug("------- export DB: DOCUMENT ORPHAN, Removed:" + removeObject + " -------");

            // Remove third part without buyer
            value = pDbExportResult.setCurrentStateWithDetails(DbExportState.THIRDPART_WITHOUT_BUYER);
            removeObject = thirdPartDAO.removeOrphan(buyerList);
            value.setDone(true);
            value.setRemoveObject(removeObject);
            logger.debug("------- export DB: THIRDPART ORPHAN, Removed:" + removeObject + " -------");

            // Remove account without buyer
            value = pDbExportResult.setCurrentStateWithDetails(DbExportState.ACCOUNT_WITHOUT_BUYER);
            removeObject = accountDAO.removeOrphan(buyerList);
            value.setDone(true);
            value.setRemoveObject(removeObject);
            logger.debug("------- export DB: ACCOUNT ORPHAN, Removed:" + removeObject + " -------");

            // Remove bundle without buyer
            value = pDbExportResult.setCurrentStateWithDetails(DbExportState.ACCOUNT_BUNDLE_WITHOUT_BUYER);
            // Bundles without a buyer are removed before account entries, and the entry clean-up
            // also receives the bundle DAO.
            removeObject = accountEntryBundleDAO.removeOrphan(buyerList);
            value.setDone(true);
            value.setRemoveObject(removeObject);
            logger.debug("------- export DB: ACCOUNT BUNDLE ORPHAN, Removed:" + removeObject + " -------");

            // Remove account entries without buyer
            value = pDbExportResult.setCurrentStateWithDetails(DbExportState.ACCOUNT_ENTRIES_WITHOUT_BUYER);
            removeObject = accountEntryDAO.removeOrphan(buyerList, accountEntryBundleDAO);
            value.setDone(true);
            value.setRemoveObject(removeObject);
            logger.debug("------- export DB: ACCOUNT ENTRIES ORPHAN, Removed:" + removeObject + " -------");

            // Repair DB after all actions
            value = pDbExportResult.setCurrentStateWithDetails(DbExportState.REPAIR_DB);
            // The repair result is only logged; REPAIR_DB is marked done whether it is true or
            // false.
            boolean repairResult = factory.mongoRepair();
            value.setDone(true);
            logger.debug("------- export DB: REPAIR DB result : " + repairResult + " -------");

            value = pDbExportResult.setCurrentStateWithDetails(DbExportState.DONE);
            value.setDone(true);
            logger.info("------- export DB: DONE -------");
        } catch (Exception e) {
            logger.error("Export DB got an error", e);
            pDbExportResult.setCurrentState(DbExportState.DONE_WITH_ERROR);
        }
    }
}
