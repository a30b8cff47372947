/*
 * Contract for document page images: each image is saved with its owning bean id and page number
 * and read back by id and page. Removal works by id, by file id, by a list of file ids or by
 * orphan scan.
 */
package com.drarotro.easycapture.core.dao.bean;

import com.drarotro.easycapture.core.model.bean.DocumentFile;
import com.drarotro.easycapture.core.model.bean.DocumentFileInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.List;

public interface DocumentImageDao {
    DocumentFile getById(String id, int numPage) throws DaoDatabaseException;

    DocumentFile save(DocumentFileInfo info, InputStream pInputStream, String pBeanID, int numPage) throws DaoDatabaseException, IOException;

    void remove(String pId) throws DaoDatabaseException;

    void removeByFileID(String fileId) throws DaoDatabaseException;

    int removeImageFromFileID(List<String> fileID);

    int removeOrphan(DocumentBeanDao pDocumentBeanDao) throws UnknownHostException;
}
