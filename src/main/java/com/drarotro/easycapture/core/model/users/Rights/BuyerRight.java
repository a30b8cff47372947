/*
 * Right keyed by a free buyer identifier string, with no enum behind it.
 */
package com.drarotro.easycapture.core.model.users.Rights;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class BuyerRight extends Right
{
	@JsonCreator
	public BuyerRight(@JsonProperty("Identifier") String identifier)
	{
		super(identifier);
	}
}
