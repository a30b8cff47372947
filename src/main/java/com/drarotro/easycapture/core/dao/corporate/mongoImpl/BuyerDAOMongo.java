/*
 * Reads and writes Buyer documents. Listing queries keep only buyers that are active or have no
 * status, sorted by name. Removing a buyer is a soft delete to STANDBY, and removeInactive later
 * deletes those documents for good. Several updates run across all buyers at once, and the
 * template setters hit one buyer by ObjectId or every buyer when given the generic constant.
 */
package com.drarotro.easycapture.core.dao.corporate.mongoImpl;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.mongodb.BasicDBObject;
import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.easycapture.core.dao.bean.DaoDatabaseException;
import com.drarotro.easycapture.core.dao.corporate.BuyerDAO;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;
import com.drarotro.easycapture.core.model.bean.AdditionalInformation;
import com.drarotro.easycapture.core.model.part.Buyer;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.types.ObjectId;
import org.jongo.Update;

import play.libs.Json;

public class BuyerDAOMongo extends GenericMongoDAO<Buyer> implements BuyerDAO {
    @Inject
    public BuyerDAOMongo(@Named("mongo.db") AppMongoDatabase database) throws UnknownHostException {
        super(Buyer.class, database, "BUYERS_COLLECTION");
    }

    @Override
    public Iterable<Buyer> getAllBuyers(List<String> pForbiddenBuyers) throws DaoDatabaseException {
        List<String> andRequest = new ArrayList<>();
        // only the active buyers or the buyers without a status
        andRequest.add("{ $or:[ {status :\"" + Buyer.STATUS_CORPORATE.ACTIVE.name() + "\"},{status: {$exists: false}}]}");

        Object[] parameters = new Object[0];
        if (pForbiddenBuyers != null && !pForbiddenBuyers.isEmpty()) {
            // Each ID must be a valid ObjectId hex string, or the constructor throws.
            List<ObjectId> forbiddenBuyers = pForbiddenBuyers.stream().map(ObjectId::new).collect(Collectors.toList());
            andRequest.add("{\"_id\": { $nin: #}}");
            // This binds the single # in the $nin clause; with no forbidden IDs the array stays
            // empty and the query has no placeholder.
            parameters = new Object[]{forbiddenBuyers};
        }

        String query = "{$and:[" + String.join(",", andRequest) + "]}";

        // String.valueOf of the BasicDBObject yields its JSON text, so results sort by name in
        // ascending order.
        return getCollection().find(query, parameters).sort(String.valueOf(new BasicDBObject("name", 1))).as(Buyer.class);
    }

    @Override
    public Iterable<Buyer> getShareableBuyers() {
        // Uses the same status rule as getAllBuyers, further limited to buyers flagged
        // thirdPartSharable.
        return getCollection().find("{$and:[{thirdPartSharable: true},{ $or:[ {status :\"" + Buyer.STATUS_CORPORATE.ACTIVE.name() + "\"},{status: {$exists: false}}]}]}")
                .sort(String.valueOf(new BasicDBObject("name", 1))).as(Buyer.class);
    }

    @Override
    public void removeBuyer(Buyer bean) throws DaoDatabaseException {
        if (bean.getId() == null) {
            throw new DaoDatabaseException("Can't suppr a null id");
        }
        // Soft delete: the document stays, with status STANDBY, until removeInactive runs; the
        // update result is ignored.
        this.updateBuyerStatus(bean.id, Buyer.STATUS_CORPORATE.STANDBY);
    }

    private boolean updateBuyerStatus(String id, Buyer.STATUS_CORPORATE status_corporate) {
        return this.getCollection().update(new ObjectId(id)).with("{$set : {status: \"" + status_corporate.name() + "\"}}").getN() > 0;
    }

    @Override
    public void saveBuyer(Buyer pBuyer) throws DaoDatabaseException {
        // cleanInputWay changes the bean before the save, which inserts it or replaces the
        // document with the same id.
        pBuyer.cleanInputWay();

        this.getCollection().save(pBuyer);

    }


    @Override
    public Buyer getBuyerByName(String name) {
        // Unlike the listing queries, this does not find a buyer with no status; a null name is
        // sent as the string "null".
        return this.getCollection().findOne("{name: #, status: #}", String.valueOf(name), String.valueOf(Buyer.STATUS_CORPORATE.ACTIVE)).as(Buyer.class);
    }

    @Override
    public Buyer getOneBuyer() throws UnknownHostException {
        return getCollection().findOne().as(Buyer.class);
    }

    @Override
    public void updateAddditionalInfosFromValidationBean(Buyer buyer) {
        // Any one other buyer serves as the reference for the shared info list; it is read before
        // this method changes anything.
        Buyer otherBuyer = getCollection().findOne("{\"_id\": { $ne: # }}", new ObjectId(buyer.id)).as(Buyer.class);
        // add the information to the buyers that do not have it yet
        for (AdditionalInformation info : buyer.getAdditionalInformations()) {

            //remove value for not keeping value in case of template loading
            info.setValue("");
            JsonNode json = Json.toJson(info);
            // The values were cleared above, so every buyer lacking an info with this id gets a
            // blank copy, and the $ne filter prevents duplicate ids. For example, if the buyer has
            // A and B and the reference has A and C, B is added wherever it is missing and C is
            // pulled below.
            this.getCollection().update("{ \"additionalInformations.id\" : {$ne : #} }", String.valueOf(info.getId())).multi().with("{ $addToSet: {additionalInformations: #}}", json);
        }

        // supression on information based on other buyer
        if (otherBuyer != null && otherBuyer.getAdditionalInformations() != null) {
            for (AdditionalInformation infoOther : otherBuyer.getAdditionalInformations()) {
                if (buyer.getAdditionalInformations().stream().noneMatch(e -> e.getId().equals(infoOther.getId()))) {
                    // An info that the reference has and the given buyer lacks is pulled from
                    // every buyer.
                    this.getCollection().update("{}").multi().with("{ $pull: { \"additionalInformations\": { id: # }}} ", String.valueOf(infoOther.getId()));
                }
            }
        }
    }

    @Override
    public int deleteAssociatedTemplate(String buyerID, String associatedTemplateID) {
        if (buyerID == null) {
            return 0;
        }
        // Pulls detailsTemplates entries whose parentID matches, from one buyer or from all;
        // returns the number of modified documents.
        return this.getUpdateRequestFromBuyerID(buyerID).multi().with("{ $pull: { \"detailsTemplates\": { parentID: # }}} ", String.valueOf(associatedTemplateID)).getN();
    }


    @Override
    public int removeDocTypes(String idDocType) {
        // Pulls the id from the docTypes array of every buyer.
        return this.getCollection().update("{}").multi().with("{ $pull: { \"docTypes\": { $in: [ #] }}} ", String.valueOf(idDocType)).getN();
    }

    @Override
    public int removeLedgersFromType(String ledgerTypeID) {
        return this.getCollection().update("{}").multi().with("{ $pull: { \"ledgers\": { ledgerType: # }}}", String.valueOf(ledgerTypeID)).getN();
    }

    @Override
    public int removeInactive() {
        // Hard-deletes the buyers that removeBuyer set to STANDBY.
        return this.getCollection().remove("{\"status\": \"" + Buyer.STATUS_CORPORATE.STANDBY.name() + "\"}").getN();
    }

    @Override
    public int countSharedBuyerTemplate(String pTemplateId) {
        if (pTemplateId == null || pTemplateId.isEmpty()) {
            return 0;
        }
        // Only buyers whose status is exactly ACTIVE are counted, not those without a status; the
        // long count is cast to int.
        return (int) this.getCollection().count("{ \"status\": \"" + Buyer.STATUS_CORPORATE.ACTIVE.name() + "\", \"detailsTemplates.id\" : # }", pTemplateId);

    }

    @Override
    public Iterable<Buyer> getSharedBuyerTemplate(String pTemplateId) {
        // Unlike the count, there is no empty-ID guard here; a null ID is queried as the string
        // "null".
        return this.getCollection().find("{ \"status\": \"" + Buyer.STATUS_CORPORATE.ACTIVE.name() + "\", \"detailsTemplates.id\" : # }", String.valueOf(pTemplateId)).as(Buyer.class);

    }

    @Override
    public int updateAccountingImportTemplate(String templateImportID, String buyerID) {
        if (templateImportID == null || buyerID == null) {
            return 0;
        }
        // With the generic constant, multi sets the field on every buyer; otherwise it sets it on
        // the one matching id.
        return this.getUpdateRequestFromBuyerID(buyerID).multi().with("{$set: { \"accountingImportTemplate\": # }}", templateImportID).getN();
    }

    @Override
    public int updateAccountingExportTemplate(String templateExportID, String buyerID) {
        if (templateExportID == null || buyerID == null) {
            return 0;
        }
        return this.getUpdateRequestFromBuyerID(buyerID).multi().with("{$set: { \"accountingExportTemplate\": # }}", templateExportID).getN();
    }

    /**
     * The generic constant yields an empty filter that matches all buyers; any other value must be
     * a valid ObjectId hex string, or the constructor throws.
     */
    private Update getUpdateRequestFromBuyerID(String buyerID) {
        Update request = getCollection().update("{}");
        if (!buyerID.equals("CAPTURE_GENERIC_CONSTANT")) {
            request = getCollection().update(new ObjectId(buyerID));
        }
        return request;
    }


}
