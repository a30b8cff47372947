/*
 * Coordinates the document storage steps of the capture workflow over three injected DAOs. File
 * contents go to the file store, page images go to the image store, and document metadata goes to
 * the bean store. saveFile returns the stored file's id, which setFileInformation can then record
 * on a bean. After OCR, ocrDone attaches the result to the bean, advances its state and saves it.
 */
package com.drarotro.easycapture.core.facade.bean;

import com.google.inject.Inject;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.dao.bean.DaoDatabaseException;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.dao.bean.DocumentFileDao;
import com.drarotro.easycapture.core.dao.bean.DocumentImageDao;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentFile;
import com.drarotro.easycapture.core.model.bean.DocumentFileInfo;
import com.drarotro.easycapture.core.model.bean.DocumentState;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RDocument;
import com.drarotro.easycapture.core.template.Template;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * General facade to manipulate informations for every moment of the workflow
 *
 */
public class GeneralWorkflowFacade {

    private final DocumentBeanDao docDao;
    private final DocumentFileDao fileDao;
    private final DocumentImageDao imgDao;

    @Inject
    public GeneralWorkflowFacade(DocumentBeanDao docDao, DocumentFileDao fileDao, DocumentImageDao imgDao) {
        this.docDao = docDao;
        this.fileDao = fileDao;
        this.imgDao = imgDao;
    }

    public void deleteFile(String pFileID) throws IOException {
        // Delegates removal to the file store, and its IOException passes straight through.
        fileDao.remove(pFileID);
    }

    public String saveFile(File file) throws IOException {
        try {
            InputStream in = new FileInputStream(file);
            DocumentFileInfo docFile = new DocumentFileInfo(file.getName(), file.length());
            // The content type is always set to PDF, whatever the file's actual format.
            docFile.setContentType("application/pdf");
            String docFileID = fileDao.save(docFile, in);
            in.close();
            return docFileID;
        } catch (FileNotFoundException e) {
            throw e;
        }
    }

    public DocumentFile saveImg(File file, String idBaseFile, int page) throws IOException {
        try {
            InputStream in = new FileInputStream(file);
            DocumentFileInfo docFile = new DocumentFileInfo(file.getName(), file.length());
            // Each image is stored against the id of its base file and its page number, always
            // with the PNG content type.
            docFile.setContentType("image/png");
            DocumentFile docFileRes = imgDao.save(docFile, in, idBaseFile, page);
            in.close();
            return docFileRes;
        } catch (FileNotFoundException e) {
            throw e;
        }
    }

    /**
     * Overwrites the bean's file id and persists the whole bean.
     */
    public void setFileInformation(DocumentBean bean, String fileId) {
        bean.setFileId(fileId);
        docDao.save(bean);
    }

    public DocumentBean ocrDone(DocumentBean bean, RDocument doc) throws DaoDatabaseException {
        // A missing OCR result leaves the bean untouched and unsaved.
        if (doc == null) {
            return bean;
        }
        bean.setNbPage(doc.getNbPage());
        // The offset is the last page's zero-based index, so a 3-page document gives 2.
        bean.setPageOffset(doc.getNbPage()-1);
        bean.setRdocument(doc);
        bean.setState(DocumentState.HOCR_DONE);

        docDao.save(bean);
        
        return bean;
    }

    /**
     * Pure delegation to the bean DAO's similarity search.
     */
    public Iterable<DocumentBean> getSimilarDocument(Template template, FlatDocumentIndexes frInfos, List<DocIndexExtractor> indexes, ThirdPart pThirdPart, Buyer buyer) {
        return docDao.getSimilarDocument(template, frInfos, indexes, pThirdPart, buyer);
    }
}
