/*
 * Stores and queries document beans in a MongoDB collection through Jongo, and hands out document
 * numbers from a separate counters collection. Most queries are built as JSON strings: the helpers
 * oid, eqOid and eq render single-field conditions, and getFindRequest merges the user's buyer
 * restrictions, document type, states and extra conditions into one $and filter that the invoice
 * and waiting-document list and count methods share. Indexes are created when the DAO is
 * constructed. Removing a bean also deletes its detections through the injected
 * DocumentDetectionDao and takes its id out of other beans' duplicate lists, and beans loaded by
 * id get that DAO attached to their rdocument. Lock fields are set when documents are claimed for
 * reinterpretation and cleared by the unlock methods, which both leave documents in
 * REINTERPRETATION untouched.
 */
package com.drarotro.easycapture.core.dao.bean.mongoImpl;

import com.google.common.base.Joiner;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;
import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.common.db.MongoConnectionFactory;
import com.drarotro.easycapture.core.accounting.entries.TemplateAccountEntry;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.dao.bean.DaoDatabaseException;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.dao.bean.DocumentDetectionDao;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentState;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutput;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.DetailTemplate;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.model.users.Rights.BuyerRight;
import com.drarotro.easycapture.core.services.General.AppService;
import com.drarotro.easycapture.core.template.Template;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.types.ObjectId;
import org.jongo.Find;
import org.jongo.MongoCollection;

import play.Logger;

/**
 * Connection failures from getCollection surface in three ways depending on the method: rethrown
 * as UnknownHostException, wrapped in DaoDatabaseException, or turned into an empty result or
 * zero.
 */
public class DocumentBeanDaoMongo implements DocumentBeanDao {
    private static final Logger.ALogger logger = Logger.of(DocumentBeanDaoMongo.class);

    private static final String DOCUMENT_BEAN_NAME = "DocumentBean";
    private final AppMongoDatabase database;
    private final DocumentDetectionDao documentDetectionDao;
    /**
     * Static, so every instance shares it, and each construction reassigns it.
     */
    private static MongoCollection countersCollection;
    @Inject
    public DocumentBeanDaoMongo(@Named("mongo.db") AppMongoDatabase database, DocumentDetectionDao pDocumentDetectionDao, AppService pAppService) {
        this.database = database;
        // The counters collection is fetched once here, while the bean collection is looked up
        // again on every call through getCollection.
        this.countersCollection = database.get("COUNTERS_COLLECTION");
        this.documentDetectionDao = pDocumentDetectionDao;

        // Index creation runs during construction; DaoDatabaseException must be unchecked since
        // the constructor declares nothing, so a connection failure here aborts construction.
        putIndexOnDocumentBeanCollection();
    }

    /**
     * Creates four single-field named indexes: ascending on state, buyer._id and documentNumber,
     * descending on creation. MongoDB's createIndex does nothing when an identical index already
     * exists, so building the DAO again keeps the existing ones.
     */
    private void putIndexOnDocumentBeanCollection() throws DaoDatabaseException {
        try {
            BasicDBObject keyIndexState = new BasicDBObject("state", 1);
            BasicDBObject optionIndexState = new BasicDBObject("name", "OnlyBeanState");

            BasicDBObject keyIndexBuyerId = new BasicDBObject("buyer._id", 1);
            BasicDBObject optionIndexBuyerId = new BasicDBObject("name", "OnlyBuyerIdIndex");

            BasicDBObject keyIndexCreation = new BasicDBObject("creation", -1);
            BasicDBObject optionIndexCreation = new BasicDBObject("name", "OnlyBeanCreation");

            BasicDBObject keyIndexDocumentNumber = new BasicDBObject("documentNumber", 1);
            BasicDBObject optionIndexDocumentNumber = new BasicDBObject("name", "OnlyBeanDocumentNumber");


            this.getCollection().getDBCollection().createIndex(keyIndexState, optionIndexState);
            this.getCollection().getDBCollection().createIndex(keyIndexCreation, optionIndexCreation);
            this.getCollection().getDBCollection().createIndex(keyIndexDocumentNumber, optionIndexDocumentNumber);
            this.getCollection().getDBCollection().createIndex(keyIndexBuyerId, optionIndexBuyerId);
        } catch (UnknownHostException e) {
            throw new DaoDatabaseException(e);
        }

    }

    /**
     * Atomically increments the seq field of the counter document whose _id is "docId" and returns
     * the value after the increment. With upsert false that counter document must already exist.
     * Example: stored seq 41 becomes 42 and 42 is returned.
     */
    @Override

    public long getNextSequence() {

        BasicDBObject searchQuery = new BasicDBObject("_id", "docId");

        BasicDBObject increase = new BasicDBObject("seq", 1);
        BasicDBObject updateQuery = new BasicDBObject("$inc", increase);

        // Positional arguments are: no field projection, no sort, no removal, the $inc update,
        // return the new document, no upsert.
        DBObject result = countersCollection.getDBCollection().findAndModify(searchQuery, null, null, false, updateQuery, true, false);

        Object resObj = result.get("seq");
        // Parsing the text form accepts seq whether the driver hands it back as an Integer or a
        // Long.
        return Long.parseLong(resObj.toString());
    }

    /**
     * Returns documents whose buyer id is not in the given list. A null list leaves $nin empty,
     * which matches every document. Example: ids A and B give {buyer._id : {
     * $nin:[{"$oid":"A"},{"$oid":"B"}]}}.
     */
    @Override
    public Iterable<DocumentBean> getOrphan(List<String> buyersID) throws UnknownHostException {
        String notInID ="";
        if(buyersID !=null) {
            // Each id is rendered as an $oid JSON object so Jongo compares ObjectIds rather than
            // strings; the ids must therefore be valid ObjectId hex strings.
            notInID = String.join(",",buyersID.stream().map( b-> oid(b).toJson()).collect(Collectors.toList()));
        }
        return getCollection().find("{buyer._id : { $nin:[" + notInID + "]}}").as(DocumentBean.class);
    }

    /**
     * Deletes the beans with the given ids and returns how many were removed; a null or empty list
     * returns 0 without querying. Detections and duplicate lists are not touched, unlike
     * remove(DocumentBean).
     */
    @Override
    public int removeMultiple(List<String> docIDs) throws UnknownHostException {
        if (docIDs == null || docIDs.isEmpty()) {
            return 0;
        }
        String notInID = String.join(",",docIDs.stream().map( b-> oid(b).toJson()).collect(Collectors.toList()));

        return getCollection().remove("{_id:{$in:["+ notInID +"]}}").getN();
    }

    /**
     * Unsets the thirdPart field on every document linked to this third party, but only while it
     * is in REINTERPRETATION, WORKFLOW_DONE, SEND_IN_PROGRESS or WORKFLOW_PROCESS; documents in
     * other states keep the reference.
     */
    @Override
    public void removeThirdPart(String idThirdPart) throws UnknownHostException {
        String query = "{$and: [" +
                eqOid("thirdPart._id", idThirdPart) + "," +
                "{$or : [" +
                " {state : \""+DocumentState.REINTERPRETATION.name()+"\"}," +
                "{state : \""+DocumentState.WORKFLOW_DONE.name()+"\"}," +
                "{state : \""+DocumentState.SEND_IN_PROGRESS.name()+"\"}," +
                "{state : \""+DocumentState.WORKFLOW_PROCESS.name()+"\"}" +
                "]}]}";
        int nb = getCollection().update(query).multi().with("{$unset : { thirdPart : 1 }}").getN();
        logger.debug("removeThirdPart -- Nb record updated : " + nb);
    }
    /**
     * Deletes every bean of the buyer in one call and returns the count; like removeMultiple it
     * leaves detections and duplicate lists alone.
     */
    @Override
    public int removeDocumentsByBuyer(String idBuyer) throws UnknownHostException {
        return getCollection().remove(eqOid("buyer._id", idBuyer)).getN();
    }

    /**
     * Returns one rendered buyer._id condition per buyer right the user cannot access.
     * getFindRequest compares these strings against eqOid output, so both must be produced the
     * same way for the match to work.
     */
    private List<String> getBuyerRestriction(OBUser pUser) {
        List<String> listBuyerIDs = new ArrayList<>();
        for (BuyerRight buyerR : pUser.getNotAccessibleBuyerRights()) {
            listBuyerIDs.add(eqOid("buyer._id", buyerR.getIdentifier()));
        }
        return listBuyerIDs;
    }

    /**
     * Wraps the id as {"$oid": id} extended JSON; String.valueOf turns a null id into the text
     * "null".
     */
    private static BasicDBObject oid(Object id) {
        return new BasicDBObject("$oid", String.valueOf(id));
    }

    /**
     * Renders {field: {"$oid": id}} as a JSON string for use inside hand-built queries.
     */
    private static String eqOid(String field, Object id) {
        return new BasicDBObject(field, oid(id)).toJson();
    }

    /**
     * Renders {field: value} with the value always as a string, so it only matches fields stored
     * as strings; a null value becomes the text "null".
     */
    private static String eq(String field, Object value) {
        return new BasicDBObject(field, String.valueOf(value)).toJson();
    }

    /**
     * Lists the documents the user may see, filtered by buyer, type and states, one page at a time
     * and ordered by documentNumber ascending. A null filter from getFindRequest yields an empty
     * list.
     */
    @Override
    public Iterable<DocumentBean> getFiltredInvoices(OBUser user, int limit, int page, String buyer, String pDocumentType, List<DocumentState> pStates) throws DaoDatabaseException {
        try {

            String findRequest = getFindRequest(user, buyer, pDocumentType, pStates, null);

            if (findRequest == null) {
                return new ArrayList<>();
            }

            Find mc = getCollection().find(findRequest);
            // A limit of -1 returns everything; otherwise pages are zero-based. Example: limit 20,
            // page 3 skips 60 and returns documents 61 to 80.
            if (limit != -1) {
                mc.skip(limit * page).limit(limit);
            }
            ArrayList<String> sortRequest = new ArrayList<>();
            sortRequest.add("documentNumber : 1");
            return mc.sort("{ " + String.join(",", sortRequest) + " }").as(DocumentBean.class);
        } catch (UnknownHostException e) {
            throw new DaoDatabaseException(e);
        }
    }


    /**
     * Same filter as the paged overload plus a condition that the document's DMS output id equals
     * one of the given ids; no paging. A null or empty id list returns nothing without querying.
     */
    @Override
    public Iterable<DocumentBean> getFiltredInvoices(OBUser user, List<String> idDMS, String buyer, String pDocumentType, List<DocumentState> pStates) throws DaoDatabaseException {
        try {
            if (idDMS == null || idDMS.isEmpty()) {
                return Collections.emptyList();
            }

            ArrayList<String> dmsQuery = new ArrayList<>();
            // Each DMS id is compared as a string, and the alternatives are ORed into a single
            // extra condition handed to getFindRequest.
            List<String> idDMSRequest = idDMS.stream().map(id -> eq("documentOutputs.outputs.DMS.idDMSDocument", id)).collect(Collectors.toList());
            dmsQuery.add("{ $or : [" + String.join(",", idDMSRequest) + "]}");

            String findRequest = getFindRequest(user, buyer, pDocumentType, pStates, dmsQuery);

            if (findRequest == null) {
                return Collections.emptyList();
            }

            ArrayList<String> sortRequest = new ArrayList<>();
            sortRequest.add("documentNumber : 1");
            return getCollection().find(findRequest).sort("{ " + String.join(",", sortRequest) + " }").as(DocumentBean.class);
        } catch (UnknownHostException e) {
            throw new DaoDatabaseException(e);
        }

    }

    /**
     * Counts with the same filter as the paged getFiltredInvoices, so page totals line up; 0 when
     * the filter is null.
     */
    @Override
    public long countFiltredInvoices(OBUser user, String buyer, String pDocumentType, List<DocumentState> pStates) throws DaoDatabaseException {
        try {

            String findRequest = getFindRequest(user, buyer, pDocumentType, pStates, null);

            if (findRequest == null) {
                return 0;
            }

            return getCollection().count(findRequest);
        } catch (UnknownHostException e) {
            throw new DaoDatabaseException(e);
        }
    }

    /**
     * Copies the buyer's current name into buyer.name of every document holding that buyer id.
     * Returns false for a null buyer or when any exception is thrown, logging the latter.
     */
    @Override
    public boolean updateBuyerNameInDocument(Buyer buyer) {
        if (buyer != null) {
            try {
                BasicDBObject objectSet = new BasicDBObject();
                objectSet.append("buyer.name", buyer.getName());
                BasicDBObject objectWith = new BasicDBObject("$set",objectSet);
                // The matched count is not checked, so true is returned even when no document
                // carries this buyer.
                getCollection().update(eqOid("buyer._id", buyer.getId())).multi().with(objectWith.toJson());
                return true;
            } catch (Exception e) {
                logger.error("Can't update documents with buyer: " + buyer.getId(), e);
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Builds the shared $and filter, or returns null, which every caller turns into an empty list
     * or a count of 0.
     */
    private String getFindRequest(OBUser user, String buyer, String pDocumentType, List<DocumentState> pStates, List<String> andQuery) {
        // Without at least one group the user sees nothing.
        if (user == null || user.getGroups() == null || user.getGroups().isEmpty()) {
            return null;
        }
        List<String> requests = new LinkedList<>();
        // An empty type or "_" means any document type.
        if (pDocumentType != null && !pDocumentType.isEmpty() && !"_".equals(pDocumentType)) {
            requests.add(eq("documentType", pDocumentType));
        }

        if (pStates != null && !pStates.isEmpty()) {
            List<String> states = pStates.stream().map(s -> "{state : \"" + s.name() + "\"}").collect(Collectors.toList());
            requests.add("{ $or : [" + String.join(",", states) + "]}");
        }

        List<String> listBuyerIDs = getBuyerRestriction(user);

        // "_" means any buyer; any other value pins the query to that one buyer.
        if (!"_".equals(buyer)) {
            // the restriction list holds ready-made buyer conditions, not raw ids
            String buyerCondition = eqOid("buyer._id", buyer);
            if (listBuyerIDs.contains(buyerCondition)) {
                // Asking for a buyer the user is denied short-circuits to no result at all.
                return null;
            } else {
                requests.add(buyerCondition);
            }
        } else if (!listBuyerIDs.isEmpty()) {
            // With any buyer allowed, denied buyers are excluded instead. Example: denied A and B
            // give { $nor : [{buyer._id:A},{buyer._id:B}]}.
            requests.add("{ $nor : [" + String.join(",", listBuyerIDs) + "]}");
        }

        if (andQuery != null) {
            requests.addAll(andQuery);
        }

        // With no condition collected the result is null too, so a query with no type, state,
        // buyer or extra condition returns nothing rather than every document.
        if (!requests.isEmpty()) {
            return "{$and : [" + Joiner.on(",").join(requests) + "]}";
        } else {
            return null;
        }
    }

    /**
     * Loads the bean and then attaches the detection DAO to its rdocument; null when no bean has
     * the id.
     */
    @Override
    public DocumentBean getById(String id) throws DaoDatabaseException {
        DocumentBean bean = this.getByIdWithoutRPages(id);
        if (bean != null) {
            this.addRPageDAOToRDocument(bean);
        }
        return bean;
    }

    @Override
    public DocumentBean getByFileId(String id) throws UnknownHostException {
        return getCollection().findOne(eq("fileId", id)).as(DocumentBean.class);
    }

    /**
     * new ObjectId throws IllegalArgumentException for a malformed id; only connection errors are
     * wrapped.
     */
    @Override
    public DocumentBean getByIdWithoutRPages(String id) throws DaoDatabaseException {
        try {
            return getCollection().findOne(new ObjectId(id)).as(DocumentBean.class);
        } catch (UnknownHostException e) {
            throw new DaoDatabaseException(e);
        }
    }

    /**
     * Does nothing when the bean has no rdocument or the DAO was injected as null.
     */
    @Override
    public void addRPageDAOToRDocument(DocumentBean bean) {
        if (bean.getRdocument() != null && this.documentDetectionDao != null) {
            bean.getRdocument().setDocumentDetectionDao(this.documentDetectionDao);
        }
    }

    /**
     * Claims unlocked, unsaved WORKFLOW_DONE documents for reinterpretation in two passes: a find
     * collects matching ids, then one update locks them and moves them to REINTERPRETATION. The
     * returned ids are the ones found, given back only if the update changed at least one
     * document.
     */
    @Override
    public Iterable<String> getDocumentsToReinterpret(Iterable<Buyer> pBuyers, Iterable<ThirdPart> thirdParts, boolean reinterpretAllThirdParts, boolean reinterpretEmptyThirdPart, String pTypeID) throws UnknownHostException {

        BasicDBObject objectQuery = new BasicDBObject();
        BasicDBList orThirdPart = null;
        // Third-party filter: all third parties matches any document that has one, otherwise only
        // the listed ids; the empty flag adds documents without a third party as an alternative.
        // The empty flag alone, with no list and no all flag, adds no third-party filter.
        if ((thirdParts != null && thirdParts.iterator().hasNext()) || reinterpretAllThirdParts) {
            orThirdPart = new BasicDBList();
            if (reinterpretAllThirdParts) {
                orThirdPart.add(new BasicDBObject("thirdPart._id", new BasicDBObject("$exists", true)));
            } else {
                BasicDBList inThirdParts = new BasicDBList();
                thirdParts.forEach(thirdpart -> inThirdParts.add(new ObjectId(thirdpart.getId())));
                orThirdPart.add(new BasicDBObject("thirdPart._id", new BasicDBObject("$in", inThirdParts)));
            }
            if (reinterpretEmptyThirdPart) {
                orThirdPart.add(new BasicDBObject("thirdPart._id", new BasicDBObject("$exists", false)));
            }
        }


        // Base criteria present in every claim query.
        objectQuery.append("locked", false);
        objectQuery.append("state", DocumentState.WORKFLOW_DONE.name());
        objectQuery.append("saved", false);

        // A null buyer iterable means any buyer, while an empty one gives $in: [] and so matches
        // nothing.
        if (pBuyers != null) {
            BasicDBList inBuyer = new BasicDBList();
            pBuyers.forEach(buyer-> inBuyer.add(new ObjectId(buyer.getId())));
            objectQuery.append("buyer._id", new BasicDBObject("$in", inBuyer));
        }
        // "ALL", null or empty means any document type.
        if (pTypeID != null && !pTypeID.isEmpty() && !"ALL".equals(pTypeID)) {
            objectQuery.append("documentType", pTypeID);
        }
        if (orThirdPart != null) {
            objectQuery.append("$or", orThirdPart);
        }

        // The SYSTEM_CAPTURE_SERVER marker and the REINTERPRETATION state record the claim; both
        // unlock methods skip documents in that state, so these locks survive them.
        BasicDBObject objectSet = new BasicDBObject();
        objectSet.append("locked", true);
        objectSet.append("userEditingID", "SYSTEM_CAPTURE_SERVER");
        objectSet.append("state", DocumentState.REINTERPRETATION.name());

        BasicDBObject objectWith = new BasicDBObject("$set",objectSet);
        ArrayList<String> idList = new ArrayList<>();
        ArrayList<String> idToReturn = new ArrayList<>();
        // First pass: each found id is kept twice, as an $oid condition for the update and as
        // plain text for the result.
        getCollection().find(objectQuery.toJson()).map(o -> o.get("_id").toString()).forEach(o -> {
            idList.add("{ $oid: \"" + o + "\"}");
            idToReturn.add(o.toString());
        });
        // With no match the list is empty, $in: [] updates nothing and the method returns an empty
        // list.
        String toReinterpretQuery = "{ _id : { $in : [" + String.join(", ", idList) + "]}}";

        int nbUpdate = getCollection().update(toReinterpretQuery).multi().with(objectWith.toJson()).getN();
        logger.debug("updatedFields: "+nbUpdate );
        if (nbUpdate > 0) {
            return idToReturn;
        } else {
            return new ArrayList<>();
        }
    }


    @Override
    public Iterable<DocumentBean> getDocumentOnReinterpretation() throws UnknownHostException {
        return getCollection().find("{state : \"" + DocumentState.REINTERPRETATION.name() + "\" }").as(DocumentBean.class);
    }

    /**
     * Delegates unchanged to saveWithoutRpage.
     */
    @Override
    public void save(DocumentBean bean) throws DaoDatabaseException {
        saveWithoutRpage(bean);
    }

    /**
     * Jongo save writes the whole bean, so the templates of its third party and buyer are nulled
     * first to keep them out of the stored document, then put back so the caller's objects look
     * unchanged.
     */
    @Override
    public void saveWithoutRpage(DocumentBean bean) throws DaoDatabaseException {
        try {
            // templates are detached so they are not stored with the bean, then restored after saving
            List<DetailTemplate> buyerTemplates = null;
            List<TemplateAccountEntry> thirdPartTemplateAccountEntry = null;
            List<DetailTemplate> thirdPartTemplates = null;
            ThirdPart thirdPart = bean.getThirdPart();
            Buyer buyer = bean.getBuyer();
            if (thirdPart != null) {
                thirdPartTemplateAccountEntry = thirdPart.getTemplateAccountEntry();
                thirdPartTemplates = thirdPart.getDetailsTemplates();
                thirdPart.setDetailsTemplates(null);
                thirdPart.setTemplateAccountEntry(null);
            }
            if (buyer != null) {
                buyerTemplates = buyer.getDetailsTemplates();
                buyer.setDetailsTemplates(null);
            }

            getCollection().save(bean);
            // Only non-null values are restored; a field that was null before saving stays null.
            if (thirdPart != null && thirdPartTemplateAccountEntry != null) {
                thirdPart.setTemplateAccountEntry(thirdPartTemplateAccountEntry);
            }
            if (thirdPart != null && thirdPartTemplates != null) {
                thirdPart.setDetailsTemplates(thirdPartTemplates);
            }
            if (buyer != null && buyerTemplates != null) {
                buyer.setDetailsTemplates(buyerTemplates);
            }
        } catch (UnknownHostException e) {
            throw new DaoDatabaseException(e);
        }
    }

    /**
     * Deletes the bean's detections, then clears its id from other beans' duplicate lists, then
     * deletes the bean itself. A null id fails before anything is removed.
     */
    @Override
    public void remove(DocumentBean bean) throws DaoDatabaseException {

        if (bean.getId() == null) {
            throw new DaoDatabaseException("Can't suppr a null id");
        }
        try {
            this.documentDetectionDao.removeByBeanID(bean.getId());
            removeFromDuplicateId(bean.getId());
            getCollection().remove(new ObjectId(bean.getId()));
        } catch (UnknownHostException e) {
            throw new DaoDatabaseException(e);
        }
    }

    /**
     * Detaches a deleted bean from beans that listed it as a duplicate.
     */
    private void removeFromDuplicateId(String beanId){
        try {

            String updateQuery = eq("duplicatedId", beanId);
            // The $size: 1 pass must run before the $pull: it marks beans whose only duplicate was
            // this bean as no longer duplicated, which cannot be recognised once the list is
            // emptied. Example: ["x"] becomes duplicated false with an empty list, while ["x","y"]
            // keeps duplicated and becomes ["y"].
            String updateAndQuery = "{$and:[" + eq("duplicatedId", beanId) + ",{duplicatedId:{$size: 1}}]}";
            getCollection().update(updateAndQuery).multi().with("{$set:{duplicated: false }}");
            getCollection().update(updateQuery).multi().with(new BasicDBObject("$pull", new BasicDBObject("duplicatedId", String.valueOf(beanId))).toJson());
        } catch (UnknownHostException e) {
            throw new DaoDatabaseException(e);
        }
    }

    /**
     * Looked up by name on each call, which is where UnknownHostException originates.
     */
    private MongoCollection getCollection() throws UnknownHostException {
        return database.get(DOCUMENT_BEAN_NAME);
    }

    public AppMongoDatabase getDatabase() {
        return database;
    }

    /**
     * Finds possible duplicates of a document. Each duplicate-control flag set on the template
     * adds one equality condition, and when the value that flag needs is missing the method
     * returns an empty list instead of widening the search. No condition at all also gives an
     * empty list.
     */
    @Override
    public Iterable<DocumentBean> getSimilarDocument(Template template, FlatDocumentIndexes flatDocumentDetections, List<DocIndexExtractor> indexes, ThirdPart thirdPart, Buyer buyer) throws DaoDatabaseException {
        try {
            List<String> queries = new ArrayList<>();

            if (template == null) {
                return new ArrayList<>();
            }

            if (template.isControlDuplicateIndex("THIRDPART_INDEX")) {
                if (thirdPart == null || thirdPart.getId() == null) {
                    return new ArrayList<>();
                }
                // Matched on the corporate number, although the presence check is on the third
                // party's id.
                queries.add(eq("thirdPart.corporateNumber", thirdPart.getCorporateNumber()));
            }
            if (template.isControlDuplicateIndex("BUYER_INDEX")) {
                if (buyer == null || buyer.id == null) {
                    return new ArrayList<>();
                }
                queries.add(eqOid("buyer._id", buyer.id));
            }
            if (template.isControlDuplicateIndex("BEAN_DOCUMENTTYPE")) {
                if (template.getDocumentType() == null) {
                    return new ArrayList<>();
                }
                queries.add(eq("documentType", template.getDocumentType()));
            }
            if (template.isControlDuplicateIndex("BEAN_TEMPLATE_NAME")) {
                if (template.getParentID() == null) {
                    return new ArrayList<>();
                }
                queries.add(eq("templateID", template.getParentID()));
            }

            // For every extractor, each detected index info with the same id adds an $elemMatch
            // requiring an indexInfos entry with that id and that trimmed text. Example:
            // third-party and buyer flags plus one index detected twice give four ANDed
            // conditions.
            if (flatDocumentDetections != null) {
                for (DocIndexExtractor index : indexes) {
                    Iterator<DocumentIndexInfo> indexInfos = flatDocumentDetections.getIndexInfosFilter().stream().filter(i -> i.getId().equals(index.getId())).iterator();
                    while (indexInfos.hasNext()) {
                        DocumentIndexInfo indexInfo = indexInfos.next();
                        BasicDBObject elemMatch = new BasicDBObject("id", String.valueOf(index.getId()))
                                .append("value.text", indexInfo.getValue().getText().trim());
                        queries.add(new BasicDBObject("flatDocumentIndexes.indexInfos",
                                new BasicDBObject("$elemMatch", elemMatch)).toJson());
                    }
                }
            }

            if (!queries.isEmpty()) {
                String find = "{ $and: [" + String.join(",", queries) + "]}";
                return getCollection().find(find).as(DocumentBean.class);
            } else {
                return new ArrayList<>();
            }
        } catch (UnknownHostException e) {
            logger.error("Problem on looking for similar documents", e.getMessage());
            throw new DaoDatabaseException(e);
        }
    }

    /**
     * Releases the locks one editing session holds: locked documents whose userEditingID equals
     * the client id and userEditingName equals the login get all four lock fields cleared. Returns
     * the number updated, or 0 after logging a connection error.
     */
    @Override
    public int unlockDocumentsFromUserAndClientID(String login, String clientID) {
        try {
            // Documents in REINTERPRETATION are excluded so the system claim made by
            // getDocumentsToReinterpret is kept.
            BasicDBObject query = new BasicDBObject("state", new BasicDBObject("$ne", DocumentState.REINTERPRETATION.name()))
                    .append("locked", true)
                    .append("userEditingID", clientID.toString())
                    .append("userEditingName", String.valueOf(login));
            return getCollection().update(query.toJson()).multi()
                    .with("{ $set : {\"locked\" : false, \"userEditingID\" : \"\", \"userEditingName\" : \"\", \"userEditingIDUser\" : \"\"}}").getN();
        } catch (UnknownHostException e) {
            logger.error("Can not unlock documents", e);
            return 0;
        }
    }

    /**
     * Clears lock fields on every document that is locked or has any editing field non-empty,
     * except those in REINTERPRETATION; returns the count, or 0 on a connection error.
     */
    @Override
    public int unlockDocuments() {
        try {
            return getCollection().update("{ \"state\": { $ne: \"" + DocumentState.REINTERPRETATION.name() + "\" }, $or : [{" +
                    "\"locked\" : true}, {\"userEditingID\" : { $ne: \"\"}}, {\"userEditingName\" : { $ne: \"\"}}, {\"userEditingIDUser\" : { $ne: \"\"}}] }").multi()
                    .with("{ $set : {\"locked\" : false, \"userEditingID\" : \"\", \"userEditingName\" : \"\", \"userEditingIDUser\" : \"\"}}").getN();
        } catch (UnknownHostException e) {
            logger.error("Can not unlock documents", e);
            return 0;
        }
    }


    /**
     * Returns documents whose lastStageDone is at or before the given date plus one day,
     * optionally limited to one buyer.
     */
    @Override
    public Iterable<DocumentBean> getDocumentOlderThan(GregorianCalendar pDate, String buyerID) throws UnknownHostException {
        List<String> queries = new ArrayList<>();
        // add mutates the caller's calendar, so it is also one day later after the call. Example:
        // 10th at 00:00 sets the cutoff to the 11th at 00:00, including all of the 10th.
        pDate.add(Calendar.DATE, 1);
        if (buyerID != null && !buyerID.isEmpty()) {
            queries.add(eqOid("buyer._id", buyerID));
        }
        queries.add("{lastStageDone: { $lte :" + MongoConnectionFactory.formatDateToMongo(pDate) + "}}");

        String find = "{ $and: [" + String.join(",", queries) + "]}";
        return getCollection().find(find).as(DocumentBean.class);

    }

    /**
     * Only a non-empty buyer id runs a query; otherwise the result is empty.
     */
    @Override
    public Iterable<DocumentBean> getWaitingDocumentsByBuyer(String pBuyerID) {
        if (pBuyerID != null && !pBuyerID.isEmpty()) {
            return getWaitingDocuments(Collections.singletonList(eqOid("buyer._id", pBuyerID)));
        } else {
            return Collections.emptyList();
        }
    }

    @Override
    public Iterable<DocumentBean> getWaitingDocumentsByThirdPart(String pThirdPartID) {
        if (pThirdPartID != null && !pThirdPartID.isEmpty()) {
            return getWaitingDocuments(Collections.singletonList(eqOid("thirdPart._id", pThirdPartID)));
        } else {
            return Collections.emptyList();
        }
    }

    @Override
    public Iterable<DocumentBean> getWaitingDocumentsByDocumentType(String pDocumentType) {
        if (pDocumentType != null && !pDocumentType.isEmpty()) {
            return getWaitingDocuments(Collections.singletonList(eq("documentType", pDocumentType)));
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * All documents whose folder output is WAITING, with no other condition.
     */
    @Override
    public Iterable<DocumentBean> getWaitingDocuments() {
        return getWaitingDocuments(Collections.emptyList());
    }

    /**
     * Paged like getFiltredInvoices, using the waiting filter from getRequestWaitingDocs; a null
     * filter or a connection error gives an empty list.
     */
    @Override
    public Iterable<DocumentBean> getWaitingDocuments(OBUser user, int limit, int page, String buyer, String pDocumentType) {
        try {
            String findRequest = getRequestWaitingDocs(user, buyer, pDocumentType);

            if (findRequest == null) {
                return Collections.emptyList();
            }

            Find mc = getCollection().find(findRequest);
            if (limit != -1) {
                mc.skip(limit * page).limit(limit);
            }
            ArrayList<String> sortRequest = new ArrayList<>();
            sortRequest.add("documentNumber : 1");
            return mc.sort("{ " + String.join(",", sortRequest) + " }").as(DocumentBean.class);
        } catch (UnknownHostException e) {
            return Collections.emptyList();
        }
    }

    /**
     * Counts with the same filter as the paged waiting list; 0 on a null filter or a connection
     * error.
     */
    @Override
    public long countWaitingDocuments(OBUser user, String buyer, String pDocumentType) {
        try {
            String findRequest = getRequestWaitingDocs(user, buyer, pDocumentType);

            if (findRequest == null) {
                return 0;
            }

            return getCollection().count(findRequest);
        } catch (UnknownHostException e) {
            return 0;
        }
    }

    /**
     * Waiting here means a folder output in WAITING, FAILED or IN_PROGRESS; the user's buyer
     * restrictions and type filter are added by getFindRequest, with no state filter.
     */
    private String getRequestWaitingDocs(OBUser user, String buyer, String pDocumentType) {
        List<String> conditions = new ArrayList<>();
        conditions.add("{ $or : [" +
                "{documentOutputs.outputs.FOLDER.state : \"" + DocumentOutput.STATE.WAITING.name() + "\"}," +
                "{documentOutputs.outputs.FOLDER.state : \"" + DocumentOutput.STATE.FAILED.name() + "\"}," +
                "{documentOutputs.outputs.FOLDER.state : \"" + DocumentOutput.STATE.IN_PROGRESS.name() + "\"}" +
                "]}");
        return getFindRequest(user, buyer, pDocumentType, null, conditions);
    }

    /**
     * Unlike getRequestWaitingDocs this matches only folder outputs in WAITING, ANDed with the
     * given conditions.
     */
    private Iterable<DocumentBean> getWaitingDocuments(List<String> pCondition) {
        try {
            List<String> conditions = new ArrayList<>(pCondition);
            conditions.add("{documentOutputs.outputs.FOLDER.state : \"" + DocumentOutput.STATE.WAITING.name() + "\"}");
            return getCollection().find("{ $and : [" + String.join(", ", conditions) + "]}").as(DocumentBean.class);
        } catch (UnknownHostException e) {
            return Collections.emptyList();
        }

    }

    @Override
    public Iterable<DocumentBean> getById(String[] idBeansToExport) {
        return getById(Arrays.asList(idBeansToExport));
    }

    /**
     * ORs one _id condition per id; a null or empty list or a connection error gives an empty
     * result.
     */
    @Override
    public Iterable<DocumentBean> getById(List<String> idBeansToExport) {
        if (idBeansToExport != null && !idBeansToExport.isEmpty()) {
            List<String> request = idBeansToExport.stream().map(i -> eqOid("_id", i)).collect(Collectors.toList());
            try {
                return getCollection().find("{ $or : [" + String.join(", ", request) + "]}").as(DocumentBean.class);
            } catch (UnknownHostException e) {
                return Collections.emptyList();
            }
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Returns the given beans that still have a folder, DMS or script output in WAITING, FAILED or
     * IN_PROGRESS; both lists are ORed internally and ANDed together. An empty id array returns
     * nothing without querying.
     */
    @Override
    public Iterable<DocumentBean> getNotSentDocumentFromId(String[] idBeans) {
        List<String> request = new ArrayList<>();
        for (String idBean : idBeans) {
            request.add(eqOid("_id", idBean));
        }
        if (request.isEmpty()) {
            return Collections.emptyList();
        }
        List<String> requesOr = new ArrayList<>();
        requesOr.add("{documentOutputs.outputs.FOLDER.state : \"" + DocumentOutput.STATE.WAITING.name() + "\"}");
        requesOr.add("{documentOutputs.outputs.FOLDER.state : \"" + DocumentOutput.STATE.FAILED.name() + "\"}");
        requesOr.add("{documentOutputs.outputs.FOLDER.state : \"" + DocumentOutput.STATE.IN_PROGRESS.name() + "\"}");
        requesOr.add("{documentOutputs.outputs.DMS.state : \"" + DocumentOutput.STATE.WAITING.name() + "\"}");
        requesOr.add("{documentOutputs.outputs.DMS.state : \"" + DocumentOutput.STATE.FAILED.name() + "\"}");
        requesOr.add("{documentOutputs.outputs.DMS.state : \"" + DocumentOutput.STATE.IN_PROGRESS.name() + "\"}");
        requesOr.add("{documentOutputs.outputs.SCRIPT.state : \"" + DocumentOutput.STATE.WAITING.name() + "\"}");
        requesOr.add("{documentOutputs.outputs.SCRIPT.state : \"" + DocumentOutput.STATE.FAILED.name() + "\"}");
        requesOr.add("{documentOutputs.outputs.SCRIPT.state : \"" + DocumentOutput.STATE.IN_PROGRESS.name() + "\"}");
        try {
            return getCollection().find("{ $and:[{$or : [" + String.join(", ", request) + "]},{$or : [" + String.join(", ", requesOr) + "]}]}").as(DocumentBean.class);
        } catch (UnknownHostException e) {
            return Collections.emptyList();
        }
    }

    /**
     * Documents whose state is any of the states DocumentState.getAllErrors returns.
     */
    @Override
    public Iterable<DocumentBean> getDocumentInError() {
        List<String> requesOr = DocumentState.getAllErrors().stream().map(d -> "{state : \"" + d.name() + "\"}").collect(Collectors.toList());
        try {
            return getCollection().find("{$or : [" + String.join(", ", requesOr) + "]}").as(DocumentBean.class);
        } catch (UnknownHostException e) {
            return Collections.emptyList();
        }
    }

    @Override
    public int pushInvalidDocumentStateInError() {
        try {
                return getCollection().update("{ \"state\": { $in: [\"" + DocumentState.TODO.name() + "\",\""+ DocumentState.HOCR_DONE.name()+
                        "\",\""+ DocumentState.DOCUMENT_TYPE_DONE.name()+"\",\""+ DocumentState.CORP_DONE.name()+"\",\"" + DocumentState.WORKFLOW_PROCESS.name() + "\"] } }")
                        .multi().with("{$set : { state : \"" + DocumentState.PROCESS_ERROR.name() + "\" }}").getN();

        } catch (UnknownHostException e) {
            return 0;
        }
    }


}
