/*
 * Stores templates in a MongoDB collection and answers the lookups that tie them to third parts,
 * buyers, document types and parent ids. Id lists held as strings are converted to ObjectId before
 * querying, and several public lookups pass their work to getTemplatesByIdAndDocumentType or
 * getTemplatesFromIds. The write methods edit nested extractor arrays in place with $pull or $set
 * and return the write result's document count.
 */
package com.drarotro.easycapture.core.dao.template.mongoImpl;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;
import com.mongodb.client.model.DBCollectionUpdateOptions;
import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;
import com.drarotro.easycapture.core.dao.template.AssociatedTemplateDAO;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.template.Template;

import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.types.ObjectId;

public class AssociatedTemplateDAOMongoImpl extends GenericMongoDAO<Template> implements AssociatedTemplateDAO {

    @Inject
    public AssociatedTemplateDAOMongoImpl(@Named("mongo.db") AppMongoDatabase database) throws UnknownHostException {
        super(Template.class, database, "ASSOCIATED_TEMPLATE_COLLECTION");
        createIndex();
    }

    private void createIndex() {
        // Supports the parentID lookup, count and delete below.
        createCollectionIndex("parentID", 1, "OnlyParentID");
    }

    @Override
    public Template getThirdPartTemplate(List<String> thirdPartTemplates, String parentID) {
        // A null or empty id list gives null instead of querying.
        if(thirdPartTemplates == null || thirdPartTemplates.isEmpty())
            return null;

        // Each string must be a valid ObjectId hex string; otherwise the ObjectId constructor
        // throws and the call fails.
        List<ObjectId> ids = thirdPartTemplates.stream()
                .map(ObjectId::new)
                .collect(Collectors.toList());

        // Jongo binds each # in order, the id list to $in and parentID to the equality, so only a
        // template from the list under that parent matches; if several do, the first one returned
        // is used.
        return getCollection().findOne("{_id : { $in : #}, parentID : #}", ids, parentID).as(Template.class);
    }

    @Override
    public Iterable<Template> getThirdPartTemplatesByDocumentType(ThirdPart pThirdPart, String pDocumentType) {
        if(pThirdPart == null)
            return Collections.emptyList();

        // The single document type is wrapped in a list so this call can reuse the $in query of
        // getTemplatesByIdAndDocumentType.
        return getTemplatesByIdAndDocumentType(pThirdPart.getTemplatesID(), Arrays.asList(pDocumentType));
    }

    @Override
    public Iterable<Template> getBuyerTemplatesByDocumentType(Buyer buyer, List<String> documentType) {
        if(buyer == null)
            return Collections.emptyList();

        // Unlike the third part variant, the buyer form already accepts several document types.
        return getTemplatesByIdAndDocumentType(buyer.getTemplatesID(), documentType);
    }

    @Override
    public Iterable<Template> getTemplateByParentID(String parentID) {
        return getCollection().find("{parentID : #}", parentID)
                .as(Template.class);
    }

    @Override
    public long countTemplateByParentID(String parentID) {
        return getCollection().count("{parentID : #}", parentID);
    }

    @Override
    public int deleteFromParentID(String parentID) {
        // Removes all templates under the parent and returns the count the write result reports.
        return getCollection().remove("{parentID : #}", parentID)
                .getN();
    }

    @Override
    public Iterable<Template> getTemplatesByIdAndDocumentType(List<String> templates, List<String> documentType) {
        // No ids means no query and an empty result.
        if(templates == null || templates.isEmpty())
            return Collections.emptyList();

        List<ObjectId> ids = templates.stream()
                .map(ObjectId::new)
                .collect(Collectors.toList());

        // Both conditions must hold: the id is in the list and the documentType is one of the
        // given types.
        return getCollection().find("{_id : { $in : #}, documentType : { $in : #}}", ids, documentType).as(Template.class);
    }

    @Override
    public long countTemplatesByDocumentType(String pDocumentType) {
        return getCollection().count("{documentType : #}", pDocumentType);
    }

    @Override
    public Iterable<DBObject> countTemplatesByDocumentTypeAndParentIDDistinct(String pDocumentType) {
        // The $match stage keeps one document type, then $group yields one row per distinct
        // parentID, for example {_id: {parentID: "p1", documentType: "T"}, count: 3} when three
        // templates of type T share parent p1.
        return getCollection().aggregate("{$match : {documentType : #}}", pDocumentType).and("{\"$group\" " +
                ": {_id:{" +
                "            \"parentID\": \"$parentID\"," +
                "            \"documentType\": \"$documentType\"" +
                "        }, count:{$sum:1}}}").as(DBObject.class);
    }



    @Override
    public Iterable<Template> getAllTemplatesByDocumentType(String pDocumentType) {
        return getCollection().find("{documentType : #}", pDocumentType).as(Template.class);
    }

    @Override
    public int removeIndexByDocumentType(String pDocumentType, String pExtractorID) {
        // multi() applies the change to every template of the document type, and $pull removes
        // each entry in its extractors array whose id equals pExtractorID.
        return getCollection()
                .update("{documentType : #}", pDocumentType)
                .multi()
                .with("{ $pull: { extractors: { id: # } } }", pExtractorID)
                .getN();
    }

    @Override
    public int removeIndexByDocumentType(String pDocumentType, String pExtractorID, String pID) {
        // Matches templates whose extractors array holds an entry with id pID; the positional $
        // then points at the first such entry in each document, and $pull removes from its
        // docIndexExtractors every element whose id equals pExtractorID.
        return getCollection()
                .update("{documentType : #, \"extractors.id\" : # }", pDocumentType, pID)
                .multi()
                .with("{ $pull: { extractors.$.docIndexExtractors : { id: # }} }", pExtractorID)
                .getN();
    }

    @Override
    public Iterable<Template> getTemplatesFromBuyer(Buyer buyer) {
        if(buyer == null)
            return Collections.emptyList();

        return getTemplatesFromIds(buyer.getTemplatesID());
    }

    @Override
    public int updateValueTranscoderHashID(String pID, String idExtractor) {
        // A missing or invalid template id gives 0 without writing anything.
        Template template = getByID(pID);
        if(template == null)
            return 0;

        DBCollectionUpdateOptions updateOptions = new DBCollectionUpdateOptions();
        // This array filter is bound to $[ext] below and selects elements that have a
        // valueTranscoder and whose id equals idExtractor; the name ext must match the placeholder
        // in the update path.
        BasicDBObject optionDBUpdate = new BasicDBObject();
        optionDBUpdate.put("ext.valueTranscoder", new BasicDBObject("$exists", true));
        optionDBUpdate.put("ext.id", idExtractor);

        // The template's own lookup decides the path: with no parent extractor the target sits
        // directly in extractors, otherwise it sits inside the parent's docIndexExtractors.
        DocIndexExtractor parent = template.getParentExtractorByID(idExtractor);

        if(parent == null) {
            updateOptions.arrayFilters(Collections.singletonList(optionDBUpdate));
            // Each call writes a freshly generated ObjectId hex string, so the hash changes every
            // time even if nothing else did.
            return getCollection().getDBCollection()
                    .update(new BasicDBObject("_id", new ObjectId(pID)),
                            new BasicDBObject("$set", new BasicDBObject("extractors.$[ext].valueTranscoder.hashID", ObjectId.get().toString())),
                            updateOptions)
                    .getN();
        } else {
            // This filter is bound to $[parent] and selects the extractor with the parent's id
            // that has a docIndexExtractors array; both filters must be listed because the update
            // path uses both placeholders.
            BasicDBObject optionParentUpdate = new BasicDBObject();
            optionParentUpdate.put("parent.id", parent.getId());
            optionParentUpdate.put("parent.docIndexExtractors", new BasicDBObject("$exists", true));

            updateOptions.arrayFilters(Arrays.asList(optionParentUpdate, optionDBUpdate));
            return getCollection()
                    .getDBCollection()
                    .update(new BasicDBObject("_id", new ObjectId(pID)),
                            new BasicDBObject("$set", new BasicDBObject("extractors.$[parent].docIndexExtractors.$[ext].valueTranscoder.hashID", ObjectId.get().toString())),
                            updateOptions)
                    .getN();
        }
    }


    private Iterable<Template> getTemplatesFromIds(List<String> idTemplates) {
        // Used by getTemplatesFromBuyer; a null or empty id list returns an empty list, and
        // invalid hex strings throw from the ObjectId constructor.
        if(idTemplates == null || idTemplates.isEmpty())
            return Collections.emptyList();

        List<ObjectId> ids = idTemplates.stream()
                .map(ObjectId::new)
                .collect(Collectors.toList());

        return getCollection().find("{_id : { $in : #}}", ids).as(Template.class);
    }
}
