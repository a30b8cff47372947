/*
 * Holds an overriding single index extractor that carries one value transcoder. Jackson builds it
 * from an id and a transcoder and identifies it by its simple class name. Merging another instance
 * replaces the transcoder wholesale.
 */
package com.drarotro.easycapture.core.business.document.builder.override;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.business.document.builder.IIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.transcoder.IValueTranscoder;
import com.drarotro.easycapture.core.business.document.builder.transcoder.override.OverrideValueTranscoder;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
public class OverrideIndexExtractor extends OverrideDocIndexExtractor implements IIndexExtractor {

	private OverrideValueTranscoder valueTranscoder;

	@JsonCreator
	public OverrideIndexExtractor(
			@JsonProperty("id") String id,
			@JsonProperty("valueTranscoder") OverrideValueTranscoder pValueTranscoder) {
		super(id, OverrideIndexExtractor.class.getSimpleName());
		this.valueTranscoder = pValueTranscoder;
	}

	@Override
	public IValueTranscoder getValueTranscoder() {
		return this.valueTranscoder;
	}

	public void setValueTranscoder(OverrideValueTranscoder pValueTranscoder) {
		this.valueTranscoder = pValueTranscoder;
	}

	@Override
	public void update(OverrideDocIndexExtractor extractor) {
		// A null argument also fails instanceof, so it returns without changes.
		if (extractor instanceof OverrideIndexExtractor == false)
			return;
		OverrideIndexExtractor index = (OverrideIndexExtractor) extractor;
		// The whole reference is copied, so a null transcoder in the incoming override clears this
		// one's.
		this.valueTranscoder = index.valueTranscoder;
	}

}
