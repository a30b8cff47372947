/*
 * Defines the polymorphic contract for steps that filter or reorder a stream of PairValue. Jackson
 * picks one of four named implementations from the "type" property.
 */
package com.drarotro.easycapture.core.business.document.builder;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.business.document.builder.merger.ElementsCrossingFilter;
import com.drarotro.easycapture.core.business.document.builder.merger.LimitResultFilter;
import com.drarotro.easycapture.core.business.document.builder.sorter.DistanceOrdonner;
import com.drarotro.easycapture.core.business.document.builder.sorter.VerticalHandicapOrdonner;
import com.drarotro.easycapture.core.model.docData.PairValue;

import java.util.stream.Stream;

/**
 * The "type" values map to two filters and two orderers. Only these four names can be read.
 */
@JsonTypeInfo(use=JsonTypeInfo.Id.NAME, include=JsonTypeInfo.As.PROPERTY, property="type")
@JsonSubTypes({
	@JsonSubTypes.Type(value = ElementsCrossingFilter.class, name = "ElementsCrossingFilter"),
	@JsonSubTypes.Type(value = LimitResultFilter.class, name = "LimitResultFilter"),
	@JsonSubTypes.Type(value = DistanceOrdonner.class, name = "DistanceOrdonner"),
	@JsonSubTypes.Type(value = VerticalHandicapOrdonner.class, name = "VerticalHandicapOrdonner")
	})
public interface ElementsProcessor {

	// Returns a new stream. The input stream should not be reused after this call.
	public Stream<PairValue> apply(Stream<PairValue> pElements, boolean keepAll);
	public String getName();
	
	// Object already provides these methods, so redeclaring them does not make implementations
	// override them.
	public boolean equals(Object other);
	public int hashCode();
}
