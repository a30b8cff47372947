/*
 * Base class for a persisted collection of keywords that belongs to a buyer. The id is set only by
 * the constructor and is mapped to the Mongo "_id", and the keyword list can be replaced through
 * its setter.
 */
package com.drarotro.easycapture.core.model.part.keyword;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.model.part.keyword.interfaces.IKeyword;

import java.util.List;

import org.jongo.marshall.jackson.oid.MongoId;
import org.jongo.marshall.jackson.oid.MongoObjectId;

public abstract class AKeywords<K extends IKeyword> {
    @MongoObjectId
    @MongoId
    protected String id;
    protected String buyerId;
    protected List<K> keywords;

    /**
     * The lists are stored as given, without copying or null checks, so subclass filters must
     * handle a null keyword list.
     */
    public AKeywords(@JsonProperty("_id") String id, @JsonProperty("keywords") List<K> keywords, @JsonProperty("buyerId") String buyerId) {
        this.keywords = keywords;
        this.id = id;
        this.buyerId = buyerId;
    }

    public String getId() {
        return this.id;
    }

    public String getBuyerId() {
        return this.buyerId;
    }

    public void setBuyerId(String buyerId) {
        this.buyerId = buyerId;
    }

    public List<K> getKeywords() {
        return this.keywords;
    }

    public void setKeywords(List<K> keywords) {
        this.keywords = keywords;
    }

}
