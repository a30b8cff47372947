/*
 * Models a group of simple extractors that also carries a maximum iteration number, stored
 * alongside the grouped child list. Copying from another group and handling update messages both
 * go through the grouped parent for the shared fields and children; this class adds only the
 * iteration count.
 */
package com.drarotro.easycapture.core.business.document.builder;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessage;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessageKey;
import com.drarotro.easycapture.core.model.bean.DocIndexType;

import java.util.List;
import java.util.Objects;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type")
public class DocIndexExtractorSimpleGroup extends DocIndexGroupedExtractor {
    public static final String SUFFIX_MULTIPLY_VALUES = "_MULTI";
    /**
     * Stored, copied and updated here but not read by any logic in this class; callers read it
     * through the getter.
     */
    private int maxIterationNumber;

    @JsonCreator
    public DocIndexExtractorSimpleGroup(@JsonProperty("id") String pId, @JsonProperty("docIndexName") String pDocIndexName,
                                        @JsonProperty("isActivated") boolean pIsActivated, @JsonProperty("isMandatory") boolean pIsMandatory,
                                        @JsonProperty("docIndexType") DocIndexType pDocIndexType, @JsonProperty("isCaptured") boolean pIsCaptured,
                                        @JsonProperty("docIndexExtractors") List<SimpleDocIndexExtractor> pDocIndexExtractors, @JsonProperty("maxIterationNumber") int maxIterationNumber
    ) {
        super(pId, pDocIndexName, pIsActivated, pIsMandatory, pDocIndexType, pIsCaptured, pDocIndexExtractors, "DocIndexExtractorSimpleGroup");
        this.maxIterationNumber = maxIterationNumber;
    }

    /**
     * Copy constructor. When the source has a child list, the new group receives that same list
     * object rather than a copy, so changes to the children through one group show in the other.
     */
    public DocIndexExtractorSimpleGroup(DocIndexExtractorSimpleGroup pGroup) {
        this(pGroup.getId(), pGroup.getDocIndexName(),
                pGroup.getIsActivated(), pGroup.IsMandatory(),
                pGroup.getDocIndexType(), pGroup.IsCaptured(),
                pGroup.getDocIndexExtractors(), pGroup.maxIterationNumber);
    }

    public int getMaxIterationNumber() {
        return maxIterationNumber;
    }

    public void setMaxIterationNumber(int maxIterationNumber) {
        this.maxIterationNumber = maxIterationNumber;
    }

    @Override
    public void updateFromOtherExtractor(DocIndexExtractor pOther) {
        // Only another simple group is accepted. The iteration count is copied first, then the
        // parent copies the shared fields and merges the children.
        if (pOther == null || !(pOther instanceof DocIndexExtractorSimpleGroup)) {return;}
        DocIndexExtractorSimpleGroup other = (DocIndexExtractorSimpleGroup) pOther;
        this.maxIterationNumber = other.maxIterationNumber;
        super.updateFromOtherExtractor(other);
    }

    @Override
    protected boolean updateMe(IndexUpdateMessage pMessage, DocIndexGroupedExtractor parent) {
        // Base keys are tried first, and the iteration key is checked only when no base field
        // changed. A base key with an equal value also falls through to here and ends as false.
        if (super.updateMe(pMessage, parent)) {return true;}

        if (pMessage.isAbout(IndexUpdateMessageKey.CHANGE_GROUP_MAX_ITERATION_NUMBER, Integer.class)) {
            // The int field is boxed to Integer for comparison: a field of 3 with a message value
            // of 3 returns false, and a value of 5 stores 5 and returns true.
            if (Objects.equals(this.maxIterationNumber, pMessage.value)) {
                return false;
            }

            this.maxIterationNumber = (int) pMessage.value;
            return true;
        }
        return false;
    }
}
