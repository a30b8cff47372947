/*
 * Abstract base for output connectors. Jackson picks the concrete subclass from the logical name
 * in the JSON "type" property, and the constructor passes the id, type and activation flag on to
 * AConnector.
 */
package com.drarotro.easycapture.core.model.connectors.output;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.model.connectors.AConnector;

@JsonTypeInfo(
		use = JsonTypeInfo.Id.NAME,
		include = JsonTypeInfo.As.PROPERTY,
		property = "type"
)
public abstract class AOutputConnector extends AConnector {

	@JsonCreator
	public AOutputConnector(@JsonProperty("id") String id, @JsonProperty("type") String type, @JsonProperty("activated") boolean activated) {
		super(id, type, activated);
	}
}
