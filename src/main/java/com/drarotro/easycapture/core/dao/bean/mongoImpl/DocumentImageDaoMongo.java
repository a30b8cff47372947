/*
 * Stores and removes document page images in a GridFS bucket. Each stored image is tagged with a
 * key made of a base file id, an underscore and the page number. Saving writes that key, lookup by
 * id and page rebuilds it, and the bulk cleanup methods split it back at the first underscore to
 * recover the base id. getById and the id-based remove methods wrap every failure in
 * DaoDatabaseException, while the bulk cleanup methods let failures propagate.
 */
package com.drarotro.easycapture.core.dao.bean.mongoImpl;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.mongodb.BasicDBObject;
import com.mongodb.gridfs.GridFS;
import com.mongodb.gridfs.GridFSDBFile;
import com.mongodb.gridfs.GridFSInputFile;
import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.easycapture.core.dao.bean.DaoDatabaseException;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.dao.bean.DocumentImageDao;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentFile;
import com.drarotro.easycapture.core.model.bean.DocumentFileInfo;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.List;
import java.util.regex.Pattern;

import org.bson.types.ObjectId;

public class DocumentImageDaoMongo implements DocumentImageDao {

    /**
     * Name of the GridFS bucket that every method opens.
     */
    private static final String DOCUMENT_BEAN_NAME = "DocumentImage";
    private final AppMongoDatabase filebase;
    /**
     * Metadata key holding the "baseId_page" string that links each image to its file and page.
     */
    private static final String COLLECTION_KEY_ID_FILE = "_idFile";

    /**
     * Injected with the database bound under the name "mongo.db".
     */
    @Inject
    public DocumentImageDaoMongo(@Named("mongo.db") AppMongoDatabase filebase) {
        this.filebase = filebase;
    }

    @Override
    public DocumentFile getById(final String id, final int page) throws DaoDatabaseException {
        try {
            GridFS fs = filebase.getGridFs(DOCUMENT_BEAN_NAME);

            final BasicDBObject query = new BasicDBObject(COLLECTION_KEY_ID_FILE, id + "_" + Integer.toString(page));

            GridFSDBFile file = fs.findOne(query);
            DocumentFile docFile = null;

            if (file != null) {
                docFile = new DocumentFile(file.getId().toString(), file.getFilename(), file.getLength(), file.getContentType(), file.getInputStream());
            }

            return docFile;
        } catch (Exception e) {
            throw new DaoDatabaseException(e);
        }
    }

    /* Store the image of a page in GridFS under the key "idBaseFile_page"; the stream is rewound for the returned file. */
    @Override
    public DocumentFile save(final DocumentFileInfo fileInfo, final InputStream input, String idBaseFile, final int page)
            throws DaoDatabaseException, IOException {

        // With a null fileInfo or input nothing is stored and null is returned.
        if (fileInfo != null && input != null) {
            InputStream buffInput = new BufferedInputStream(input);
            // The declared file size is the read limit, so the reset below can return to the start
            // only while no more than that many bytes have been read.
            buffInput.mark((int) fileInfo.getFileSize());

            GridFSInputFile file;
            try {
                file = filebase.getGridFs(DOCUMENT_BEAN_NAME).createFile(buffInput, fileInfo.getFilename());
            } catch (Exception e) {
                throw new DaoDatabaseException(e);
            }

            file.setContentType(fileInfo.getContentType());

            try {
                buffInput.reset();
            } catch (Exception e) {
                throw new DaoDatabaseException(e);
            }

            // The returned file carries the same key, e.g. "abc_3", together with the rewound
            // stream.
            DocumentFile res = new DocumentFile(idBaseFile + "_" + page, buffInput, fileInfo);

            // The key is set before save so that getById and the cleanup methods can find this
            // image.
            file.put(COLLECTION_KEY_ID_FILE, idBaseFile + "_" + page);
            file.save();
            
            return res;
        }

        return null;
    }

    @Override
    public void remove(final String id) throws DaoDatabaseException {
        try {
            // The id must be the hex string of a GridFS ObjectId, as getById returns it; a
            // malformed string fails in the ObjectId constructor and surfaces as
            // DaoDatabaseException.
            filebase.getGridFs(DOCUMENT_BEAN_NAME).remove(new ObjectId(id));
        } catch (Exception e) {
            throw new DaoDatabaseException(e);
        }
    }

    @Override
    public void removeByFileID(final String id) throws DaoDatabaseException {
        try {
            BasicDBObject query = new BasicDBObject();
            // Matches the page images whose key contains the file id
            Pattern regex = Pattern.compile(id + "_*");
            query.put(COLLECTION_KEY_ID_FILE, regex);

            filebase.getGridFs(DOCUMENT_BEAN_NAME).remove(query);
        } catch (Exception e) {
            throw new DaoDatabaseException(e);
        }
    }

    @Override
    public int removeImageFromFileID(final List<String> fileID) {
        // Counts removed images; a null or empty list returns 0 without touching the database.
        Integer i = 0;

        if (fileID == null || fileID.isEmpty()) {
            return i;
        }

        // Remove the images belonging to the given file ids
        List<GridFSDBFile> fsdbFiles = filebase.getGridFs(DOCUMENT_BEAN_NAME).find(new BasicDBObject());
        // Loads every image in the bucket through one find with an empty query, then removes
        // matches one at a time.
        for (GridFSDBFile gridFSDBFile : fsdbFiles) {
            String idFile = getFileIDFromDocumentImage(gridFSDBFile);
            // Si l'id associé à l'image fait partie de la liste des id, on supprime l'image
            if (fileID.contains(idFile)) {
                filebase.getGridFs(DOCUMENT_BEAN_NAME).remove(gridFSDBFile);
                i++;
            }
        }

        return i;
    }

    /**
     * Returns the part of the key before the first underscore, so "abc_3" gives "abc" and "a_b_2"
     * gives "a". A key made only of underscores splits into no parts and is returned unchanged,
     * and a missing key gives null.
     */
    private String getFileIDFromDocumentImage(final GridFSDBFile gridFSDBFile){
        String idFile = (String)gridFSDBFile.get(COLLECTION_KEY_ID_FILE);
        if (idFile != null){
            String[] idFileSplit = idFile.split("_");
            if (idFileSplit.length > 0){
                idFile = idFileSplit[0];
            }
        }
        return idFile;
    }

    @Override
    public int removeOrphan(final DocumentBeanDao pDocumentBeanDao) throws UnknownHostException {
        Integer i = 0;

        List<GridFSDBFile> fsdbFiles = filebase.getGridFs(DOCUMENT_BEAN_NAME).find(new BasicDBObject());
        for (GridFSDBFile gridFSDBFile : fsdbFiles) {
            String idFile = getFileIDFromDocumentImage(gridFSDBFile);
            DocumentBean bean = pDocumentBeanDao.getByFileId(idFile);
            if (bean == null) {
                filebase.getGridFs(DOCUMENT_BEAN_NAME).remove(gridFSDBFile);
                i++;
            }
        }

        return i;
    }
}
