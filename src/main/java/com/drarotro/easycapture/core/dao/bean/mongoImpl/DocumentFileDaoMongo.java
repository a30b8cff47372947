/*
 * Stores document files in the GridFS store named DocumentFile, addressed by the string form of
 * their ObjectId. Reads return either a stream-backed DocumentFile or a copy in a temporary .pdf
 * file; cleanup removes files by id list or those no document bean refers to.
 */
package com.drarotro.easycapture.core.dao.bean.mongoImpl;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.mongodb.BasicDBObject;
import com.mongodb.gridfs.GridFS;
import com.mongodb.gridfs.GridFSDBFile;
import com.mongodb.gridfs.GridFSInputFile;
import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.common.utils.OBFileUtil;
import com.drarotro.easycapture.core.dao.bean.DaoDatabaseException;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.dao.bean.DocumentFileDao;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentFile;
import com.drarotro.easycapture.core.model.bean.DocumentFileInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.List;

import org.bson.types.ObjectId;

public class DocumentFileDaoMongo implements DocumentFileDao {
    private final AppMongoDatabase filebase;

    private static final String DOCUMENT_BEAN_NAME = "DocumentFile";

    @Inject
    public DocumentFileDaoMongo(@Named("mongo.db") final AppMongoDatabase filebase) {
        this.filebase = filebase;
    }
 
    @Override
    public DocumentFile getById(String id) throws DaoDatabaseException {
        try {
            GridFS fs = this.filebase.getGridFs(DOCUMENT_BEAN_NAME);
            GridFSDBFile file = fs.find(new ObjectId(id));

            // Stays null when no file has this id, so a missing file yields null rather than an
            // exception; a malformed id does throw, wrapped like any other failure.
            DocumentFile docFile = null;

            if (file != null) {

                docFile = new DocumentFile(file.getId().toString(), file.getFilename(),
                        file.getLength(), file.getContentType(), file.getInputStream());
            }

            return docFile;
        }
        catch (Exception e) {
            throw new DaoDatabaseException(e);
        }
    }

    @Override
    public File getTempFileById(String id) throws DaoDatabaseException {
        File tempFile = null;
        try {
            GridFS fs = this.filebase.getGridFs(DOCUMENT_BEAN_NAME);
            GridFSDBFile file = fs.find(new ObjectId(id));
            // The temp file is created before the existence check, so both the not-found branch
            // and the failure path delete it so that no empty file is left behind.
            tempFile = OBFileUtil.createFileInTempFolder(id, ".pdf");
            if (file != null) {
                file.writeTo(tempFile);
                return tempFile;
            } else {
                if (tempFile != null) {
                    tempFile.delete();
                }
                return null;
            }
        }
        catch (Exception e) {
            if (tempFile != null) {
                tempFile.delete();
            }
            throw new DaoDatabaseException(e);
        }
    }

    @Override
    public String save(DocumentFileInfo pFileInfo, InputStream pInputStream) throws DaoDatabaseException, IOException {

        // A null info or stream saves nothing and returns null.
        if (pFileInfo != null && pInputStream != null) {

            GridFSInputFile file;

            // Only creating the GridFS file is wrapped in DaoDatabaseException; setting the
            // content type and saving run outside the try.
            try {
                file = filebase.getGridFs(DOCUMENT_BEAN_NAME)
                        .createFile(pInputStream, pFileInfo.getFilename());
            } catch (Exception e) {
                throw new DaoDatabaseException(e);
            }

            file.setContentType(pFileInfo.getContentType());

            file.save();


            // The id is read after save, and its string form is what getById and remove expect
            // back.
            return file.getId().toString();
        }
        return null;
    }

    @Override
    public void remove(String pId) throws DaoDatabaseException {
        try {
            // A null id is ignored rather than treated as an error.
            if (pId != null) {
                filebase.getGridFs(DOCUMENT_BEAN_NAME).remove(new ObjectId(pId));
            }

        } catch (Exception e) {
            throw new DaoDatabaseException(e);
        }
    }



    @Override
    public int removeFileFromFileID(final List<String> pFileID){
        Integer i = 0;

        // Lists every stored file and removes those whose id string is in the list, so the cost
        // grows with the whole store, not the list. For example, ids [a, b] against stored files a
        // and c remove a and return 1; a duplicate id counts once since each file is visited once.
        if(pFileID != null && !pFileID.isEmpty()){
            List<GridFSDBFile> fsdbFiles = filebase.getGridFs(DOCUMENT_BEAN_NAME).find(new BasicDBObject());
            for (GridFSDBFile gridFSDBFile : fsdbFiles) {
                String idFile = gridFSDBFile.getId().toString();
                if (pFileID.contains(idFile)) {
                    filebase.getGridFs(DOCUMENT_BEAN_NAME).remove(gridFSDBFile);
                    i++;
                }
            }
        }

        return i;
    }

    @Override
    public int removeOrphan(final DocumentBeanDao pDocumentBeanDao) throws UnknownHostException {
        Integer i = 0;

        // Each stored file is kept only if some document bean references it through getByFileId;
        // otherwise it is deleted and counted.
        List<GridFSDBFile> fsdbFiles = filebase.getGridFs(DOCUMENT_BEAN_NAME).find(new BasicDBObject());
        for (GridFSDBFile gridFSDBFile : fsdbFiles) {
            String idFile = gridFSDBFile.getId().toString();
            DocumentBean bean = pDocumentBeanDao.getByFileId(idFile);
            if(bean == null){
                filebase.getGridFs(DOCUMENT_BEAN_NAME).remove(gridFSDBFile);
                i++;
            }
        }

        return i;
    }


}
