/*
 * Expirable specialised to Boolean, taking a primitive boolean that is autoboxed.
 */
package com.drarotro.easycapture.core.model.expirables;

import org.joda.time.Duration;

public class ExpirableBool extends Expirable<Boolean> {
	public ExpirableBool(boolean pValue, Duration pExpirationTime) {
		super(pValue, pExpirationTime);
	}
}
