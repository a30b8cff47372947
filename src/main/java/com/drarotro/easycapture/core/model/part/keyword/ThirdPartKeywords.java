/*
 * Holds a buyer's third-party keywords, read from JSON fields "_id", "buyerId" and "keywords", and
 * selects the entries of one third-party type.
 */
package com.drarotro.easycapture.core.model.part.keyword;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.model.part.keyword.interfaces.IThirdPartKeyword;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ThirdPartKeywords extends AKeywords<IThirdPartKeyword> {

    @JsonCreator
    public ThirdPartKeywords(
            @JsonProperty("_id") String id,
            @JsonProperty("buyerId") String buyerId,
            @JsonProperty("keywords") List<IThirdPartKeyword> keywords) {
        // The parent takes the keyword list before the buyer ID, unlike this constructor's
        // parameter order.
        super(id, keywords, buyerId);
    }

    public List<IThirdPartKeyword> getKeywordsByThirdPartType(String pType){
        // A null list yields a new empty list, never null; an entry with a null type throws
        // NullPointerException, and a null pType matches nothing.
        if(keywords != null)
            return keywords.stream().filter(k -> k.getThirdPartType().equals(pType)).collect(Collectors.toList());
        else{
            return new ArrayList<>();
        }
    }
}
