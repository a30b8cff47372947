/*
 * Holds an overriding group of single index extractors. Overrides are merged by id: update walks
 * the incoming group, updates each child that has the same id in place, and appends the rest. The
 * list is created lazily on the first append, so a group built from JSON without "indexExtractors"
 * reports empty until something is merged into it.
 */
package com.drarotro.easycapture.core.business.document.builder.override;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.business.document.builder.IGroupedIndexExtractor;

import java.util.ArrayList;
import java.util.List;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
public class OverrideGroupedIndexExtractor extends OverrideDocIndexExtractor implements IGroupedIndexExtractor {
	private List<OverrideIndexExtractor> indexExtractors;

	@JsonCreator
	public OverrideGroupedIndexExtractor(
			@JsonProperty("id") String id,
			@JsonProperty("indexExtractors") List<OverrideIndexExtractor> indexExtractors) {
		super(id, OverrideGroupedIndexExtractor.class.getSimpleName());
		this.indexExtractors = indexExtractors;
	}

	public List<OverrideIndexExtractor> getIndexExtractors() {
		return indexExtractors;
	}

	public void setIndexExtractors(List<OverrideIndexExtractor> indexExtractors) {
		this.indexExtractors = indexExtractors;
	}

	public void clear() {
		
	}
	
	@JsonIgnore
	public boolean isEmpty() {
		// A null list and an empty list both count as empty. JsonIgnore keeps this out of the
		// serialized form.
		return (this.indexExtractors == null || this.indexExtractors.isEmpty());
	}

	@Override
	public void update(OverrideDocIndexExtractor extractor) {
		// Any other extractor subtype, or null, is ignored, so the group stays unchanged.
		if (extractor == null || !(extractor instanceof OverrideGroupedIndexExtractor))
			return;
		OverrideGroupedIndexExtractor group = (OverrideGroupedIndexExtractor) extractor;
		if (group.getIndexExtractors() != null)
			group.getIndexExtractors().forEach(this::updateOverrideIndex);
	}

	/**
	 * Example: holding ids a and b, merging a group with a and c updates a in place and appends c,
	 * giving a, b, c.
	 */
	private void updateOverrideIndex(OverrideIndexExtractor index) {
		OverrideIndexExtractor son = this.getOverrideByID(index.getId());
		if (son != null)
			son.update(index);
		else {
			if (this.indexExtractors == null)
				this.indexExtractors = new ArrayList<>();
			this.indexExtractors.add(index);
		}
	}

	/**
	 * Linear scan that returns the first child whose id equals the given one, or null when none
	 * matches or the list is null.
	 */
	private OverrideIndexExtractor getOverrideByID(String id) {
		if (this.indexExtractors != null)
			for (OverrideIndexExtractor extractor : this.indexExtractors)
				if (extractor.getId().equals(id))
					return extractor;
		return null;
	}
}
