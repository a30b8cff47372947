/*
 * Declares lookups for checksum tree nodes stored in MongoDB: fetching the root node and clearing
 * every node.
 */
package com.drarotro.easycapture.core.dao.logs;

import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;
import com.drarotro.easycapture.core.model.logs.ChecksumNode;

public interface ChecksumNodeDAO extends IGenericMongoDAO<ChecksumNode> {

    ChecksumNode getHeadNode();

    int removeAll();

}
