/*
 * Right identified by the name of an ACTION_RIGHT constant, or by a raw identifier string when
 * Jackson reads it back.
 */
package com.drarotro.easycapture.core.model.users.Rights;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class ActionRight extends Right
{
	public enum ACTION_RIGHT
	{
		FORCE_UNLOCK,

		VALID_IN_ONE_CLICK,

		ADD_ACCOUNT,
		ADD_LEDGER,
		ADD_FINANCIAL_PERIOD,

		UPDATE_INDEX_CASCADE,
	}


	public ActionRight(ACTION_RIGHT identifier)
	{
		super(identifier.name());
	}

	@JsonCreator
	public ActionRight(@JsonProperty("Identifier") String identifier)
	{
		super(identifier);
	}
}
