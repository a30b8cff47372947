/*
 * Common contract for keywords, whose JSON carries a "type" property that Jackson uses to choose
 * one of four concrete classes by name. For example, "type":"ThirdPartKeywordGroup" produces a
 * ThirdPartKeywordGroup.
 */
package com.drarotro.easycapture.core.model.part.keyword.interfaces;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.beehive.model.IALinkedValue;
import com.drarotro.easycapture.core.model.part.keyword.TemplateKeyword;
import com.drarotro.easycapture.core.model.part.keyword.TemplateKeywordGroup;
import com.drarotro.easycapture.core.model.part.keyword.ThirdPartKeyword;
import com.drarotro.easycapture.core.model.part.keyword.ThirdPartKeywordGroup;
import com.drarotro.easycapture.core.model.physical.Rectangle;

@JsonTypeInfo(
		use = JsonTypeInfo.Id.NAME,
		property = "type")
@JsonSubTypes({
		// These names must match the type strings the classes write, such as
		// ThirdPartKeywordGroup's TYPE constant.
		@JsonSubTypes.Type(value = ThirdPartKeyword.class,  name = "ThirdPartKeyword"),
		@JsonSubTypes.Type(value = TemplateKeyword.class,  name = "TemplateKeyword"),
		@JsonSubTypes.Type(value = ThirdPartKeywordGroup.class,  name = "ThirdPartKeywordGroup"),
		@JsonSubTypes.Type(value = TemplateKeywordGroup.class,  name = "TemplateKeywordGroup")
})
public interface IKeyword extends IALinkedValue {
	// KeywordValueInfo.cleanValue removes every keyword for which this returns true.
	boolean isEmpty();
	void changeZoneInPercentFrom(Rectangle pAnnotationZone);
	boolean getFavorite();
}
