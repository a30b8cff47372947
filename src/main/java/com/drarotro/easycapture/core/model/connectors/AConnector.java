package com.drarotro.easycapture.core.model.connectors;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.model.connectors.output.WindowsFolder;
import com.drarotro.easycapture.core.model.output.script.ScriptConnector;

import org.jongo.marshall.jackson.oid.MongoId;
import org.jongo.marshall.jackson.oid.MongoObjectId;

/**
 * A connector to an outside system (output folder, script...), which can be activated or not.
 */
@JsonTypeInfo(
		use = JsonTypeInfo.Id.NAME,
		include = JsonTypeInfo.As.PROPERTY,
		property = "type"
)
@JsonSubTypes({
		@JsonSubTypes.Type(value = WindowsFolder.class, name = "WindowsFolder"),
		@JsonSubTypes.Type(value = ScriptConnector.class, name = "ScriptConnector")
})
public abstract class AConnector {

	@MongoObjectId
	@MongoId
	private String id;

	/**
	 * Name of the concrete connector; written in the JSON as the type id, not as a field.
	 */
	@JsonIgnore
	private String type;

	private boolean activated;

	@JsonCreator
	public AConnector(@JsonProperty("id") String id, @JsonProperty("type") String type, @JsonProperty("activated") boolean activated) {
		this.id = id;
		this.type = type;
		this.activated = activated;
	}

	public String getId() {
		return id;
	}
}
