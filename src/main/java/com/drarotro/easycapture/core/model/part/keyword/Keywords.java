/*
 * Holds one buyer's keyword list as a Mongo document read and written through Jongo.
 * getKeywordsByThirdPartType returns the keywords that belong to one third party type.
 */
package com.drarotro.easycapture.core.model.part.keyword;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.model.part.AThirdPart;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.jongo.marshall.jackson.oid.MongoId;
import org.jongo.marshall.jackson.oid.MongoObjectId;

public class Keywords {
    /**
     * The Jongo annotations store this String as the document's ObjectId, and the constructor
     * reads it from the _id key.
     */
    @MongoObjectId
    @MongoId
    private String        id;
    private String      buyerId;
    private List<Keyword> keywords;

    @JsonCreator
    public Keywords(@JsonProperty("_id") String id, @JsonProperty("buyerId") String buyerId, @JsonProperty("keywords") List<Keyword> keywords) {
        this.id = id;
        this.keywords = keywords;
        this.buyerId = buyerId;
    }

    public String getId() {
        return id;
    }

    public String getBuyerId() {
        return buyerId;
    }

    public void setBuyerId(String buyerId) {
        this.buyerId = buyerId;
    }

    public List<Keyword> getKeywords() {
        return keywords;
    }

    /**
     * A null keyword list gives a new empty list, and any other case also returns a new list.
     * equals is called on each keyword's own type, so each keyword needs a non-null type, while a
     * null pType just matches nothing.
     */
    public List<Keyword> getKeywordsByThirdPartType(AThirdPart.THIRD_PART_TYPE pType) {
        if (keywords != null) {
            return keywords.stream().filter(k -> k.getThirdPartType().equals(pType)).collect(Collectors.toList());
        } else {
            return new ArrayList<>();
        }
    }

    public void setKeywords(List<Keyword> keywords) {
        this.keywords = keywords;
    }
}
