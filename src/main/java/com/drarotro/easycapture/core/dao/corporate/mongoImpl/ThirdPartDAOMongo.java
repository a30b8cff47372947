/*
 * Stores and queries third-party documents in a MongoDB collection through Jongo query strings
 * whose # placeholders are bound in argument order, filtering mostly by buyerID, partType and
 * status. The constructor creates the collection's indexes, including the text index that the
 * $text search in getAllSharableThirdPartsBySimilarName relies on. Single removals are soft: the
 * status is set to STANDBY, and removeInactive later deletes every STANDBY document. Many read
 * queries treat a document with no status field like an ACTIVE one. Account changes load the
 * matching documents, edit them in memory and save each one back.
 */
package com.drarotro.easycapture.core.dao.corporate.mongoImpl;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.mongodb.BasicDBObject;
import com.mongodb.client.model.DBCollectionUpdateOptions;
import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.accounts.personal.PersonalAccount;
import com.drarotro.easycapture.core.accounting.entries.TemplateAccountEntry;
import com.drarotro.easycapture.core.dao.bean.DaoDatabaseException;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAO;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;
import com.drarotro.easycapture.core.model.Autocomplete;
import com.drarotro.easycapture.core.model.part.AThirdPart;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.part.value.DetectedValueInfo;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.types.ObjectId;
import org.jongo.Aggregate;
import org.jongo.Find;
import org.jongo.Update;

public class ThirdPartDAOMongo extends GenericMongoDAO<ThirdPart> implements ThirdPartDAO {

    @Inject
    public ThirdPartDAOMongo( @Named("mongo.db") AppMongoDatabase pDatabase) throws UnknownHostException {
        super(ThirdPart.class, pDatabase, "THIRDPART_COLLECTION");
        // Runs on every construction; MongoDB's createIndex leaves an existing index with the same
        // keys and name unchanged.
        putIndexOnThirdPartCollection();
    }

    @Override
    public ThirdPart getThirdPartTemplateById(String pId) throws DaoDatabaseException {
        // Any exception, such as the one new ObjectId throws for a string that is not a valid id,
        // yields null, so callers cannot tell a malformed id from a missing document.
        try {
            if (pId == null || pId.isEmpty())
                return null;
            ObjectId _id = new ObjectId(pId);
            return getCollection().findOne(_id).as(ThirdPart.class);
        } catch (Exception pEx) {
            return null;
        }
    }

    @Override
    public Iterable<ThirdPart> getAllThirdPartsWithoutSort() {
        return getCollection().find().as(ThirdPart.class);
    }

    @Override
    public long countThirdPartsByBuyerIDAndType( String BuyerID, String thirdpartType) {
        return getCollection().count( "{buyerID : #, partType: #}", BuyerID, thirdpartType);
    }

    @Override
    public Iterable<ThirdPart> getAllThirdPartsByBuyerIDWithoutSort( String BuyerID) {
        return getCollection().find( "{buyerID : #}", BuyerID).as(ThirdPart.class);
    }

    @Override
    public long countThirdPartsByType( String idThirdPartType) {
        return getCollection().count( "{partType : #}", idThirdPartType);
    }

    @Override
    public long countThirdPartsByBuyerID( String buyerID) {
        return getCollection().count( "{buyerID : #}", buyerID);
    }

    @Override
    public Iterable<ThirdPart> getThirdPartsByType( String idThirdPartType) {
        return getCollection().find("{partType : #}", idThirdPartType).as(ThirdPart.class);
    }

    @Override
    public Iterable<ThirdPart> getThirdPartsByBuyerAndType( String buyerID, String idThirdPartType) {
        return getCollection().find("{buyerID : #, partType : #}", buyerID, idThirdPartType).as(ThirdPart.class);
    }

    @Override
    public Iterable<ThirdPart> getThirdPartsByBuyer( String buyerId, int limit, int page, String partType)
            throws DaoDatabaseException {
        // A document with no status field also counts as active; results are sorted by name
        // ascending.
        Find findQuery = getCollection().find("{buyerID : #, partType : #, " +
                "$or:[ {status :\"" + AThirdPart.STATUS_CORPORATE.ACTIVE.name() + "\"},{status: {$exists: false}}]}", buyerId, partType).sort("{name: 1}");
        // Paging applies only when both values are non-negative: limit 20 and page 2 skip 40 and
        // return items 41 to 60. A negative value returns everything, and MongoDB treats limit 0
        // as no limit.
        if(limit >= 0 && page >= 0){
            findQuery.limit(limit);
            findQuery.skip(page * limit);
        }
        return findQuery.as(ThirdPart.class);
    }

    @Override
    public Iterable<ThirdPart> getThirdPartsByBuyer( String buyerId)
            throws DaoDatabaseException {
        return getCollection().find("{buyerID : #}", buyerId).as(ThirdPart.class);
    }

    @Override
    public Iterable<ThirdPart> getThirdpartsFromAccount( String buyerID, Account account, boolean getOnlyActive) {
        // Each value added to params must follow the order of the # placeholders appended to find;
        // the status clause is a literal with no placeholder, so it does not shift that order.
        List<Object> params = new ArrayList<>();
        String find = "{\"buyerID\" : #";
        params.add(buyerID);
        // This clause requires status ACTIVE exactly; unlike other queries here, it does not match
        // documents that have no status field.
        if (getOnlyActive)
            find += ", \"status\" :\"" + AThirdPart.STATUS_CORPORATE.ACTIVE.name() + "\"";
        // A PersonalAccount is matched on personalAccountNumber, and any other account on
        // accountNumber, each at the nested path inside the template account entries.
        if (account instanceof PersonalAccount) {
            find += ",\"templateAccountEntry.templateAEParts.listAccountOrdered.account.personalAccountNumber\": #";
            params.add(((PersonalAccount) account).getPersonalAccountNumber());
        } else {
            find += ",\"templateAccountEntry.templateAEParts.listAccountOrdered.account.accountNumber\": #";
            params.add(account.getAccountNumber());
        }
        find+= "}";
        return getCollection().find(find, params.toArray()).as(ThirdPart.class);
    }

    /**
     * update all the template which have the pOldAccount
     */
    @Override
    public int updateAccountTemplate( Account pOldAccount, Account pNewAccount) {
        if (pOldAccount == null || pNewAccount == null)
            return 0;
        // Searches with the old account's own buyerID and includes inactive third parts; the
        // result is copied into a list so it can be edited, saved and counted. The returned count
        // is the number found and saved, not the number actually changed.
        List<ThirdPart> lThirdParts = Lists.newArrayList(getThirdpartsFromAccount(pOldAccount.getBuyerID(), pOldAccount, false));
        lThirdParts.forEach(tp -> {
            tp.updateTemplateAccountEntryAccount(pOldAccount, pNewAccount);
            save(tp);
        });
        return lThirdParts.size();
    }

    /**
     * update the sharable flag of all the third parts of the buyer
     */
    @Override
    public int updateThirdPartSharable( String buyerID, boolean isSharable) {
        // The boolean is written into the update text as true or false; the result is the count
        // the write result reports for the buyer's documents.
        return getCollection().update("{buyerID : #}", buyerID)
                .multi()
                .with("{$set : {sharable: " + isSharable + "}}")
                .getN();
    }


    /**
     * Remove Thirdparts in standby status
     */
    @Override
    public int removeInactive() {
        // Hard-deletes the documents that removeThirdPart marked STANDBY.
        return getCollection()
                .remove("{\"status\": \"" + AThirdPart.STATUS_CORPORATE.STANDBY.name() + "\"}")
                .getN();
    }

    /**
     * Remove orphan third parts
     */
    @Override
    public int removeOrphan( List<String> pBuyersID) {
        List<String> notInID = new ArrayList<>();
        // With a null or empty list, notInID stays empty, and $nin against an empty array matches
        // every document, so every third part is removed.
        if (pBuyersID != null && !pBuyersID.isEmpty())
            notInID = pBuyersID.stream().map(String::valueOf).collect(Collectors.toList());
        return getCollection()
                .remove("{buyerID: { $nin: #}}", notInID)
                .getN();
    }

    @Override
    public int deleteAssociatedTemplate( String buyerID, String associatedTemplateID) {
        if (buyerID == null)
            return 0;
        // The unfiltered update is the default; the buyer filter replaces it unless buyerID equals
        // the constant, in which case the pull runs across every buyer.
        Update update = getCollection().update("{}");
        if (!buyerID.equals("CAPTURE_GENERIC_CONSTANT"))
            update = getCollection().update("{buyerID : #}", buyerID);
        // The $pull removes every detailsTemplates entry whose parentID equals the given template
        // id, in all matched documents.
        return update.multi()
                .with("{ $pull: { \"detailsTemplates\": { parentID: # }}} ", associatedTemplateID)
                .getN();
    }

    @Override
    public Iterable<ThirdPart> getThirdPartAssociatedToTemplate( String templateID) {
        return getFindSharedThirdPart(templateID).as(ThirdPart.class);
    }

    /**
     * Matches active third parts that have a detailsTemplates entry with the given id; it backs
     * both the listing and the sharing check.
     */
    private Find getFindSharedThirdPart(String templateID) {
        return getCollection().find("{$and:[{\"detailsTemplates.id\" : # },{\"status\" : \"" + AThirdPart.STATUS_CORPORATE.ACTIVE.name() + "\"}]}", templateID);
    }

    @Override
    public boolean isSharedAssociatedTemplate( String idTemplate) {
        // Only whether the count goes above one matters: true means at least two active third
        // parts reference the template.
        long nbThirdParts = getFindSharedThirdPart(idTemplate).limit(2).as(ThirdPart.class).count();
        return nbThirdParts > 1;
    }

    @Override
    public Iterable<ThirdPart> getAllSharableThirdPartsBySimilarName( String thirdPartName,  String parentID,  String templateID,  String buyerID) {
        // A rate of 0 skips the score filter in the overload below.
        return getAllSharableThirdPartsBySimilarName(thirdPartName, parentID, templateID, buyerID, 0);
    }
    @Override
    public Iterable<ThirdPart> getAllSharableThirdPartsBySimilarName( String thirdPartName,  String parentID,  String templateID,  String buyerID, double minSimilarityRate) {
        // listAdd and params grow together so that each # placeholder in the joined $match meets
        // its value in the same position.
        List<String> listAdd = new ArrayList<>();
        List<Object> params = new ArrayList<>();
        // $text relies on the OnlyNameText text index created in putIndexOnThirdPartCollection,
        // and MongoDB requires it in the first $match stage, which is why it opens the pipeline.
        listAdd.add("{$text: {$search: #}}");
        params.add(thirdPartName);
        listAdd.add("{ sharable : true }");
        listAdd.add("{\"detailsTemplates.parentID\" : # }");
        params.add(parentID);
        listAdd.add("{\"status\" : \"" + AThirdPart.STATUS_CORPORATE.ACTIVE.name() + "\"}");
        // When a template id is given, third parts already linked to that template are excluded; a
        // buyer id narrows the search to that buyer.
        if (templateID != null && !templateID.isEmpty()) {
            listAdd.add("{\"detailsTemplates.id\" : {$ne : # }}");
            params.add(templateID);
        }
        if (buyerID != null && !buyerID.isEmpty()) {
            listAdd.add("{\"buyerID\" : # }");
            params.add(buyerID);
        }


        // The $project keeps only the text score, name, detailsTemplates, values, buyerID and _id,
        // so the returned ThirdPart objects have their other fields unset.
        Aggregate aggregation =  getCollection().aggregate("{$match:{$and : [" + String.join(",", listAdd) + "]}}", params.toArray())
                .and("{$project:{ score: { $meta: \"textScore\" }, name: 1, detailsTemplates: 1, values:1, buyerID: 1 }}");
        // The threshold is written into the stage as decimal text, for example 0.75 becomes score
        // $gt: 0.75, and only scores strictly above it are kept.
        if(minSimilarityRate > 0 )
            aggregation = aggregation.and("{$match:{\"score\" : { $gt: " + minSimilarityRate + " } }}");
        aggregation = aggregation.and("{ $sort : { score : -1} }");
        return aggregation.as(ThirdPart.class);
    }

    @Override
    public void deleteAccountFromTemplate( String buyerID, String idAccount) {
        // Covers all of the buyer's third parts regardless of status.
        Iterable<ThirdPart> thirdParts = getAllThirdPartsByBuyerIDWithoutSort( buyerID);
        thirdParts.forEach(t -> deleteAccountFromThirdPart(idAccount, t));
    }

    private void deleteAccountFromThirdPart( String idAccount, ThirdPart thirdPart) {
        // Third parts without template account entries are skipped; a document is saved only when
        // at least one entry reports that it removed the account.
        if (thirdPart.getTemplateAccountEntry() == null)
            return;
        boolean saveT = false;
        for (TemplateAccountEntry templateAE : thirdPart.getTemplateAccountEntry()) {
            if (templateAE.removeAccount(idAccount))
                saveT = true;
        }
        if (saveT)
            save(thirdPart);
    }

    @Override
    public void updateDiscountRateGeneration( List<String> pBuyerID, boolean pValue) {
        DBCollectionUpdateOptions updateOptions = new DBCollectionUpdateOptions();
        updateOptions.multi(true);
        // The identifiers tAE and tAEP bind the filtered positional operators $[tAE] and $[tAEP]
        // used in the $set below. Only entries that have templateAEParts, and only parts that
        // already have an applyDiscountRate field, are updated.
        updateOptions.arrayFilters(Arrays.asList(
                new BasicDBObject("tAE.templateAEParts", new BasicDBObject("$exists", true)),
                new BasicDBObject("tAEP.applyDiscountRate", new BasicDBObject("$exists", true))));

        // With multi set, every document whose buyerID is in the list and which has
        // templateAccountEntry is updated.
        getCollection().getDBCollection().update(new BasicDBObject("$and", Arrays.asList(
                new BasicDBObject("buyerID", new BasicDBObject("$in", pBuyerID)),
                new BasicDBObject("templateAccountEntry", new BasicDBObject("$exists", true)))),
                new BasicDBObject("$set", new BasicDBObject("templateAccountEntry.$[tAE].templateAEParts.$[tAEP].applyDiscountRate", pValue)), updateOptions);
    }

    /**
     * Search in name and personalAccountNumber
     */
    @Override
    public Iterable<ThirdPart> getThirdPartsByAutocomplete( String buyerId,  String pTextToSearch, int nbMax,
                                                            Autocomplete.SearchMode searchMode,  String pThirdPartType) {

        String textToSearch = pTextToSearch;
        // A null mode is rejected before any query is built.
        if (searchMode == null)
            throw new DaoDatabaseException("SearchMode parameter is null");

        if (textToSearch != null && !textToSearch.isEmpty()) {
            // The text goes straight into the regex literal rather than through a # placeholder,
            // which is why it is escaped first.
            textToSearch = DataUtil.escapeForQuery(textToSearch);
        }
        // CONTAIN matches the name anywhere, and any other mode only at its start. For example,
        // abc gives ((?i).*abc.*) for CONTAIN and ((?i)^abc.*) otherwise.
        String operatorSearch = searchMode == Autocomplete.SearchMode.CONTAIN ? ".*" : "^";
        // The personal account number is always matched as a case-insensitive prefix, whatever the
        // search mode.
        String regexQuery = "$or:[ { name:{ $regex: \"((?i)" + operatorSearch + textToSearch + ".*)\", $options: \"i\" }},{   $and:[" +
                "       { templateAccountEntry: {$exists: true}}," +
                "       {" +
                "           templateAccountEntry.templateAEParts.listAccountOrdered: {" +
                "               $elemMatch:{" +
                "                   account.personalAccountNumber: {" +
                "                       $regex: \"((?i)^" + textToSearch + ".*)\"," +
                "                       $options: \"i\"" +
                "                    }" +
                "               }" +
                "           }" +
                "       }" +
                "   ]}]";
        String query = "{$and:[{buyerID : #},{partType : #},{$or:[{status :\"" + AThirdPart.STATUS_CORPORATE.ACTIVE.name() + "\"}," +
                "{status: {$exists: false}}]},{" + regexQuery + "}]}";
        // Only the first nbMax third parts in name order are returned.
        return getCollection().find(query, buyerId, pThirdPartType).sort("{name: 1}").limit(nbMax).as(ThirdPart.class);
    }

    /**
     * Get third part by buyer and different value
     */
    @Override
    public Iterable<ThirdPart> getThirdPartsByBuyerAndDifferentValue( String buyerId, List<DetectedValueInfo> pValues, String parType)
            throws DaoDatabaseException {
        // The buyer condition and buyerId are passed as the optional clause and its parameter.
        List<String> facultativeInfos = Collections.singletonList("{buyerID : #}");
        return getThirdPartByValues(pValues, parType, facultativeInfos, buyerId);

    }
    private Iterable<ThirdPart> getThirdPartByValues(List<DetectedValueInfo> pValues, String parType,List<String> facultativeInfos) throws DaoDatabaseException {
        return getThirdPartByValues(pValues, parType, facultativeInfos, new Object[0]);
    }

    private Iterable<ThirdPart> getThirdPartByValues(List<DetectedValueInfo> pValues, String parType, List<String> facultativeInfos,
                                                     Object... facultativeParams) throws DaoDatabaseException {
        // Returns an empty list without querying when pValues is null, or when no entry has a
        // non-null id and value.
        List<String> queryOr = new ArrayList<>();
        List<String> valueConds = new ArrayList<>();
        List<Object> valueIds = new ArrayList<>();
        if (pValues == null) {
            return new ArrayList<>();
        }

        pValues.forEach(value -> {
            if (value != null && value.getId() != null && value.getValue() != null) {
                // The text built here, with the id inlined, only detects duplicate id and value
                // pairs; the query itself binds the id through a placeholder.
                String valueCond = "{ values: { $elemMatch: { id: \"" + value.getId() + "\", value: \"" + DataUtil.formatJsonValue(value.getValue()) + "\" } } }";

                if (valueConds.contains(valueCond)) return;

                valueConds.add(valueCond);
                queryOr.add("{ values: { $elemMatch: { id: #, value: \"" + DataUtil.formatJsonValue(value.getValue()) + "\" } } }");
                valueIds.add(String.valueOf(value.getId()));
            }
        });

        // Skipping the query here also avoids sending MongoDB an $or with an empty array.
        if (queryOr.isEmpty())
            return new ArrayList<>();

        List<String> queryAnd = new ArrayList<>();

        List<Object> params = new ArrayList<>();
        // Parameters run as partType, then the value ids in the order of queryOr, then the
        // optional parameters, which is the order of the # placeholders in the joined text.
        queryAnd.add("{partType: #}");
        params.add(parType);
        queryAnd.add("{$or:[{ status :\"" + AThirdPart.STATUS_CORPORATE.ACTIVE.name() + "\"},{ status: { $exists: false }}]}");
        queryAnd.add("{$or:[" + String.join(",", queryOr) + "]}");
        params.addAll(valueIds);

        // Optional parameters are added only along with their clauses, so an empty list of clauses
        // drops them as well.
        if (facultativeInfos != null && !facultativeInfos.isEmpty()) {
            queryAnd.addAll(facultativeInfos);
            if (facultativeParams != null)
                params.addAll(Arrays.asList(facultativeParams));
        }
        return getCollection()
                .find("{ $and:[" + String.join(",", queryAnd) + "]}", params.toArray())
                .as(ThirdPart.class);
    }


    @Override
    public Iterable<ThirdPart> getSharableThirdPartsByBuyerAndDifferentValue( List<DetectedValueInfo> pValues, String parType)
            throws DaoDatabaseException {
        // This clause has no placeholder, so no parameters are passed.
        List<String> facultativeInfos = Collections.singletonList("{sharable : true}");
        return getThirdPartByValues(pValues, parType, facultativeInfos);

    }

    @Override
    public void putIndexOnThirdPartCollection() throws DaoDatabaseException {

        BasicDBObject keyIndex = new BasicDBObject("buyerID", 1);
        keyIndex.append("corporateNumber", 1);
        BasicDBObject optionIndex = new BasicDBObject("name", "BuyerIDCorporateName");

        BasicDBObject keyIndexName = new BasicDBObject("name", 1);
        BasicDBObject optionIndexName = new BasicDBObject("name", "OnlyName");

        BasicDBObject keyIndexNameText = new BasicDBObject("name", "text");
        BasicDBObject optionIndexNameText = new BasicDBObject("name", "OnlyNameText");

        BasicDBObject keyIndexStatus = new BasicDBObject("status", 1);
        BasicDBObject optionIndexStatus = new BasicDBObject("name", "OnlyStatus");


        BasicDBObject keyIndexDetailsTemplate = new BasicDBObject("detailsTemplates.id", 1);
        BasicDBObject optionIndexDetailsTemplate = new BasicDBObject("name", "DetailsTemplates");

        // The compound index covers the fields that the value-based queries filter on.
        BasicDBObject keyIndexSharedSearch = new BasicDBObject("partType", 1);
        keyIndexSharedSearch.append("status", 1);
        keyIndexSharedSearch.append("values.id", 1);
        keyIndexSharedSearch.append("values.value", 1);
        keyIndexSharedSearch.append("sharable", 1);
        BasicDBObject optionIndexSharedSearch = new BasicDBObject("name", "SharedSearch_2");

        getCollection().getDBCollection().createIndex(keyIndex, optionIndex);
        getCollection().getDBCollection().createIndex(keyIndexName, optionIndexName);
        getCollection().getDBCollection().createIndex(keyIndexNameText, optionIndexNameText);
        getCollection().getDBCollection().createIndex(keyIndexStatus, optionIndexStatus);
        getCollection().getDBCollection().createIndex(keyIndexDetailsTemplate, optionIndexDetailsTemplate);
        getCollection().getDBCollection().createIndex(keyIndexSharedSearch, optionIndexSharedSearch);
        // Removes the older SharedSearch index; any exception, such as the one raised when that
        // index is absent, is ignored so that construction continues.
        try {
            //DELETE Old INDEX
            getCollection().getDBCollection().dropIndex("SharedSearch");
        } catch (Exception pE) {
        }

    }

    /**
     * Get active third part by ID
     */
    @Override
    public ThirdPart getThirdPartByID( String pThirdPartID) {
        // Returns null for a null or empty id. A non-empty id that is not a valid ObjectId throws
        // here, unlike getThirdPartTemplateById, and only documents that are active or have no
        // status are returned.
        if (pThirdPartID == null || pThirdPartID.isEmpty())
            return null;

        return getCollection().findOne("{_id: #, $or : [ {status: \"" + AThirdPart.STATUS_CORPORATE.ACTIVE + "\"}, {status: {$exists: false}}]}", new ObjectId(pThirdPartID)).as(ThirdPart.class);
    }

    @Override
    public ThirdPart getThirdPartByNumber( String corporateNumber,  String buyerID) {
        // Returns the first match if several documents share the number for the buyer.
        return getCollection().findOne("{corporateNumber: #, " +
                "buyerID: #}", corporateNumber, buyerID).as(ThirdPart.class);
    }

    /**
     * get third parts by personal account number
     */
    @Override
    public Iterable<ThirdPart> getThirdPartsByPersonalAccountNumber( String personalAccountNumber,  String buyerID) {
        // The account number is bound as a # parameter, so it is matched exactly; the two
        // parameters follow the order buyerID, then account number.
        String regexQuery = "   {$and:[" +
                "       { buyerID: #}," +
                "       { templateAccountEntry: {$exists: true}}," +
                "       {" +
                "           templateAccountEntry.templateAEParts.listAccountOrdered: {" +
                "               $elemMatch:{" +
                "                   account.personalAccountNumber: #" +
                "               }" +
                "           }" +
                "       }" +
                "   ]}";
        return getCollection().find(regexQuery, buyerID, personalAccountNumber).as(ThirdPart.class);
    }

    @Override
    public boolean removeThirdPart( String pThirdPartID) {
        // A soft removal: the document stays in place with status STANDBY until removeInactive
        // runs.
        return updateThirdPartStatus(pThirdPartID, AThirdPart.STATUS_CORPORATE.STANDBY);
    }

    private boolean updateThirdPartStatus(String id, AThirdPart.STATUS_CORPORATE status_corporate) {
        // Updates the single document with that ObjectId and returns true when the write result
        // reports at least one updated document.
        return getCollection().update(new ObjectId(id))
                .with("{$set : {status: \"" + status_corporate.name() + "\"}}")
                .getN() > 0;
    }

    @Override
    public int updateThirdPartStatusByBuyer( String buyerID, AThirdPart.STATUS_CORPORATE status_corporate) {
        // Applies to every document of the buyer, whatever its current status.
        return getCollection().update("{\"buyerID\": #}", buyerID)
                .multi()
                .with("{$set : {status: \"" + status_corporate.name() + "\"}}")
                .getN();
    }

    @Override
    public void saveThirdPart( ThirdPart pThirdPart)
            throws DaoDatabaseException {
        // Template ids are created before the save so that they are stored with the document; save
        // inserts or replaces the document by its _id.
        pThirdPart.createTemplateIDIfNecessary();
        getCollection().save(pThirdPart);
    }


}
