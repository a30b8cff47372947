/*
 * Keyword tagged with the id and the type of the third party it came from, and always created with
 * the ThirdPartKeyword type. ThirdPart.getKeywords builds these from its keyword values, and
 * getObj returns the third-party ID.
 */
package com.drarotro.easycapture.core.model.part.keyword;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.model.part.keyword.interfaces.IThirdPartKeyword;
import com.drarotro.easycapture.core.model.physical.Rectangle;

public class ThirdPartKeyword extends Keyword implements IThirdPartKeyword {

    private static String TYPE = "ThirdPartKeyword";
    private String thirdPartID;
    private String thirdPartType;

    @JsonCreator
    public ThirdPartKeyword(@JsonProperty("keyword") String keyword, @JsonProperty("thirdPartID") String thirdPartID,
                           @JsonProperty("thirdPartType") String thirdPartType, @JsonProperty("zone") Rectangle zone,
                           @JsonProperty("favorite") boolean favorite) {
        // The type constant replaces any type value, so only the keyword, the zone and the
        // favorite flag reach the parent.
        super(zone, TYPE, keyword, favorite);
        this.thirdPartID = thirdPartID;
        this.thirdPartType = thirdPartType;
    }

    @Override
    public String getThirdPartID() {
        return this.thirdPartID;
    }

    @Override
    public void setThirdPartID(String thirdPartID) {
        this.thirdPartID = thirdPartID;
    }

    @Override
    public String getThirdPartType() {
        return this.thirdPartType;
    }

    @Override
    public void setThirdPartType(String thirdPartType) {
        this.thirdPartType = thirdPartType;
    }

    /**
     * Keeps this link out of JSON; the ID is still written through getThirdPartID.
     */
    @Override
    @JsonIgnore
    public Object getObj() {
        return this.thirdPartID;
    }
}
