/*
 * Null-object extractor: it extracts nothing, accepts any value and ignores all updates.
 * getInstance returns a shared instance, while Jackson builds separate instances through the
 * annotated constructor, so instances are not unique. getName always returns the fixed marker
 * string, whatever name was stored.
 */
package com.drarotro.easycapture.core.business.document.builder.extractor;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.business.document.builder.ElementExtractor;
import com.drarotro.easycapture.core.business.document.builder.ExtendedZoneSearch;
import com.drarotro.easycapture.core.business.document.builder.ZoneExtractorInfo;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessage;
import com.drarotro.easycapture.core.model.docData.DocElements;
import com.drarotro.easycapture.core.model.sourceinformation.ISourceInformationPart;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
public class ElementExtractorNull implements ElementExtractor {
    private static final String NULL_MARKER = "Null Marker";
    /**
     * Created lazily by getInstance and never reset.
     */
    private static ElementExtractorNull instance = null;
    private String name;
    private ZoneExtractorInfo zoneExtractorInfo;

    private ElementExtractorNull() {
        this.name = NULL_MARKER;
    }

    @JsonCreator
    public ElementExtractorNull(@JsonProperty("name") String name,
                                @JsonProperty("zoneExtractorInfo") ZoneExtractorInfo zoneExtractorInfo) {
        this.zoneExtractorInfo = zoneExtractorInfo;
        this.name = name;
    }

    /**
     * Being synchronized makes the null check and the creation atomic, so concurrent first calls
     * get the same object.
     */
    public synchronized static ElementExtractorNull getInstance() {
        if (instance == null) {
            instance = new ElementExtractorNull();
        }
        return instance;
    }

    public ZoneExtractorInfo getZoneExtractorInfo() {
        return zoneExtractorInfo;
    }

    public void setZoneExtractorInfo(ZoneExtractorInfo zoneExtractorInfo) {
        this.zoneExtractorInfo = zoneExtractorInfo;
    }

    /**
     * Returns the constant even after setName, or when the Jackson constructor received another
     * name.
     */
    @Override
    public String getName() {
        return NULL_MARKER;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void SetZoneInfo(ZoneExtractorInfo info) {
        this.zoneExtractorInfo = info;
    }

    @Override
    public ZoneExtractorInfo getZoneInfo() {
        return zoneExtractorInfo;
    }

    /**
     * Returns null rather than an empty element list, so callers must check for null.
     */
    @Override
    public DocElements extract(ISourceInformationPart rpage, ExtendedZoneSearch searchMode) {
        return null;
    }

    /**
     * Accepts every value without looking at it.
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
     * Never reports a change, whatever the message key.
     */
    @Override
    public boolean updateMe(IndexUpdateMessage pMessage) {
        return false;
    }


}
