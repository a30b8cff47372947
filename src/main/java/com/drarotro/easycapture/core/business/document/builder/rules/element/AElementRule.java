package com.drarotro.easycapture.core.business.document.builder.rules.element;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * An element of an index rule (a constant, an operator or a reference to an index), stored by its "type".
 */
@JsonTypeInfo(use=JsonTypeInfo.Id.NAME, include= JsonTypeInfo.As.PROPERTY,property="type")
@JsonSubTypes({
		@JsonSubTypes.Type(value = DateConstantElement.class, name = "DateConstantElement"),
		@JsonSubTypes.Type(value = DurationConstantElement.class, name = "DurationConstantElement"),
		@JsonSubTypes.Type(value = OperatorElement.class, name = "OperatorElement"),
		@JsonSubTypes.Type(value = PageConstantElement.class, name = "PageConstantElement"),
		@JsonSubTypes.Type(value = VarcharConstantElement.class, name = "VarcharConstantElement"),
		@JsonSubTypes.Type(value = DecimalConstantElement.class, name = "DecimalConstantElement"),
		@JsonSubTypes.Type(value = IndexElement.class, name = "IndexElement"),
		@JsonSubTypes.Type(value = DateIndexElement.class, name = "DateIndexElement"),
		@JsonSubTypes.Type(value = DecimalIndexElement.class, name = "DecimalIndexElement"),
		@JsonSubTypes.Type(value = VarcharIndexElement.class, name = "VarcharIndexElement")
})
public abstract class AElementRule {

	private final String type;

	public AElementRule(String pType) {
		type = pType;
	}

	/**
	 * @return the name of the element's class; Jackson writes it itself as the type id
	 */
	@JsonIgnore
	public String getType() {
		return type;
	}
}
