/*
 * Base type for one transcoding rule: a replacement value, a condition text, a default flag and an
 * optional grid, with each subclass deciding through isTranscodeValid whether a current value
 * triggers the rule. ValueTranscoder walks a list of these rules and returns the replacement from
 * the first rule that accepts the value.
 */
package com.drarotro.easycapture.core.business.document.builder;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AVentilateGrid;
import com.drarotro.easycapture.core.business.document.builder.transcoder.TranscodValueVarchar;

/**
 * Jackson reads the type property to pick the subclass; VARCHAR is the only name registered here
 * and maps to TranscodValueVarchar.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property="type")
@JsonSubTypes(value={@JsonSubTypes.Type(value=TranscodValueVarchar.class, name="VARCHAR")})
public abstract class TranscodValue {

	private String transcodedValue;
	
	private String condition;
	
	private boolean defaultValue=false;
	
	private AVentilateGrid grid;
	
	
	// Shortcut for rules built in code: defaultValue is false and there is no grid.
	public TranscodValue(String transcodValue, String condition) {
		this(transcodValue, condition, false,null);
	}
	
	@JsonCreator
	public TranscodValue(
			@JsonProperty("transcodedValue") String transcodValue,
			@JsonProperty("condition") String condition,
			@JsonProperty("defaultValue") boolean defaultValue,
			@JsonProperty("grid") AVentilateGrid pGrid
			) {
		this.transcodedValue = transcodValue;
		this.condition = condition;
		this.defaultValue=defaultValue;
		this.grid=pGrid;
	}
	
	public AVentilateGrid getGrid() {
		return grid;
	}

	public void setGrid(AVentilateGrid grid) {
		this.grid = grid;
	}

	public boolean getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(boolean defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getTranscodedValue() {
		return transcodedValue;
	}

	public void setTranscodedValue(String transcodedValue) {
		this.transcodedValue = transcodedValue;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	// Each subclass implements this test; ValueTranscoder reads getTranscodedValue only when it
	// returns true.
	public abstract boolean isTranscodeValid(String currentValue);
	 
}
