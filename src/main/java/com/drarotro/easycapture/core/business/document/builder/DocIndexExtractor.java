/*
 * Abstract base for document index extractors, read from JSON as one of four subtypes chosen by
 * the "type" property. It holds the identity, name and flags that every subtype shares. A missing
 * id is built by arrangeValueOfNewIndex from the name and, if the template has one, the grouped
 * extractor that contains this one. Changes arrive as IndexUpdateMessage objects: update keeps
 * only messages whose id matches, then updateMe applies the first key it recognises and reports
 * whether the state changed. Subclasses supply reset, cleanup and mandatory-rule checks.
 */
package com.drarotro.easycapture.core.business.document.builder;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessage;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessageKey;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.template.GenericTemplate;

import java.util.List;
import java.util.Objects;

/**
 * With EXISTING_PROPERTY the "type" value picks the subtype and is also passed to the constructor
 * as pType, so the stored string must equal one of the names listed below.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = DocIndexExtractorImpl.class, name = "DocIndexExtractorImpl"),
        @JsonSubTypes.Type(value = DocIndexScriptExtractor.class, name = "DocIndexScriptExtractor"),
        @JsonSubTypes.Type(value = DocIndexArticleLine.class, name = "DocIndexArticleLine"),
        @JsonSubTypes.Type(value = DocIndexExtractorSimpleGroup.class, name = "DocIndexExtractorSimpleGroup")
})
public abstract class DocIndexExtractor {
    private String id;
    private String docIndexName;
    private boolean isActivated;
    private DocIndexType docIndexType;
    private boolean isMandatory;

    private boolean isCaptured;
    private String type;

    public enum STATE {
        INITIAL,
        CUSTOMIZED
    }

    @JsonCreator
    public DocIndexExtractor(
            @JsonProperty("id") String id,
            @JsonProperty("docIndexName") String docIndexName,
            @JsonProperty("isActivated") boolean isActivated,
            @JsonProperty("isMandatory") boolean isMandatory,
            @JsonProperty("docIndexType") DocIndexType docIndexType,
            @JsonProperty("isCaptured") boolean pIsCaptured,
            @JsonProperty("type") String pType
    ) {
        this.id = id;
        this.docIndexName = docIndexName;
        this.isMandatory = isMandatory;
        this.isActivated = isActivated;
        this.docIndexType = docIndexType;
        this.isCaptured = pIsCaptured;
        this.type = pType;
    }

    // Copies name, mandatory, activated, index type and captured flags, but keeps this extractor's
    // own id and type so its identity survives; a null source changes nothing.
    public void updateFromOtherExtractor(DocIndexExtractor pOther)
    {
        if (pOther == null) {return;}
        docIndexName = pOther.docIndexName;
        isMandatory = pOther.isMandatory;
        isActivated = pOther.isActivated;
        docIndexType = pOther.docIndexType;
        isCaptured = pOther.isCaptured;
    }

    abstract public void resetCustomizedIndexZone();

    abstract public void cleanInfos();

    public boolean IsMandatory() {
        return this.isMandatory;
    }

    public void setIsMandatory(boolean isMandatory) {
        this.isMandatory = isMandatory;
    }

    public String getId() {
        return id;
    }

    public void setId(String pId) {
        this.id = pId;
    }

    public String getDocIndexName() {
        return docIndexName;
    }

    public void setDocIndexName(String pDocIndexName) {
        this.docIndexName = pDocIndexName;
    }

    public boolean getIsMandatory() {
        return isMandatory;
    }

    public boolean getIsActivated() {
        return isActivated;
    }

    public boolean setIsCaptured() {
        return isCaptured;
    }

    public boolean getIsCaptured() {
        return isCaptured;
    }

    public void setIsActivated(boolean pIsActivated) {
        this.isActivated = pIsActivated;
    }

    public DocIndexType getDocIndexType() {
        return docIndexType;
    }

    public boolean IsActivated() {
        return isActivated;
    }

    public boolean IsCaptured() {
        return isCaptured;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    abstract public boolean validMandatoryRules(List<DocumentIndexInfo> infos, GenericTemplate template);

    abstract public boolean isIndexUsedInRuleDetection(String pIndexID);

    // Only fills a missing id: a non-null, non-empty id is never overwritten.
    public void arrangeValueOfNewIndex(GenericTemplate pTemplate) {
        if (this.id != null && !id.isEmpty()) {
            return;
        }
        // Searches the template's grouped extractors for the first whose list contains this one
        // (by contains, so equals decides); with a null template the index is treated as
        // ungrouped.
        DocIndexExtractor group = pTemplate != null ? pTemplate.getExtractorByClass(DocIndexGroupedExtractor.class).stream()
                .filter(g -> g.getDocIndexExtractors().contains(this)).findFirst().orElse(null) : null;
        if (group == null) {
            // Example: an ungrouped index named "Total" gets "TOTAL_INDEX".
            this.id = replaceAllNonAlphanum(this.docIndexName) + "_INDEX";
        } else {
            // Example: "Total" inside a group whose id is "G1" gets "TOTAL_G1", so the id depends
            // on the group's own id.
            this.id = replaceAllNonAlphanum(this.docIndexName) + "_" + group.id;
        }

    }


    // Non-alphanumeric characters are replaced with "_" and the result is upper-cased, which keeps
    // generated ids in one case.
    private String replaceAllNonAlphanum(String originalString) {
        return DataUtil.replaceAllNonAlphanum(originalString, "_").toUpperCase();
    }

    // Same as the two-argument form with no parent group.
    public boolean update(IndexUpdateMessage pMessage) {
        return update(pMessage, null);
    }

    // A message whose indexUpdateId is null or names another index returns false and leaves this
    // extractor untouched, so only the extractor with the matching id reacts to it.
    public boolean update(IndexUpdateMessage pMessage, DocIndexGroupedExtractor parent) {
        if (pMessage.indexUpdateId == null || !pMessage.indexUpdateId.equals(this.id)) {
            return false;
        }
        return updateMe(pMessage, parent);
    }

    // Keys are tested in a fixed order and the first one that matches decides the result; true
    // means a field actually changed. parent is not read here but is passed on to overriding
    // subclasses.
    protected boolean updateMe(IndexUpdateMessage pMessage, DocIndexGroupedExtractor parent) {
        if (pMessage.isAbout(IndexUpdateMessageKey.CHANGE_NAME, String.class)) {
            if (Objects.equals(this.docIndexName, pMessage.value)) {
                return false;
            }

            this.docIndexName = (String) pMessage.value;
            return true;
        }

        if (pMessage.isAbout(IndexUpdateMessageKey.CHANGE_ACTIVATE, Boolean.class)) {
            // Compares the stored flag, boxed, with the message value, so sending the current
            // value (for example true while already active) returns false and nothing is written.
            if (Objects.equals(this.isActivated, pMessage.value)) {
                return false;
            }

            this.isActivated = (Boolean) pMessage.value;
            return true;
        }

        if (pMessage.isAbout(IndexUpdateMessageKey.CHANGE_CAPTURED, Boolean.class)) {
            if (Objects.equals(this.isCaptured, pMessage.value)) {
                return false;
            }

            this.isCaptured = (Boolean) pMessage.value;
            return true;
        }

        if (pMessage.isAbout(IndexUpdateMessageKey.CHANGE_MANDATORY, Boolean.class)) {
            if (Objects.equals(this.isMandatory, pMessage.value)) {
                return false;
            }

            this.isMandatory = (Boolean) pMessage.value;
            return true;
        }
        // A key not handled above, or a value of a different type, yields false.
        return false;
    }
}
