/*
 * Stores, cleans up and checks document beans together with their companion records: detection
 * data, page images and stored files. The removal paths delete companion records before the beans
 * that refer to them. The checking paths either decide whether a bean is complete or look for
 * other beans that share its buyer, third part and duplicate-controlled indexes, writing the
 * result back onto the bean.
 */
package com.drarotro.easycapture.core.services.document;

import com.google.inject.Inject;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.dao.bean.DocumentDetectionDao;
import com.drarotro.easycapture.core.dao.bean.DocumentFileDao;
import com.drarotro.easycapture.core.dao.bean.DocumentImageDao;
import com.drarotro.easycapture.core.dao.corporate.BuyerDAO;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAO;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentState;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.services.template.AssociatedTemplateService;
import com.drarotro.easycapture.core.template.Template;

import java.io.File;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import play.Logger;

public class DocumentBeanService {

    private static final Logger.ALogger logger = Logger.of(DocumentBeanService.class);

    private final DocumentFileDao fsdao;
    private final DocumentDetectionDao documentDetectionDao;
    private final DocumentImageDao imgdao;
    private final DocumentBeanDao docDao;
    private final BuyerDAO buyerDAO;
    private final ThirdPartDAO thirdPartDAO;
    private final AssociatedTemplateService associatedTemplateService;

    /**
     * Being private, this constructor cannot be called with new from other classes, so instances
     * come from the injector with all seven collaborators supplied.
     */
    @Inject
    private DocumentBeanService(DocumentImageDao pDocumentImageDao, DocumentDetectionDao pDocumentDetectionDao,
                                DocumentBeanDao pDocumentBeanDao,
                                DocumentFileDao pDocumentFileDao, BuyerDAO pBuyerDAO, ThirdPartDAO pThirdPartDAO,
                                AssociatedTemplateService pAssociatedTemplateService) {
        imgdao = pDocumentImageDao;
        documentDetectionDao = pDocumentDetectionDao;
        docDao = pDocumentBeanDao;
        fsdao = pDocumentFileDao;
        buyerDAO = pBuyerDAO;
        thirdPartDAO = pThirdPartDAO;
        associatedTemplateService = pAssociatedTemplateService;
    }


    public void remove(DocumentBean bean) {
        docDao.remove(bean);
    }

    /**
     * If no bean has this id, the overload receives null and does nothing.
     */
    public void removeUnnecessaryDataAroundBean(String idBean) {
        DocumentBean doc = docDao.getById(idBean);
        removeUnnecessaryDataAroundBean(doc);
    }


    /**
     * Companion data is only stripped when the bean was sent successfully, but the bean itself is
     * removed whenever it exists.
     */
    public void removeDocBeanAndAllCompanionFiles(String idBean) {
        DocumentBean docbean = getDocById(idBean);
        if (docbean != null) {
            removeUnnecessaryDataAroundBean(docbean);
            remove(docbean);
        }
    }

    /**
     * Only successfully sent documents are trimmed: images go by file id, detections by bean id,
     * then the stored file. The bean is kept, marked DOCUMENT_FINAL and saved.
     * getDocumentOutputs() must not return null for a non-null doc.
     */
    public void removeUnnecessaryDataAroundBean(DocumentBean doc) {
        if (doc != null && doc.getDocumentOutputs().isSentSuccess()) {
            imgdao.removeByFileID(doc.getFileId());
            this.documentDetectionDao.removeByBeanID(doc.getId());
            fsdao.remove(doc.getFileId());
            doc.setState(DocumentState.DOCUMENT_FINAL);
            docDao.save(doc);
        }
    }

    /**
     * Orphan beans for the given buyers are removed first, together with their companions; then
     * each companion DAO runs its own orphan pass against docDao. Only the bean count is returned,
     * while the companion counts are just logged.
     */
    public int removeOrphan(List<String> buyers) throws UnknownHostException {
        int removedObjects;
        Iterable<DocumentBean> docBean = docDao.getOrphan(buyers);
        int removedTotalObjects = removeDocumentsBean(docBean, "ORPHAN DOCUMENT");
        // Remove the orphan companion objects
        removedObjects = documentDetectionDao.removeOrphan(docDao);
        logger.debug("------- export DB: DOCUMENT DETECTION ORPHAN, Removed:" + removedObjects + " -------");
        removedObjects = imgdao.removeOrphan(docDao);
        logger.debug("------- export DB: DOCUMENT IMAGE ORPHAN, Removed:" + removedObjects + " -------");
        removedObjects = fsdao.removeOrphan(docDao);
        logger.debug("------- export DB: DOCUMENT FILE ORPHAN, Removed:" + removedObjects + " -------");
        return removedTotalObjects;
    }

    /**
     * Deletes the matching beans and their companions through the same path as orphan removal,
     * returning the number of beans removed.
     */
    public int removeOlderDocument(GregorianCalendar pDate, String buyerID) throws UnknownHostException {
        Iterable<DocumentBean> docBean = docDao.getDocumentOlderThan(pDate, buyerID);
        return removeDocumentsBean(docBean, "OLD DOCUMENT");
    }

    /**
     * The iterable is traversed three times (hasNext, then two spliterator streams), so it must
     * support repeated iteration; a single-pass source would give empty id lists. Each
     * intermediate count is logged and then overwritten, so the result is docDao.removeMultiple's
     * count, or 0 for null or empty input.
     */
    private int removeDocumentsBean(Iterable<DocumentBean> docBean, String pDocumentText)
            throws UnknownHostException {
        int removedObjects;
        if (docBean != null && docBean.iterator().hasNext()) {
            List<String> fileIDS = StreamSupport.stream(docBean.spliterator(), false).map(DocumentBean::getFileId)
                    .collect(Collectors.toList());
            List<String> docIDs = StreamSupport.stream(docBean.spliterator(), false).map(DocumentBean::getId)
                    .collect(Collectors.toList());
            removedObjects = documentDetectionDao.removeDetectionFromDocBean(docIDs);
            logger.debug("------- export DB: " + pDocumentText + " DETECTION, Removed:" + removedObjects + " -------");
            removedObjects = imgdao.removeImageFromFileID(fileIDS);
            logger.debug("------- export DB: " + pDocumentText + " IMAGE, Removed:" + removedObjects + " -------");
            removedObjects = fsdao.removeFileFromFileID(fileIDS);
            logger.debug("------- export DB: " + pDocumentText + " FILE, Removed:" + removedObjects + " -------");
            removedObjects = docDao.removeMultiple(docIDs);
        } else {
            removedObjects = 0;
        }
        return removedObjects;
    }

    /**
     * Checks run in order and stop at the first failure: buyer id, third part id, template, each
     * index, then the template's mandatory rules. For example, a bean with a buyer but no third
     * part id returns false without looking at its indexes.
     */
    public boolean checkIsComplete(DocumentBean pDocumentBean, Template template) {
        if (pDocumentBean.getBuyer() == null || pDocumentBean.getBuyer().getId() == null) {
            return false;
        }

        if (pDocumentBean.getThirdPart() == null || pDocumentBean.getThirdPart().getId() == null) {
            return false;
        }

        if (template == null) {
            return false;
        }

        // getFlatDocumentIndexes() must be non-null here; only the DocumentIndexInfo entries of
        // the flattened infos are validated below.
        List<DocumentIndexInfo> infos = ListOperationUtils
                .filterAndCastList(pDocumentBean.getFlatDocumentIndexes().getFlattenInfos(),
                        DocumentIndexInfo.class);

        for (DocumentIndexInfo index : infos) {
            if (!checkDocumentBeanIndex(index, template)) {
                return false;
            }
        }

        return template.checkMandatoryRules(infos);
    }

    /**
     * Any deduced index fails. Otherwise only an activated and mandatory extractor imposes a rule:
     * a non-null value with non-empty text. Inactive or optional indexes always pass.
     */
    private boolean checkDocumentBeanIndex(DocumentIndexInfo index, Template template) {
        DocumentIndexInfo documentIndexInfo = index;
        // a deduced document index is considered as not correct
        if (documentIndexInfo.isDeduced()) {
            return false;
        }

        // The extractor is used without a null check, so every index id must exist in the
        // template.
        DocIndexExtractor indexTemplate = template.getExtractorByID(documentIndexInfo.getId());
        if (indexTemplate.IsActivated() && indexTemplate.IsMandatory()) {
            if (documentIndexInfo.getValue() == null) {
                return false;
            }

            String indexValue = documentIndexInfo.getValue().getText();
            if (indexValue == null || indexValue.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public DocumentBean getDocById(String idDocument) {
        return docDao.getById(idDocument);
    }

    public File getFileById(String fileId) {
        return fsdao.getTempFileById(fileId);
    }

    public void saveDocumentBean(DocumentBean documentBean) {
        docDao.save(documentBean);
    }

    public Iterable<DocumentBean> getDocumentInError() {
        return docDao.getDocumentInError();
    }

    /**
     * A null template yields an empty list and no query. Only extractors that are captured and
     * flagged for duplicate control are sent to the similarity query. The document's own id is
     * filtered out: if the query returns A and B and pDocumentBeanID is A, the result is [B].
     */
    public List<String> getDuplicatedDocuments(String pDocumentBeanID, Template pTemplate, Buyer pBuyer,
                                               ThirdPart pThirdPart, FlatDocumentIndexes pFlatDocumentIndexes) {
        List<String> duplicatedId = new ArrayList<>();
        if (pTemplate == null) {
            return duplicatedId;
        }
        List<DocIndexExtractor> indexToControl = pTemplate.getAllSimpleDocIndexExtractor().stream()
                .filter(e -> pTemplate.isControlDuplicateIndex(e.getId()) && e.IsCaptured())
                .collect(Collectors.toList());

        Iterable<DocumentBean> documents = docDao.getSimilarDocument(pTemplate, pFlatDocumentIndexes, indexToControl,
                pThirdPart, pBuyer);
        for (DocumentBean docbean : documents) {
            if (!docbean.getId().equals(pDocumentBeanID)) {
                duplicatedId.add(docbean.getId());
            }
        }
        return duplicatedId;
    }

    /**
     * Resolves the ids to a buyer, a third part and a template loaded for that third part, then
     * delegates. If the template comes back null, the result is an empty list.
     */
    public List<String> getDuplicatedDocuments(String pDocumentBeanID, String pParentIDTemplate, String pBuyerID,
                                               String pThirdPartID, FlatDocumentIndexes pFlatDocumentIndexes) {
        Buyer buyer = buyerDAO.getByID(pBuyerID);
        ThirdPart thirdPart = thirdPartDAO.getThirdPartByID(pThirdPartID);
        Template template = associatedTemplateService.loadIndexesByThirdPart(thirdPart, pParentIDTemplate);
        return getDuplicatedDocuments(pDocumentBeanID, template, buyer, thirdPart, pFlatDocumentIndexes);
    }

    /**
     * Replaces the embedded buyer and third part with the versions loaded by their ids. An entry
     * that is missing or has no id is left as it was, and the same bean instance is returned.
     */
    public DocumentBean refreshBuyerAndThirdPart(DocumentBean pBean) {
        if (pBean == null) {
            return null;
        }

        Buyer buyer = pBean.getBuyer();
        if (buyer != null && buyer.getId() != null) {
            pBean.setBuyer(buyerDAO.getByID(buyer.getId()));
        }

        ThirdPart thirdPart = pBean.getThirdPart();
        if (thirdPart != null && thirdPart.getId() != null) {
            pBean.setThirdPart(thirdPartDAO.getThirdPartByID(thirdPart.getId()));
        }
        return pBean;
    }

    /**
     * The flag and the list are set together: an empty list gives duplicated false, and any other
     * id gives true along with the ids found.
     */
    public void checkDuplicate(DocumentBean bean, Template template) {
        List<String> duplicatedIDs = getDuplicatedDocuments(bean.getId(),
                template,
                bean.getBuyer(),
                bean.getThirdPart(),
                bean.getFlatDocumentIndexes());

        bean.setDuplicated(!duplicatedIDs.isEmpty());
        bean.setDuplicatedId(duplicatedIDs);
    }
}
