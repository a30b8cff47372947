/*
 * Stores and queries per-page detection records (RPage) in the DocumentDetection Mongo collection
 * through Jongo. The constructor reads the page cache size and asks for a compound index on bean
 * id and page number, which the lookups and deletes by bean and page use. Most methods turn a host
 * lookup failure into a DaoDatabaseException.
 */
package com.drarotro.easycapture.core.dao.bean.mongoImpl;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.mongodb.BasicDBObject;
import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.common.utils.IOBConfiguration;
import com.drarotro.easycapture.core.dao.bean.DaoDatabaseException;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.dao.bean.DocumentDetectionDao;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RPage;

import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.bson.types.ObjectId;
import org.jongo.MongoCollection;

import play.Logger;

public class DocumentDetectionDaoMongo implements DocumentDetectionDao {
    private static final Logger.ALogger logger = Logger.of(DocumentDetectionDaoMongo.class);

    private final AppMongoDatabase database;
    private final int maxRPageCache;
    private static final String DOCUMENT_BEAN_NAME = "DocumentDetection";

    @Inject
    public DocumentDetectionDaoMongo(@Named("mongo.db") final AppMongoDatabase pDatabase, final IOBConfiguration pConf) {
        // Falls back to 10 when the setting is absent; the value is only stored and exposed
        // through getMaxRPageCache.
        maxRPageCache = pConf.getInt("app.engine.document.cache.maxredocument", 10);
        database = pDatabase;

        // Runs on every construction; if the collection cannot be reached the error is logged and
        // construction still completes.
        putIndexOnThirdPartCollection();
    }

    public void putIndexOnThirdPartCollection() throws DaoDatabaseException {
        try {
            // Key order matters: beanID first lets the index serve queries on beanID alone as well
            // as on beanID with numPage.
            BasicDBObject keyIndex = new BasicDBObject("beanID", 1);
            keyIndex.append("numPage", 1);
            BasicDBObject optionIndex = new BasicDBObject("name", "PageByID");

            getCollection().getDBCollection().createIndex(keyIndex, optionIndex);
        } catch (UnknownHostException e) {
            logger.error("Unable to create index on document detection collection", e);
        }
    }
    
    @Override
    public int removeDetectionFromDocBean(final List<String> docBeanID) throws UnknownHostException{
        // A null or empty list deletes nothing and returns 0 without touching the database;
        // otherwise the deleted count is returned.
        if(docBeanID != null && !docBeanID.isEmpty()){
            return getCollection().remove("{beanID: { $in: # }}", docBeanID).getN();
        }

        return 0;
    }

    @Override
    public int removeOrphan(final DocumentBeanDao pDocumentBeanDao) throws UnknownHostException{
        // Scans every detection record and asks the bean DAO for its owner; a record whose bean no
        // longer exists is deleted by its own id and counted. A failed delete is logged at debug
        // level and left out of the count.
        Integer i = 0;

        Iterable<RPage> rPages = getCollection().find().as(RPage.class);
        for (RPage rPage :rPages) {
            DocumentBean bean = pDocumentBeanDao.getById(rPage.getBeanID());
            if(bean == null){
                try {
                    getCollection().remove(new ObjectId(rPage.getId()));
                    i++;
                } catch (UnknownHostException e) {
                    logger.debug("Unable to remove detection", e);
                }
            }
        }

        return i;
    }

    @Override
    public Iterator<RPage> getById(String id) throws DaoDatabaseException {
        try {
            // Pages come back in ascending page order, so callers walk them as page 1, 2, 3 even
            // if they were saved out of order.
            return getCollection().find("{beanID: #}", id).sort("{numPage : 1 }").as(RPage.class).iterator();
        } catch (UnknownHostException e) {
            throw new DaoDatabaseException(e);
        }
    }

    @Override
    public RPage getPageById(String id, int numPage) throws DaoDatabaseException {
        try {
            return getCollection().findOne("{beanID: #, numPage: #}", id, numPage).as(RPage.class);
        } catch (UnknownHostException e) {
            throw new DaoDatabaseException(e);
        }
    }

    @Override
    public void save(RPage pRpage) throws DaoDatabaseException {
        try {
            getCollection().save(pRpage);
        } catch (UnknownHostException e) {
            throw new DaoDatabaseException(e);
        }
    }

    @Override
    public void remove(String pId) throws DaoDatabaseException {
        try {
            getCollection().remove(new ObjectId(pId));
        } catch (UnknownHostException e) {
            throw new DaoDatabaseException(e);
        }
    }

    @Override
    public void removePage(final String pId, final int numPage) throws DaoDatabaseException {
        try {
            getCollection().remove("{beanID: #, numPage: #}", pId, numPage);

        } catch (UnknownHostException e) {
            throw new DaoDatabaseException(e);
        }
    }

    @Override
    public void removeByBeanID(String beanId) throws DaoDatabaseException {
        try {
            getCollection().remove("{beanID: #}", beanId);
        } catch (UnknownHostException e) {
            throw new DaoDatabaseException(e);
        }
    }

    /**
     * Not cached: each call asks the database wrapper for the collection, which is why every
     * caller handles UnknownHostException.
     */
    private MongoCollection getCollection() throws java.net.UnknownHostException {
        return database.get(DOCUMENT_BEAN_NAME);
    }

    @Override
    public Iterable<String> getDocumentIfContains(final String text)
            throws DaoDatabaseException {
        try {
            // Pattern.quote makes the search text literal and both the i option and the embedded
            // (?i) make the match case-insensitive, so text "a.b" matches a value containing "A.B"
            // but not "axb". One bean id is returned per document, whatever its number of matching
            // pages.
            return getCollection()
                    .distinct("beanID")
                    .query("{element.element.element.element.element: { $regex: #, $options: \"i\" }}", "((?i).*" + Pattern.quote(text) + ".*)").as(String.class);
        } catch (UnknownHostException e) {
            throw new DaoDatabaseException(e);
        }

    }

    @Override
    public Iterable<String> getDocumentIfContains(final String text,
                                                  final List<String> beanIDs) throws DaoDatabaseException  {
        try {
            // A null or empty id list returns an empty result at once instead of running an $in
            // query that could match nothing.
            if (beanIDs == null || beanIDs.isEmpty()) {
                return Collections.emptyList();
            }

            return getCollection().distinct("beanID")
                    .query("{\"element.element.element.element.element\": { $regex: #, $options: \"i\" },beanID: { $in: # }}", "((?i).*" + Pattern.quote(text) + ".*)", beanIDs).as(String.class);
        } catch (UnknownHostException e) {
            throw new DaoDatabaseException(e);
        }
    }

    public AppMongoDatabase getDatabase() {
        return database;
    }

    @Override
    public int getMaxRPageCache(){
        return this.maxRPageCache;
    }
}
