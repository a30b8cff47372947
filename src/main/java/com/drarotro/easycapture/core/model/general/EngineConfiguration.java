/*
 * Holds per-application-part switches that say whether reinterpretation is allowed, read from
 * JSON.
 */
package com.drarotro.easycapture.core.model.general;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;

import java.util.List;

public class EngineConfiguration {
	private List<OBPairValue<APPLICATION_PART, Boolean>> enableReinterpretation;
	
	/**
	 * The list is read from the JSON key "CheckAuthentification", not from a key named after the
	 * field.
	 */
	@JsonCreator
	public EngineConfiguration(
			@JsonProperty("CheckAuthentification")
			List<OBPairValue<APPLICATION_PART, Boolean>> enableReinterpretation
			) {
		super();
		this.enableReinterpretation = enableReinterpretation;
	}

	public List<OBPairValue<APPLICATION_PART, Boolean>> getEnableReinterpretation() {
		return enableReinterpretation;
	}

	public void setEnableReinterpretation(List<OBPairValue<APPLICATION_PART, Boolean>> enableReinterpretation) {
		this.enableReinterpretation = enableReinterpretation;
	}
	
	/**
	 * Allows reinterpretation when the list is null or has no pair for context. Otherwise it
	 * returns the value of the first matching pair, so with
	 * [(Videocodage,false),(Videocodage,true)] Videocodage gives false and Buyer_edition gives
	 * true.
	 */
	public boolean canReinterpretFromContext(APPLICATION_PART context) {
		if (this.enableReinterpretation == null || this.enableReinterpretation.stream().noneMatch(k -> k.getKey() == context)) {
			return true;
		}
		else {
			return ListOperationUtils.firstOrDefault(this.enableReinterpretation, c -> c.getKey() == context).getValue();
		}
	}
	
}
