/*
 * Wraps a value with the time it was last set and a lifetime, so callers can tell when it is
 * stale. Every setValue call, including the one in the constructor, restarts the clock. isWasted
 * becomes true once now reaches that time plus the lifetime, after expire(), or when no lifetime
 * was given.
 */
package com.drarotro.easycapture.core.model.expirables;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class Expirable<T> {

	private DateTime creationDate;

	private T value;

	private Duration expirationTime;

	public Expirable(T pValue, Duration pExpirationTime){
		this.expirationTime = pExpirationTime;
		this.setValue(pValue);
	}
	
	public void refreshCreationDate() {
		this.creationDate = DateTime.now();
	}
	
	public boolean isWasted() {
		if (this.creationDate == null || this.expirationTime == null) {
			return true;
		}
		else {
			DateTime elapsedTime = this.creationDate.plus(this.expirationTime);
			return !elapsedTime.isAfterNow();
		}
	}

	public void expire() {
		this.creationDate = null;
	}
	
	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.refreshCreationDate();
		this.value = value;
	}
}
