/*
 * Contract for storing document files as binary content keyed by a generated id: save returns that
 * id, reads give a stream or a temporary file, and removal works by id, by id list or by orphan
 * scan.
 */
package com.drarotro.easycapture.core.dao.bean;

import com.drarotro.easycapture.core.model.bean.DocumentFile;
import com.drarotro.easycapture.core.model.bean.DocumentFileInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.List;

public interface DocumentFileDao {
    DocumentFile getById(String id) throws DaoDatabaseException;

    File getTempFileById(String id) throws DaoDatabaseException;

    String save(DocumentFileInfo pFileInfo, InputStream pInputStream) throws DaoDatabaseException, IOException;

    void remove(String pId) throws DaoDatabaseException;

    int removeFileFromFileID(List<String> pFileID);

    int removeOrphan(DocumentBeanDao pDocumentBeanDao) throws UnknownHostException;
}
