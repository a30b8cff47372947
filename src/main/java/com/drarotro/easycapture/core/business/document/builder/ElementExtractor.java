/*
 * Defines the polymorphic contract for extractors that pull document elements out of a source
 * page, optionally tied to a zone. They also check candidate values, keep a list of collected
 * elements and apply update messages. Jackson picks the implementation from the "type" property.
 */
package com.drarotro.easycapture.core.business.document.builder;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorDecimal;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorFullText;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorNull;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorRegex;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorSimpleDate;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorTextual;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessage;
import com.drarotro.easycapture.core.model.docData.DocElements;
import com.drarotro.easycapture.core.model.sourceinformation.ISourceInformationPart;

/**
 * The "type" value must be one of the six names below. Any other name cannot be deserialized into
 * an ElementExtractor.
 */
@JsonTypeInfo(use=JsonTypeInfo.Id.NAME, include=JsonTypeInfo.As.PROPERTY, property="type")
@JsonSubTypes({
	@JsonSubTypes.Type(value = ElementExtractorRegex.class, name = "ElementExtractorRegex"),
	@JsonSubTypes.Type(value = ElementExtractorSimpleDate.class, name = "ElementExtractorSimpleDate"),
	@JsonSubTypes.Type(value = ElementExtractorTextual.class, name = "ElementExtractorTextual"),
	@JsonSubTypes.Type(value = ElementExtractorNull.class, name = "ElementExtractorNull"),
	@JsonSubTypes.Type(value = ElementExtractorFullText.class, name = "ElementExtractorFullText"),
	@JsonSubTypes.Type(value = ElementExtractorDecimal.class, name = "ElementExtractorDecimal")
	})	
public interface ElementExtractor {

	String getName();
	
	void setName(String pName);
	
	void SetZoneInfo(ZoneExtractorInfo pZoneExtractorInfo);
	ZoneExtractorInfo getZoneInfo();
	
	// Uses the given page as the root source and the ExtendedZoneSearch mode to decide how widely
	// to search beyond the zone.
	DocElements extract(ISourceInformationPart pRootPage,ExtendedZoneSearch pExtendedZoneSearch);
	
	boolean isValueValid(String pValue);
	
	void cleanInfos();
	void addElement(Object pElement);
    void removeElement(Object pElement);
    
    // Returns a boolean, which lets the caller tell whether the message applied to this extractor.
    boolean updateMe(IndexUpdateMessage pMessage);

}
