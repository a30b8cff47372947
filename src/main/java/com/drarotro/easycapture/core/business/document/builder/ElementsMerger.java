/*
 * Defines the polymorphic contract for mergers. A merger pairs key values with value values into a
 * stream of PairValue and then collects that stream into DocIndexes for a given extractor,
 * property id, buyer and third party. Jackson picks one of four implementations from the "type"
 * property.
 */
package com.drarotro.easycapture.core.business.document.builder;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.business.document.builder.merger.CartesianProductMerger;
import com.drarotro.easycapture.core.business.document.builder.merger.CartesianProductMergerWithNull;
import com.drarotro.easycapture.core.business.document.builder.merger.CartesianProductNoCollect;
import com.drarotro.easycapture.core.business.document.builder.merger.OnlyValueElementsMerger;
import com.drarotro.easycapture.core.model.docData.DocIndexes;
import com.drarotro.easycapture.core.model.docData.PairValue;
import com.drarotro.easycapture.core.model.docData.Value;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.ThirdPart;

import java.util.List;
import java.util.stream.Stream;

/**
 * Only the four names listed below are accepted as "type" values when reading JSON.
 */
@JsonTypeInfo(use=JsonTypeInfo.Id.NAME, include=JsonTypeInfo.As.PROPERTY, property="type")
@JsonSubTypes({
	@JsonSubTypes.Type(value = CartesianProductMerger.class, name = "CartesianProductMerger"),
	@JsonSubTypes.Type(value = CartesianProductMergerWithNull.class, name = "CartesianProductMergerWithNull"),
	@JsonSubTypes.Type(value = CartesianProductNoCollect.class, name = "CartesianProductNoCollect"),
	@JsonSubTypes.Type(value = OnlyValueElementsMerger.class, name = "OnlyValueElementsMerger")
	})	
public interface ElementsMerger {

	public String getName();
	
	/**
	 * 
	 * @param listKey list of Key
	 * @param listValue list of Value
	 * @param pNumberOfPairValueReturn is the number of the expected PairValue returned for a docIndex if the value is 0 the number of PairValue is not limited
	 */
	public Stream<PairValue> extract(List<Value> listKey, List<Value> listValue, int pNumberOfPairValueReturn);
	// Consumes the stream produced by extract. A Stream can be traversed only once, so the same
	// stream cannot be collected twice.
	public DocIndexes collect(Stream<PairValue> listPairValue, DocIndexExtractorImpl pDocIndexExtractor, String pIPRoperyID, Buyer pBuyer, ThirdPart pThirdPart);

	// Redeclaring these in an interface forces nothing, because Object already provides both
	// methods.
	public boolean equals(Object other);
	public int hashCode();	
}
