/*
 * A keyword group linked to an external party, built by Jackson through the annotated constructor.
 * The constructor hands a fixed type tag and the keyword list to KeywordGroup and keeps the
 * party's ID and type in this class, where the IThirdPartKeyword accessors read and change them.
 */
package com.drarotro.easycapture.core.model.part.keyword;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.model.part.keyword.interfaces.IThirdPartKeyword;

import java.util.List;

public class ThirdPartKeywordGroup extends KeywordGroup implements IThirdPartKeyword {

	/**
	 * Passed to the parent as the type, and equal to the subtype name registered for this class in
	 * IKeyword's JSON mapping.
	 */
	private static String TYPE = "ThirdPartKeywordGroup";

	private String thirdPartID;
	private String thirdPartType;

	@JsonCreator
	public ThirdPartKeywordGroup(@JsonProperty("thirdPartID") String thirdPartID,
			@JsonProperty("thirdPartType") String thirdPartType,
			@JsonProperty("keywords") List<Keyword> keywords) {
		super(TYPE, keywords);
		this.thirdPartID = thirdPartID;
		this.thirdPartType = thirdPartType;
	}

	@Override
	public String getThirdPartID() {
		return thirdPartID;
	}

	@Override
	public void setThirdPartID(String thirdPartID) {
		this.thirdPartID = thirdPartID;
	}

	@Override
	public String getThirdPartType() {
		return thirdPartType;
	}

	@Override
	public void setThirdPartType(String thirdPartType) {
		this.thirdPartType = thirdPartType;
	}

	@JsonIgnore
	@Override
	public Object getObj() {
		// The third-party ID serves as the linked value, and @JsonIgnore keeps it out of the JSON
		// because thirdPartID already carries it.
		return thirdPartID;
	}

}
