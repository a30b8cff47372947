package com.drarotro.easycapture.core.dao.bean;

import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentState;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.template.Template;

import java.net.UnknownHostException;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Access to stored DocumentBean records. Lookups that take ids as a single value, an array or a
 * list are overloads of the same query.
 */
public interface DocumentBeanDao {

    long getNextSequence();

    void removeThirdPart(String thirdPartId) throws UnknownHostException;

    int removeDocumentsByBuyer(String pBuyerId) throws UnknownHostException;

    DocumentBean getById(String id) throws DaoDatabaseException;

    DocumentBean getByFileId(String pFileId) throws UnknownHostException;

    /**
     * Variant of getById that leaves the page detections out of the loaded bean, so they are not
     * deserialised. It matches saveWithoutRpage, which also skips them.
     */
    DocumentBean getByIdWithoutRPages(String pId) throws DaoDatabaseException;

    void addRPageDAOToRDocument(DocumentBean pDBean);

    void save(DocumentBean documentBean) throws DaoDatabaseException;

    /**
     * Save documentBean avoid to save rpage info.
     * Use for resetting the RPAge collection to avoid unserialising
     * and serialising the rpages.
     * Serializing only modify fields.
     *
     * @param documentBean DocBean to update
     * @throws DaoDatabaseException
     */
    void saveWithoutRpage(DocumentBean documentBean) throws DaoDatabaseException;

    Iterable<String> getDocumentsToReinterpret(
            Iterable<Buyer> allBuyers,
            Iterable<ThirdPart> allThirdParts,
            boolean reinterpretBuyerMissing,
            boolean reinterpretThirdParty,
            String documentTypes
    ) throws UnknownHostException;

    /**
     * returns all DocumentBeans being in reinterpretation
     * */
    Iterable<DocumentBean> getDocumentOnReinterpretation() throws UnknownHostException;

    void remove(DocumentBean documentBean) throws DaoDatabaseException;

    /**
     * Paged by page number and page size, and skips beans in any of the listed states. The next
     * overload restricts the result to the given ids instead of paging.
     */
    Iterable<DocumentBean> getFiltredInvoices(OBUser user, int pNumPage, int pSize, String pStartDate, String pEndDate, List<DocumentState> pExcludeDocState) throws DaoDatabaseException;

    Iterable<DocumentBean> getFiltredInvoices(OBUser user, List<String> pIds, String pStartDate, String pEndDate, List<DocumentState> pExcludeDocState) throws DaoDatabaseException;

    /**
     * Takes the same filters as the paged getFiltredInvoices but no paging, so it gives the total
     * number of matches across all pages.
     */
    long countFiltredInvoices(OBUser user, String pStartDate, String pEndDate, List<DocumentState> pExcludeDocState) throws DaoDatabaseException;

    /***
     * This function will be called when a buyer changes its name
     * It will update all the deliveredApprovers in the collection DocBean in order to have the new name
     * @param pBuyer the buyer who changed its name
     * @return true if the process was well done
     */
    boolean updateBuyerNameInDocument(Buyer pBuyer);

    Iterable<DocumentBean> getSimilarDocument(Template pTemplate, FlatDocumentIndexes pFlatDocumentIndex, List<DocIndexExtractor> pExtractors, ThirdPart thirdPart, Buyer buyer) throws DaoDatabaseException;

    /**
     * Returns how many documents were unlocked. The overload with no parameters is not limited to
     * one user or client token.
     */
    int unlockDocumentsFromUserAndClientID(String currentUserNumID, String clientTokenId);

    int unlockDocuments();

    Iterable<DocumentBean> getOrphan(List<String> rPageIds) throws UnknownHostException;

    int removeMultiple(final List<String> ids) throws UnknownHostException;

    /**
     * returns all beans from a specific document type older than a specific given gregorian calendar date
     * */
    Iterable<DocumentBean> getDocumentOlderThan(GregorianCalendar olderThanDate, String documentTypeId)
            throws UnknownHostException;

    /**
     * Find waiting documents of a buyer
     *
     * @param buyerId Waiting document Buyer
     * @return Documents
     */
    Iterable<DocumentBean> getWaitingDocumentsByBuyer(String buyerId);

    Iterable<DocumentBean> getWaitingDocumentsByThirdPart(String thirdPartId);

    Iterable<DocumentBean> getWaitingDocumentsByDocumentType(String documentId);

    Iterable<DocumentBean> getWaitingDocuments();

    /**
     * get all waiting document which could be approved by this user
     */
    Iterable<DocumentBean> getWaitingDocuments(OBUser pUser, int pNumPage, int pSize, String pStartDate, String pEndDate);

    /**
     * Count waiting document which could be approved by this user
     */
    long countWaitingDocuments(OBUser pUser, String pStartDate, String pEndDate);

    /**
     * Array and List overloads take the same ids. They return the matching beans as an Iterable
     * rather than a single result.
     */
    Iterable<DocumentBean> getById(String[] ids);

    Iterable<DocumentBean> getById(List<String> ids);

    Iterable<DocumentBean> getNotSentDocumentFromId(String[] ids);

    Iterable<DocumentBean> getDocumentInError();

    /**
     * Push all invalid document state in error document state.
     * A valid document state is in the enum {@link DocumentState}
     *
     * @return The number of updated bean.
     */
    int pushInvalidDocumentStateInError();
}
