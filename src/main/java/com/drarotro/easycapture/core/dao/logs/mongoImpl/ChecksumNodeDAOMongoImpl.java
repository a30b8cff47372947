/*
 * Stores checksum tree nodes in a MongoDB collection through the shared generic DAO, and treats
 * the node that has no parent field as the head of the tree.
 */
package com.drarotro.easycapture.core.dao.logs.mongoImpl;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.easycapture.core.dao.logs.ChecksumNodeDAO;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;
import com.drarotro.easycapture.core.model.logs.ChecksumNode;

import java.net.UnknownHostException;

public class ChecksumNodeDAOMongoImpl extends GenericMongoDAO<ChecksumNode> implements ChecksumNodeDAO {

    /**
     * The collection name passed to the base class decides where every inherited and local query
     * reads and writes.
     */
    @Inject
    public ChecksumNodeDAOMongoImpl(@Named("mongo.db") AppMongoDatabase database) throws UnknownHostException {
        super(ChecksumNode.class, database, "CHECKSUM_TREE_NODE_COLLECTION");
    }

    @Override
    public ChecksumNode getHeadNode() {
        // A node counts as the head only when its parent field is missing entirely; if several
        // nodes lack it, the first one the server returns is used.
        return getCollection().findOne("{parent : {$exists : false}}")
                .as(ChecksumNode.class);
    }

    @Override
    public int removeAll() {
        // Removes every node and returns the count the write result reports.
        return getCollection().remove().getN();
    }
}
