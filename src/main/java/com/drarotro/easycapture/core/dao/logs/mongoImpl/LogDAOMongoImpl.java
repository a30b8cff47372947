/*
 * Reads and writes log entries in a MongoDB collection, turning optional text filters into one
 * JSON query string. getLog and getNbLog both build their filter with getFindRequest, so a listed
 * page and its total count use the same criteria. Lists are ordered by the identifier field
 * descending, and getLastLog uses the same order to find the newest entry.
 */
package com.drarotro.easycapture.core.dao.logs.mongoImpl;

import com.google.common.base.Joiner;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.easycapture.core.dao.logs.LogDAO;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;
import com.drarotro.easycapture.core.model.logs.Log;

import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.jongo.Find;
import org.jongo.MongoCursor;

public class LogDAOMongoImpl extends GenericMongoDAO<Log> implements LogDAO {

    @Inject
    public LogDAOMongoImpl(@Named("mongo.db") AppMongoDatabase database) throws UnknownHostException {
        super(Log.class, database, "LOGS_COLLECTION");
        // Runs during construction so the identifier index, which the descending sorts use, exists
        // before any query.
        createIndex();
    }

    private void createIndex() {
        // This is an ascending single-field index on identifier; MongoDB can walk it backwards for
        // the identifier: -1 sorts.
        createCollectionIndex("identifier", 1, "OnlyIdentifier");
    }

    @Override
    public Log getLastLog() {
        MongoCursor<Log> mongoCursor = getCollection()
                .find()
                .sort("{identifier: -1}")
                .limit(1)
                .as(Log.class);

        // An empty collection yields no document, so callers must handle null.
        if(mongoCursor.hasNext())
            return mongoCursor.next();

        return null;
    }

    @Override
    public Iterable<Log> getLog(String pTargetID, String pTopic, String pAction, String pUser, String pStartDate, String pEndDate, int pLimit, int pPage) {
        String findRequest = getFindRequest(pTargetID, pTopic, pAction, pUser, pStartDate, pEndDate);

        Find request = getCollection().find(findRequest);
        // Pages are zero-based: with pLimit 20 and pPage 2, the first 40 matches are skipped and
        // entries 41 to 60 come back; page 0 skips nothing.
        if(pLimit > 0 && pPage > 0)
            request = request.skip(pLimit * pPage);

        // A limit of zero or less returns every match and ignores the page number.
        if(pLimit > 0)
            request = request.limit(pLimit);

        // MongoDB applies the sort before skip and limit, whatever the order of these calls, so
        // pages follow identifier descending.
        return request.sort("{ identifier : -1 }")
                .as(Log.class);
    }

    @Override
    public long getNbLog(String pTargetID, String pTopic, String pAction, String pUser, String pStartDate, String pEndDate) {
        String findRequest = getFindRequest(pTargetID, pTopic, pAction, pUser, pStartDate, pEndDate);
        // Counts with the same filter as getLog but ignores paging, which gives the total needed
        // for page calculations.
        return getCollection().count(findRequest);
    }

    // Builds the query from the filters; a null, empty or "_" value means no filter on that field.
    private String getFindRequest(String pTargetID, String pTopic, String pAction, String pUser, String pStartDate, String pEndDate) {
        // Each active filter becomes its own clause, and the clauses are joined with $and at the
        // end.
        List<String> requests = new LinkedList<>();
        if(pTargetID != null && !pTargetID.isEmpty() && !pTargetID.equals(GenericMongoDAO.DEFAULT_PARAMETER))
            requests.add("{\"targetID\" :  \"" + escape(pTargetID) + "\"}");
        if(pTopic != null && !pTopic.isEmpty() && !pTopic.equals(GenericMongoDAO.DEFAULT_PARAMETER))
            requests.add("{\"topic\" :  \"" + escape(pTopic) + "\"}");
        if(pAction != null && !pAction.isEmpty() && !pAction.equals(GenericMongoDAO.DEFAULT_PARAMETER))
            requests.add("{\"action\" :  \"" + escape(pAction) + "\"}");
        if(pUser != null && !pUser.isEmpty() && !pUser.equals(GenericMongoDAO.DEFAULT_PARAMETER))
            requests.add("{\"user\" :  \"" + escape(pUser) + "\"}");

        // Dates arrive as day-month-year and are rewritten as year-month-day to build ISO
        // timestamps; non-lenient parsing rejects impossible days such as the 31st of February
        // instead of rolling them over.
        SimpleDateFormat toFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        toFormat.setLenient(false);

        SimpleDateFormat fromFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        fromFormat.setLenient(false);

        if(pStartDate != null && !pStartDate.isEmpty() && !pStartDate.equals(GenericMongoDAO.DEFAULT_PARAMETER)) {
            try {
                // A start date that does not parse adds no clause, so the query then has no lower
                // bound.
                Date startDateDate = fromFormat.parse(pStartDate);
                // The lower bound is midnight UTC of the given day, inclusive.
                requests.add("{\"date\" : { $gte : {$date : \"" + toFormat.format(startDateDate) + "T00:00:00.000Z\"}}}");
            } catch (Exception e) {

            }
        }

        if(pEndDate != null && !pEndDate.isEmpty() && !pEndDate.equals(GenericMongoDAO.DEFAULT_PARAMETER)) {
            try {
                Date endDateDate = fromFormat.parse(pEndDate);
                // The upper bound is 23:59:00 UTC of the given day, inclusive; as with the start
                // date, a value that does not parse adds no clause.
                requests.add("{\"date\" : { $lte : {$date : \"" + toFormat.format(endDateDate) + "T23:59:00.000Z\"}}}");
            } catch (Exception e) {

            }
        }

        // With no active filter, the query is the empty document and matches every log; with topic
        // scan and user _, the result is {$and : [{"topic" :  "scan"}]}.
        String findRequest = "{}";
        if(!requests.isEmpty()) {
            findRequest = "{$and : [" + Joiner.on(",").join(requests) + "]}";
        }

        return findRequest;
    }

    // Escapes a value so it stays inside its quoted string in the query.
    private static String escape(String value) {
        // Backslashes are doubled before quotes are escaped, so the backslash added before each
        // quote is not doubled again; a"b becomes a\"b.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    @Override
    public int removeLogs() {
        // Deletes every log entry and returns the count the write result reports.
        return getCollection().remove().getN();
    }
}
