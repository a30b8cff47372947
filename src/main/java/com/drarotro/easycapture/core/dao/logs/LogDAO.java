/*
 * Declares queries on stored log entries: the newest log, filtered and paged log lists with a
 * matching count, and removal of all logs, on top of the generic save, fetch and delete
 * operations.
 */
package com.drarotro.easycapture.core.dao.logs;

import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;
import com.drarotro.easycapture.core.model.logs.Log;

public interface LogDAO extends IGenericMongoDAO<Log> {

    Log getLastLog();

    Iterable<Log> getLog(String pTargetID, String pTopic, String pAction, String pUser, String pStartDate, String pEndDate, int pLimit, int pPage);

    long getNbLog(String pTargetID, String pTopic, String pAction, String pUser, String pStartDate, String pEndDate);

    int removeLogs();

}
