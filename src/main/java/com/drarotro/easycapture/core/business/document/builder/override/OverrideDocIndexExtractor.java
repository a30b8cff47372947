package com.drarotro.easycapture.core.business.document.builder.override;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.business.document.builder.IDocIndexExtractor;

/**
 * The overridden part of one index extractor of a template (found by the extractor's id), stored by its "type".
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
		@JsonSubTypes.Type(value = OverrideIndexExtractor.class, name = "OverrideIndexExtractor"),
		@JsonSubTypes.Type(value = OverrideGroupedIndexExtractor.class, name = "OverrideGroupedIndexExtractor")
})
public abstract class OverrideDocIndexExtractor implements IDocIndexExtractor {
	private final String id;
	private final String type;

	public OverrideDocIndexExtractor(String id, String type) {
		this.id = id;
		this.type = type;
	}

	@Override
	public String getId() {
		return id;
	}

	/**
	 * @return the name of the override's class; Jackson writes it itself as the type id
	 */
	@Override
	@JsonIgnore
	public String getType() {
		return type;
	}

	/**
	 * Takes the overridden values of another override of the same extractor.
	 *
	 * @param extractor the newer override
	 */
	public abstract void update(OverrideDocIndexExtractor extractor);
}
