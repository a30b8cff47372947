/*
 * Stands for another index in an index rule by its id. The JSON creator builds a plain
 * IndexElement, and the two-argument constructor lets callers give another type name.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.element;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Objects;

/**
 * A rule element standing for the value of another index of the template, by its id.
 */
@JsonTypeInfo(use=JsonTypeInfo.Id.NAME, include= JsonTypeInfo.As.PROPERTY,property="type")
public class IndexElement extends AElementRule {

	private String indexID;

	@JsonCreator
	public IndexElement(@JsonProperty("indexID")String pIndexID) {
		this(pIndexID, "IndexElement");
	}

	public IndexElement(String pIndexID, String pType) {
		super(pType);
		indexID = pIndexID;
	}

	public String getIndexID() {
		return indexID;
	}

	@Override
	public boolean equals(Object obj) {
		// Comparing exact classes instead of using instanceof keeps an IndexElement from equaling
		// an object of a subclass that has the same id, so equality stays symmetric.
		if(obj == null || obj.getClass() != getClass())
			return false;
		IndexElement other = (IndexElement)obj;

		// Objects.equals and Objects.hashCode treat a null id as a value, so two elements with
		// null ids are equal and both hash to 0.
		return Objects.equals(indexID, other.indexID);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(indexID);
	}
}
