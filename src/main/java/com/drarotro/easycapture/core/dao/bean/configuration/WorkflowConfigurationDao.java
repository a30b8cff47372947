/*
 * Mongo-backed store for workflow configurations, using Jongo to map documents to
 * WorkflowConfiguration. It fetches the collection from the injected database on every call.
 * Connection failures become DaoDatabaseException, except in getAll, which logs them and returns
 * null. Every successful save notifies shared observers with BUYER_ADDED. Update is a delete
 * followed by an add, so updates also send that event.
 */
package com.drarotro.easycapture.core.dao.bean.configuration;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.drarotro.common.SharedVariables;
import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.easycapture.core.configuration.WorkflowConfiguration;
import com.drarotro.easycapture.core.dao.bean.Dao;
import com.drarotro.easycapture.core.dao.bean.DaoDatabaseException;

import java.net.UnknownHostException;

import org.bson.types.ObjectId;
import org.jongo.MongoCollection;

import play.Logger;

public class WorkflowConfigurationDao implements Dao<WorkflowConfiguration> {

    /**
     * Name of the Mongo collection that holds these records.
     */
    public static final String WORKFLOW_CONFIGURATION_BEAN_NAME = "WorkflowConfig";
    private final AppMongoDatabase database;

    /**
     * Guice supplies the database bound under the name mongo.db.
     */
    @Inject
    public WorkflowConfigurationDao(@Named("mongo.db") AppMongoDatabase database) {
        this.database = database;
    }

    private MongoCollection getCollection() throws UnknownHostException {
        return database.get(WORKFLOW_CONFIGURATION_BEAN_NAME);
    }

    @Override
    public Iterable<WorkflowConfiguration> getAll() {
        // Returns null instead of throwing when the host cannot be resolved, so callers must cope
        // with a null result.
        try {
            return this.getCollection()
                    .find()
                    .as(WorkflowConfiguration.class);
        } catch (UnknownHostException e) {
            Logger.error("Unable to get all workflow config", e);
            return null;
        }
    }

    public WorkflowConfiguration getByPath(String path) {
        // The path is passed through DataUtil.cleanPath before matching, so stored paths only
        // match if they are in that same cleaned form. Only one document comes back even when
        // several share the path.
        try {
            return this.getCollection()
                    .findOne("{path: #}", DataUtil.cleanPath(path))
                    .as(WorkflowConfiguration.class);
        } catch (UnknownHostException e) {
            throw new DaoDatabaseException(e);
        }
    }

    @Override
    public WorkflowConfiguration getById(String id) {
        // new ObjectId throws IllegalArgumentException when the string is not a valid ObjectId hex
        // string.
        try {
            return this.getCollection()
                    .findOne(new ObjectId(id))
                    .as(WorkflowConfiguration.class);
        } catch (UnknownHostException e) {
            throw new DaoDatabaseException(e);
        }
    }

    public WorkflowConfiguration getByBuyerId(String buyerId) {
        // Exact match on the stored buyer field; only one document is returned even if several
        // share that buyer.
        try {
            return this.getCollection()
                    .findOne("{buyer: #}", buyerId)
                    .as(WorkflowConfiguration.class);
        } catch (UnknownHostException e) {
            throw new DaoDatabaseException(e);
        }
    }


    @Override
    public void add(WorkflowConfiguration corp) {
        try {
            // Jongo's save inserts when the id is null and otherwise replaces the document with
            // that _id. The notification is only sent after save returns.
            this.getCollection()
                    .save(corp);
            SharedVariables sh = SharedVariables.getInstance();
            sh.notifyObserversByUs("BUYER_ADDED");
        } catch (UnknownHostException e) {
            throw new DaoDatabaseException(e);
        }
    }

    @Override
    public void update(WorkflowConfiguration corp) {
        delete(corp);
        add(corp);
    }

    @Override
    public void delete(WorkflowConfiguration corp) {
        try {
            // Looks the record up first, so deleting an id that is not stored does nothing.
            WorkflowConfiguration toRemove = this.getById(corp.getId());
            if (toRemove != null) {
                this.getCollection()
                        .remove(new ObjectId(corp.getId()));
            }
        } catch (UnknownHostException e) {
            throw new DaoDatabaseException(e);
        }
    }

}
