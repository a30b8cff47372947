/*
 * Mongo-mapped record linking a folder path to a template and a buyer. The type is written into an
 * "@class" property so subclasses read back as their own type. Reading the buyer loads every
 * stored configuration through the buyer service's DAO, so each call scans the whole collection.
 * The buyer is returned only when this path is not shared by several stored records.
 */
package com.drarotro.easycapture.core.configuration;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.google.common.collect.Lists;
import com.drarotro.easycapture.core.services.corporate.BuyerService;

import java.util.List;

import org.jongo.marshall.jackson.oid.MongoId;
import org.jongo.marshall.jackson.oid.MongoObjectId;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class WorkflowConfiguration {

    /**
     * Stored as Mongo's _id, converted between this String and an ObjectId by Jongo.
     */
    @MongoObjectId
    @MongoId
    private String id;

    String path;
    String template;
    String buyer;

    public WorkflowConfiguration() {
    }

    public WorkflowConfiguration(String path, String template, String buyer) {
        this.path = path;
        this.template = template;
        this.buyer = buyer;
    }

    public String getId() {
        return id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /**
     * Counts stored configurations whose path equals this one; if this record is itself stored it
     * is among them. For example, two records with path "/in" give a count of 2, so both return
     * null, while a lone "/in" record returns its buyer.
     */
    public String getBuyer(BuyerService buyerService) {
        List<WorkflowConfiguration> workflowConfigurations = Lists.newArrayList(buyerService.getWorkflowConfigurationDao().getAll());

        // no buyer when several configurations share the same path
        if (workflowConfigurations
                .stream()
                .filter(workflowConfiguration -> workflowConfiguration.getPath().equals(path))
                .count() > 1) {
            return null;
        }
        return this.buyer;
    }

    public void setBuyer(String buyer) {
        this.buyer = buyer;
    }
}
