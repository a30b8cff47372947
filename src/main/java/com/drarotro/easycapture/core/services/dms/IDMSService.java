package com.drarotro.easycapture.core.services.dms;

import com.drarotro.common.SharedVariables;
import com.drarotro.common.tools.crypto.OBCrypto;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentFile;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutputDMS;
import com.drarotro.easycapture.core.model.output.dms.DMSComment;
import com.drarotro.easycapture.core.model.output.dms.DMSConfig;
import com.drarotro.easycapture.core.model.output.dms.DMSDocument;
import com.drarotro.easycapture.core.model.output.dms.DMSFolder;
import com.drarotro.easycapture.core.model.output.dms.DMSItem;
import com.drarotro.easycapture.core.model.output.dms.metadatas.DMSMetadataValue;
import com.drarotro.easycapture.core.model.output.dms.type.DMSType;
import com.drarotro.easycapture.core.model.output.dms.type.DMSTypeBind;
import com.drarotro.easycapture.core.model.output.dms.workflow.DMSTask;
import com.drarotro.easycapture.core.model.output.dms.workflow.DMSTaskValidation;
import com.drarotro.easycapture.core.model.output.dms.workflow.DMSWorkflow;
import com.drarotro.easycapture.core.model.output.dms.workflow.DMSWorkflowTask;
import com.drarotro.easycapture.core.model.output.dms.workflow.TaskStatus;
import com.drarotro.easycapture.core.model.part.ThirdPartType;
import com.drarotro.easycapture.core.model.users.DMSUser;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.Template;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Base for DMS connectors. It holds the connection configuration and the data crypto service;
 * everything else is left to the concrete connector.
 */
public abstract class IDMSService {

    /**
     * This field is private, so subclasses can set it only through setDmsConfig, which keeps
     * decryption on the only write path.
     */
    private DMSConfig dmsConfig;
    /**
     * Read from SharedVariables once, when the instance is built. The shared data crypto must
     * therefore be ready before any connector is created, and a later replacement there is not
     * seen here.
     */
    private OBCrypto dataCrypto = SharedVariables.getInstance().getDataCrypto();

    /**
     * initDMSConfig is abstract, so whether the config ends up decrypted depends on the subclass
     * going through setDmsConfig.
     */
    public abstract void initDMSConfig(DMSConfig dmsConfig);

    /**
     * Declares a checked Exception, so every caller has to catch or rethrow it.
     */
    public abstract DocumentFile getPageImg(DocumentBean docBean, String pageName)
            throws Exception;

    /**
     * Give DMS configuration (url, isCrypted ...)
     *
     * @return dmsConfig
     */
    protected DMSConfig getDmsConfig() {
        // May be null, either before any setDmsConfig call or after a null was passed.
        return dmsConfig;
    }

    /**
     * Save DMS configuration, decrypting it first when it is crypted
     *
     * @param dmsConfig is DMS configuration (url, isCrypted ...)
     */
    protected void setDmsConfig(DMSConfig dmsConfig) {
        // A null config skips decryption but is still stored below, which clears the previous
        // config.
        if (dmsConfig != null) {
            if (dmsConfig.getCrypted()) {
                // unCrypt is called on the caller's instance, not on a copy, so the caller's
                // object is changed as well. Whether a second pass over the same object decrypts
                // again depends on what getCrypted reports afterwards.
                dmsConfig.unCrypt(dataCrypto);
            }
        }
        this.dmsConfig = dmsConfig;
    }

    /**
     * Give dataCrypto service
     *
     * @return dataCrypto
     */
    protected OBCrypto getDataCrypto() {
        return dataCrypto;
    }

    /**
     * The result is a boolean only, so callers get no reason when the check fails.
     */
    public abstract boolean checkConnexion();

    /*****************************/
    /***** DMSTYPE & DMSTYPEBIND *****/
    /*****************************/

    /**
     * Give a list of DMSType
     *
     * @return
     */
    public abstract List<DMSType> getDMSTypes();

    /**
     * Return DMSType
     *
     * @param id, DMSType id
     * @return DMSType
     */
    public abstract DMSType getDMSType(String id);

    /**
     * Create or update type bind with filer cabinet
     *
     * @param typeBind
     * @return typeBind
     */
    public abstract DMSTypeBind saveType(DMSTypeBind typeBind);

    /**
     * Create new typeBind
     *
     * @param listIndexes
     * @param documentTypeDMS
     * @param parentThirdPart
     * @param type
     * @return typeBind
     */
    public abstract DMSTypeBind buildDMSTypeBind(List<DocIndexExtractor> listIndexes,
                                                 DMSType documentTypeDMS, ThirdPartType parentThirdPart, DocumentType type);


    /*****************************/
    /********** Send File ********/
    /*****************************/

    /**
     * Send File in DMS
     *
     * @param file
     * @param document
     * @param folderId
     * @param extraInfo
     * @return
     */
    public abstract DocumentOutputDMS sendFileToDMS(File file, DocumentBean document, String folderId,
                                                    Map<String, String> extraInfo);


    /*****************************/
    /************ USER ***********/
    /*****************************/

    /**
     * Get list of DMS users with their information
     *
     * @return
     */
    public abstract Iterable<DMSUser> getDMSUsers();

    /**
     * Check if login and password are correct
     *
     * @param login
     * @param password
     * @return DMSUser
     */
    public abstract DMSUser checkUserAuthentification(String login, String password);


    /*****************************/
    /*********** RETRIVE *********/
    /*****************************/

    /**
     * Return the content of specify DMS folder
     *
     * @param dmsFolder
     * @return
     */
    public abstract List<DMSItem> getContentOfDMSFolder(DMSFolder dmsFolder);

    /**
     * Get file associate to specified DMS document
     *
     * @param dmsDocument
     * @return
     */
    public abstract File getFileFromDMS(DMSDocument dmsDocument);

    /**
     * Get file associate to specified DMS document
     *
     * @param folderId, folder id in DMS
     * @param fileName
     * @return
     */
    public abstract File getFileFromDMS(String folderId, String fileName);

    /*****************************/
    /******** FOLDER/Move/RENAME *****/
    /*****************************/

    /**
     * Create new folder folderName in DMS
     *
     * @param parentFolder
     * @param folderName
     * @param user
     * @return
     */
    public abstract DMSFolder createFolder(DMSFolder parentFolder, String folderName, OBUser user);

    /**
     * Move DMS item into DMS folder
     *
     * @param destination
     * @param changes
     * @return
     */
    public abstract boolean moveFiles(DMSFolder destination, List<DMSItem> changes);

    /**
     * Rename DMS Item with newName
     *
     * @param dmsItem
     * @param newName
     * @param user
     * @return
     */
    public abstract DMSItem renameDMSItem(DMSItem dmsItem, String newName, OBUser user);

    /*****************************/
    /*********** CONFIG **********/
    /*****************************/

    /**
     * Save DMS config in DB
     *
     * @param dmsConfig
     * @param isInit
     */
    public abstract void saveDMSConfig(DMSConfig dmsConfig, boolean isInit);

    /**
     * Give DB DMS configuration
     *
     * @return
     */
    public abstract DMSConfig getDBDMSConfig();


    /*****************************/
    /******** CLEAN/ERROR ********/
    /*****************************/

    /**
     * delete specified document in DMS
     *
     * @param doc
     * @param isError
     */
    public abstract void deleteDocument(DocumentBean doc, boolean isError);

    /**
     * Give the max number of item supported by DMS for bulk operations
     *
     * @return
     */
    public abstract int getMaxItemsBulkOperation();

    /**
     * Clean specify DMS document type in DMS
     *
     * @param docType
     */
    public abstract void cleanDocType(String docType);

    /**
     * Send DMS Document manually
     *
     * @param filePath
     * @param documentId
     * @param dmsMetaDatas
     * @param user
     */
    public abstract void sendManually(String filePath, String documentId, List<DMSMetadataValue> dmsMetaDatas,
                                      OBUser user);

    /**
     * Send document asynchronously in DMS
     *
     * @param folderPath
     * @param docbean
     * @param metadatas
     * @param user
     */
    public abstract void sendDocumentAsync(String folderPath, DocumentBean docbean, List<DMSMetadataValue> metadatas,
                                           OBUser user);


    /*****************************/
    /************ TASK ************/
    /*****************************/

    /**
     * Send task validation in DMS
     *
     * @param user
     * @param taskValidation
     * @return
     */
    public abstract DMSTaskValidation handleExternTaskValidation(OBUser user, DMSTaskValidation taskValidation);

    /**
     * Task DMS with the specified taskstatus
     *
     * @param user
     * @param filter
     * @return
     */
    public abstract List<DMSTask> getTasks(DMSUser user, TaskStatus filter);

    /**
     * There is no status filter here, unlike getTasks; the task list is derived from the given
     * documents and user.
     */
    public abstract List<DMSTask> buildTaskFilter(List<DocumentBean> docBeans, DMSUser user);

    /**
     * Check if DMS document with specified IDS has the given task
     *
     * @param documentIds
     * @param taskToCheck
     * @return
     */
    public abstract Map<String, TaskStatus> checkIfDocumentsHasValidateTaskOrWorkflow(List<String> documentIds,
                                                                                      DMSWorkflowTask taskToCheck);


    /*****************************/
    /********** ERROR Folder *****/
    /*****************************/

    /**
     * Move DMS document into error folder
     *
     * @param dmsDocument
     * @param errorFolder
     * @return
     */
    public abstract DMSFolder moveFileToErrorFolder(DMSDocument dmsDocument, DMSFolder errorFolder);

    /**
     * Find and given DMS Folder for specified parent folder and items
     *
     * @param parentFolder
     * @param items
     * @param nameFolder
     * @return
     */
    public abstract DMSFolder getFolderByName(DMSFolder parentFolder, List<DMSItem> items, String nameFolder);

    /*****************************/
    /********** DELETE *****/
    /*****************************/

    /**
     * Delete document with specified id in DMS
     *
     * @param id
     */
    public abstract void deleteFromID(String id);

    /*****************************/
    /********** Folders *****/
    /*****************************/
    public abstract DMSFolder getDocumentErrorFolder(DMSFolder folderDestination);

    public abstract DMSFolder getDocumentProcessFolder(DMSFolder folderDestination);

    /*****************************/
    /********** DOCUMENT *****/
    /*****************************/
    public abstract DMSDocument getDocumentFromID(String nodeId, boolean addpdf);

    public abstract List<DMSWorkflow> getWorkflows();

    public abstract DMSFolder getDMSFolderInfos(String pFolderID);

    public abstract DMSTask getTask(String pTaskID, DMSUser pDMSUser);

    public abstract List<DMSComment> getDMSCommentsFromDocument(String pDocumentId);

    public abstract boolean deleteDMSComments(List<String> pCommentIds, DMSUser pDMSUser);

    public abstract int addNewComment(String pDocumentID, DMSComment pDMSComment, DMSUser pDmsUser, String buyerCode);

    public abstract boolean editComment(DMSComment pDMSComment, DMSUser pDMSUser);

    /**
     * RefreshDocumentIndexFromDMS
     */
    public abstract boolean refreshDocumentIndexFromDMS();

    /**
     * Callers should keep the returned object, since an implementation may build a new one instead
     * of filling the one passed in.
     */
    public abstract FlatDocumentIndexes refreshFlatDocumentIndexes(String documentId, Template template,
                                                                   FlatDocumentIndexes flatDocumentIndexes);

    /**
     * Callers should use the returned list, because the filtering is not promised to change the
     * list passed in.
     */
    public abstract List<DocumentBean> filtrerDocumentBeanFromTaskID(List<DocumentBean> docBeans, String taskId,
                                                                     DMSUser user);
}
