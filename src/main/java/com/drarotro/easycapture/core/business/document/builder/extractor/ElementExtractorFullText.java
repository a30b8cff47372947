/*
 * Extractor for a whole-document text field that holds a name and zone info but does no regex
 * extraction. extract returns null instead of elements, and the text comes from getFullText. Every
 * value is accepted as valid, and the element and update hooks change nothing.
 */
package com.drarotro.easycapture.core.business.document.builder.extractor;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.business.document.builder.ElementExtractor;
import com.drarotro.easycapture.core.business.document.builder.ExtendedZoneSearch;
import com.drarotro.easycapture.core.business.document.builder.ZoneExtractorInfo;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessage;
import com.drarotro.easycapture.core.model.docData.DocElements;
import com.drarotro.easycapture.core.model.sourceinformation.ISourceInformationPart;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RDocument;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
public class ElementExtractorFullText implements ElementExtractor {

    private String name;

    private ZoneExtractorInfo zoneExtractorInfo;

    @JsonCreator
    public ElementExtractorFullText(@JsonProperty("name") String name,
                                    @JsonProperty("zoneExtractorInfo") ZoneExtractorInfo zoneExtractorInfo) {
        this.name = name;
        this.zoneExtractorInfo = zoneExtractorInfo;
    }

    public ZoneExtractorInfo getZoneExtractorInfo() {
        return zoneExtractorInfo;
    }

    public void setZoneExtractorInfo(ZoneExtractorInfo zoneExtractorInfo) {
        this.zoneExtractorInfo = zoneExtractorInfo;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    @JsonIgnore
    public ZoneExtractorInfo getZoneInfo() {
        return zoneExtractorInfo;
    }

    @JsonIgnore
    @Override
    public void SetZoneInfo(ZoneExtractorInfo info) {
        this.zoneExtractorInfo = info;
    }

    /**
     * Returns null rather than an empty DocElements, so callers must check for null.
     */
    @Override
    public DocElements extract(ISourceInformationPart rpage, ExtendedZoneSearch searchMode) {
        return null;
    }

    /**
     * Delegates to RDocument.getFullText; a null document gives an empty string rather than null.
     */
    public String getFullText(RDocument doc) {
        if (doc != null) {
            return doc.getFullText();
        }
        return "";
    }

    /**
     * Always true, so this extractor never rejects a value.
     */
    @Override
    public boolean isValueValid(String pValue) {
        return true;
    }

    @Override
    public void cleanInfos() {

    }

    @Override
    public void addElement(Object value) {

    }

    @Override
    public void removeElement(Object value) {

    }

    /**
     * Reports false for every message, since there is no regex list or separator to update.
     */
    @Override
    public boolean updateMe(IndexUpdateMessage pMessage) {
        return false;
    }
}
