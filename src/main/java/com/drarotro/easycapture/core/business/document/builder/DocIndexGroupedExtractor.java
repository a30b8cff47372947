/*
 * Holds a list of simple extractors under one parent index and layers group behaviour on top of
 * the base extractor. Resets, cleaning and mandatory checks fan out to the children. Filtered
 * views pick the activated, captured, script or implementation children. Update messages are first
 * matched against the group's own id and are otherwise passed down to the children with this group
 * as parent. updateFromOtherExtractor merges another group's children by id rather than replacing
 * the list wholesale. The list may be null, and most readers treat null as empty.
 */
package com.drarotro.easycapture.core.business.document.builder;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessage;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.template.GenericTemplate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type")
public abstract class DocIndexGroupedExtractor extends DocIndexExtractor {
    /**
     * May be null until it is set or until addIndex creates it; getDocIndexExtractors hands back
     * this same list, so callers can change it directly.
     */
    private List<SimpleDocIndexExtractor> docIndexExtractors;


    @JsonCreator
    public DocIndexGroupedExtractor(
            @JsonProperty("id") String id,
            @JsonProperty("docIndexName") String docIndexName,
            @JsonProperty("isActivated") boolean isActivated,
            @JsonProperty("isMandatory") boolean isMandatory,
            @JsonProperty("docIndexType") DocIndexType docIndexType,
            @JsonProperty("isCaptured") boolean pIsCaptured,
            @JsonProperty("docIndexExtractors") List<SimpleDocIndexExtractor> pDocIndexExtractors,
            @JsonProperty("type") String pType
    ) {
        super(id, docIndexName, isActivated, isMandatory, docIndexType, pIsCaptured, pType);
        this.docIndexExtractors = pDocIndexExtractors;
    }

    @Override
    public void resetCustomizedIndexZone() {
        if (this.docIndexExtractors != null) {
            // Each child resets its own zone; a null list does nothing.
            docIndexExtractors.forEach(DocIndexExtractor::resetCustomizedIndexZone);
        }
    }

    @Override
    public void updateFromOtherExtractor(DocIndexExtractor pOther) {
        if (pOther == null || !(pOther instanceof DocIndexGroupedExtractor)) {
            return;
        }
        DocIndexGroupedExtractor other = (DocIndexGroupedExtractor) pOther;
        // The shared fields are copied first, then the children are merged.
        super.updateFromOtherExtractor(other);
        updateIndexExtractors(other);
    }

    public void addIndex(SimpleDocIndexExtractor extractor) {
        if(extractor == null){return;}
        if (this.docIndexExtractors == null) {
            this.docIndexExtractors = new LinkedList<>();
        }
        // Drops any child with a null id and any child with the same id as the new one, so the new
        // extractor replaces an earlier entry and is placed at the end of the list.
        docIndexExtractors.removeIf(e -> e.getId() == null || e.getId().equals(extractor.getId()));
        this.docIndexExtractors.add(extractor);
    }

    private void updateIndexExtractors(DocIndexGroupedExtractor other) {
        // If the source has no children, this group ends with a fresh empty list and loses all of
        // its own children.
        if (other.getDocIndexExtractors() == null || other.getDocIndexExtractors().isEmpty()) {
            this.docIndexExtractors = new ArrayList<>();
            return;
        }
        if (this.docIndexExtractors == null || this.docIndexExtractors.isEmpty()) {
            // An empty target adopts the source's list object itself, so both groups then share
            // it.
            this.docIndexExtractors = other.getDocIndexExtractors();
            return;
        }
        // Merge by id. Children missing from the source are removed, and matching ones copy the
        // source's fields in place, keeping the same objects. New children are appended in source
        // order. Example: this group holds [A, B] and the other holds [B, C]; the result is [B
        // updated, C].
        this.docIndexExtractors.removeIf(i -> other.getExtractorByID(i.getId()) == null);
        other.getDocIndexExtractors().forEach(e -> {
            DocIndexExtractor oldExtractor = getExtractorByID(e.getId());
            if (oldExtractor != null) {
                oldExtractor.updateFromOtherExtractor(e);
            } else {
                this.docIndexExtractors.add(e);
            }
        });
    }

    /**
     * Returns the first child whose id equals pID, or null when there is no such child or the list
     * is null.
     */
    public SimpleDocIndexExtractor getExtractorByID(String pID) {
        if (this.docIndexExtractors != null) {
            for (SimpleDocIndexExtractor   i : this.docIndexExtractors) {
                if (i.getId().equals(pID)) {
                    return i;
                }
            }
        }
        return null;
    }

    public boolean containIndexID(String pID) {
        return getExtractorByID(pID) != null;
    }

    public boolean removeIndexByID(String indexID) {
        if (this.docIndexExtractors == null) {
            return false;
        }
        // Removes every child with that id and reports whether any was removed.
        return this.docIndexExtractors.removeIf(e -> e.getId().equals(indexID));
    }

    public List<SimpleDocIndexExtractor> getDocIndexExtractors() {
        if (this.docIndexExtractors != null) {
            return this.docIndexExtractors;
        }
        // A null list yields a new empty list on each call, so anything added to that result is
        // not kept.
        return new ArrayList<>();
    }

    @JsonIgnore
    public List<DocIndexExtractorImpl> getDocIndexExtractorImpls() {
        if (this.docIndexExtractors != null) {
            // Keeps only the children that are DocIndexExtractorImpl instances, typed as such.
            return ListOperationUtils.filterAndCastList(docIndexExtractors.stream(),
                            DocIndexExtractorImpl.class)
                    .collect(Collectors.toList());
        }
        return new ArrayList<>();
    }

    @JsonIgnore
    public List<DocIndexExtractorImpl> getDocIndexExtractorImplsActivated() {
        return getDocIndexExtractorImpls().stream().filter(DocIndexExtractor::getIsActivated).collect(Collectors.toList());
    }

    public List<SimpleDocIndexExtractor> getDocIndexExtractorsActivated() {
        return getDocIndexExtractors().stream().filter(DocIndexExtractor::getIsActivated).collect(Collectors.toList());
    }

    public void setDocIndexExtractors(List<SimpleDocIndexExtractor> docIndexExtractors) {
        this.docIndexExtractors = docIndexExtractors;
    }

    @JsonIgnore
    public List<DocIndexScriptExtractor> getScriptExtractors() {
        return (getDocIndexExtractors() != null) ? ListOperationUtils.filterAndCastList(getDocIndexExtractors().stream(), DocIndexScriptExtractor.class).collect(Collectors.toList()) :
                Collections.emptyList();
    }

    @JsonIgnore
    public List<SimpleDocIndexExtractor> getActiveCapturedIndex() {
        return (getDocIndexExtractors() != null) ? getDocIndexExtractors().stream().filter(DocIndexExtractor::getIsActivated)
                .filter(DocIndexExtractor::getIsCaptured).collect(Collectors.toList()) :
                Collections.emptyList();
    }

    @JsonIgnore
    public int getNBActiveCapturedIndex() {
        // Counts only the activated, captured implementation children whose type is not TEXT, so
        // script children and text indexes are left out even when they are active and captured.
        return getNonTextIndexToSearch().size();
    }

    public List<DocIndexExtractorImpl> getNonTextIndexToSearch() {
        return getDocIndexExtractorImplsActivated().stream()
                .filter(DocIndexExtractor::IsCaptured)
                .filter(docIndexExtractor -> docIndexExtractor.getDocIndexType() != DocIndexType.TEXT)
                .collect(Collectors.toList());
    }

    @Override
    public boolean validMandatoryRules(List<DocumentIndexInfo> infos, GenericTemplate template) {
        // allMatch on an empty list is true, so a group with no children always passes.
        return this.getDocIndexExtractors() != null ? this.getDocIndexExtractors().stream()
                .allMatch(d -> d.validMandatoryRules(infos, template)) : true;
    }

    public boolean hasIndexToFind() {
        // True when at least one child is both activated and captured.
        return this.docIndexExtractors != null && this.docIndexExtractors.stream().anyMatch(e -> e.getIsActivated() && e.getIsCaptured());
    }

    @Override
    public boolean isIndexUsedInRuleDetection(String pIndexID) {
        // Only the activated, captured children are asked whether they use the index id.
        return this.docIndexExtractors != null && getActiveCapturedIndex().stream().anyMatch(e -> e.isIndexUsedInRuleDetection(pIndexID));
    }

    @Override
    public void cleanInfos() {
        if (docIndexExtractors != null) {
            docIndexExtractors.forEach(DocIndexExtractor::cleanInfos);
        }
    }

    @Override
    public boolean update(IndexUpdateMessage pMessage, DocIndexGroupedExtractor parent) {
        // A message addressed to the group's own id is handled here and is not passed to the
        // children.
        if (pMessage.indexUpdateId != null && pMessage.indexUpdateId.equals(getId())) {
            return updateMe(pMessage, parent);
        }
        if (this.docIndexExtractors != null) {
            // Every child receives the message, because reduce consumes the whole stream; the
            // result is true if any child changed. An empty list gives an empty Optional, which
            // becomes false.
            return this.docIndexExtractors.stream().map(e -> e.update(pMessage, this)).reduce((r1, r2) ->
                    r1 || r2)
                    .orElse(false);
        }
        return false;
    }
}
