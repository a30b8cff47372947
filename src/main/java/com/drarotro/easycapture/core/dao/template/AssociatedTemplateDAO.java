/*
 * Declares the queries on stored templates: lookups by template id lists taken from third parts
 * and buyers, by document type and by parent id, counts per document type and parent, and bulk
 * edits that remove extractors or refresh a value transcoder hash.
 */
package com.drarotro.easycapture.core.dao.template;

import com.mongodb.DBObject;
import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.template.Template;

import java.util.List;

public interface AssociatedTemplateDAO extends IGenericMongoDAO<Template> {

    Template getThirdPartTemplate(List<String> thirdPartTemplates, String pParentID);

    Iterable<Template> getThirdPartTemplatesByDocumentType(ThirdPart pThirdPart, String pDocumentType);

    Iterable<Template> getTemplatesByIdAndDocumentType(List<String> templates, List<String> documentType);

    long countTemplatesByDocumentType(String pDocumentType);

    Iterable<DBObject> countTemplatesByDocumentTypeAndParentIDDistinct(String pDocumentType);

    Iterable<Template> getAllTemplatesByDocumentType(String pDocumentType);

    /**
     * The two-argument form removes an extractor from every template of a document type; the
     * three-argument form removes a nested entry inside one extractor.
     */
    int removeIndexByDocumentType(String pDocumentType, String pExtractorID);

    int removeIndexByDocumentType(String pDocumentType, String pExtractorID, String pID);

    Iterable<Template> getTemplatesFromBuyer(Buyer buyer);

    Iterable<Template> getBuyerTemplatesByDocumentType(Buyer buyer, List<String> documentType);

    Iterable<Template> getTemplateByParentID(String pParentID);

    long countTemplateByParentID(String pParentID);

    int deleteFromParentID(String pParentID);

    int updateValueTranscoderHashID(String templateID, String ID);
}
