package com.drarotro.common.utils;

/** Enumeration of all status for the API ProgressIndicator. */
public enum PROGRESSION_STATUS {
	/**
	 * Only NONE and FINISH allow start() to begin a job.
	 */
	NONE,
	INIT,
	IN_PROGRESS,
	FINISH,
	ERROR;

}
