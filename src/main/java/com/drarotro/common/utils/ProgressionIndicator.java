package com.drarotro.common.utils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.common.request.OBRequestInfo;

/**
 * Progression indicator of a job, optionally bound to the user that launched it.
 */
public class ProgressionIndicator {

	/**
	 * Passed to resetFromUser, resets regardless of owner.
	 */
	public static String			TOKEN_ALL_USER		= "rm-rf/T0talR3set";

	private static String			TOKEN_USER_SEPARATOR	= "14$pG!.07";

	private PROGRESSION_STATUS status;
	private long currentItem;
	private long maxItems;

	/**
	 * The token corresponding to user with his consoleID that launched the actor.
	 */
	private String tokenUserID;

	public ProgressionIndicator()
	{
		reset();
	}

	/**
	 * @return the status of the progression indicator.
	 */
	public PROGRESSION_STATUS getStatus ()
	{
		return status;
	}

	/**
	 * @param pStatus
	 *            new status.
	 */
	public void setStatus ( final PROGRESSION_STATUS pStatus )
	{
		status = pStatus;
	}

	/**
	 * @return current indicator.
	 */
	public long getCurrentItem ()
	{
		return currentItem;
	}

	/**
	 * @param pCurrentItem
	 *            Current value for the progress indicator.
	 */
	public void setCurrentItem ( final long pCurrentItem )
	{
		currentItem = pCurrentItem;
	}

	/**
	 * @return maximum value for the progress indicator.
	 */
	public long getMaxItems ()
	{
		return maxItems;
	}

	/**
	 * @param pMaxItem
	 *            Max indicator for the progress indicator.
	 */
	public void setMaxItems ( final long pMaxItem )
	{
		maxItems = pMaxItem;
	}

	/**
	 * Sets the token of the user that has launched the actor.
	 *
	 * @param requestInfo
	 */
	@JsonIgnore
	public void setTokenUserID ( final OBRequestInfo requestInfo )
	{
		// Without a request or user, the previous token is kept, not cleared.
		if ((requestInfo != null) && (requestInfo.getUser() != null))
		{
			tokenUserID = generateTokenUserID( requestInfo.getConsoleID(), requestInfo.getUser().getLogin() );
		}
	}

	/** Reset the Indicator. */
	public void reset ()
	{
		status = PROGRESSION_STATUS.NONE;
		currentItem = 0;
		maxItems = 0;
		tokenUserID = null;
	}

	/**
	 * Reset the progress indicator if the token user is saved. If there is no token set, this
	 * progress indicator can be reset. If the user token is TOKEN_ALL_USER, this progress indicator can
	 * be reset. If the user token is the same of saved user token, this progress indicator can be
	 * reset.
	 *
	 * @param pTokenUserID
	 *            the user token
	 * @return true if the reset is applied otherwise false.
	 */
	public boolean resetFromUser ( final String pTokenUserID )
	{
		// Allowed when no owner is set, the token matches, or TOKEN_ALL_USER is passed. A null
		// token succeeds only without an owner.
		if ((tokenUserID == null) || tokenUserID.equals( pTokenUserID ) || ((pTokenUserID != null) && pTokenUserID.equals( TOKEN_ALL_USER )))
		{
			// If there is a user, the other user can't reset the progression indicator
			reset();
			return true;
		}
		return false;
	}

	/**
	 * @return true if the progress indicator can start: no job has been started yet or the last
	 *         job is finished.
	 */
	public boolean canStart ()
	{
		return (status == PROGRESSION_STATUS.NONE) || (status == PROGRESSION_STATUS.FINISH);
	}

	/**
	 * Start a new job if possible. The current item is reset.
	 *
	 * @return true if the job has been started otherwise false.
	 */
	public synchronized boolean start ()
	{
		// Check and set run under the instance lock, so of two concurrent start calls only one
		// returns true. maxItems and the user token are kept.
		if (canStart())
		{
			status = PROGRESSION_STATUS.INIT;
			currentItem = 0;
			return true;
		}
		else
		{
			return false;
		}
	}

	public void incrementCurrent ()
	{
		++currentItem;
		// Capped at maxItems; while maxItems is 0 the counter stays at 0, so set the maximum
		// first.
		if (currentItem > maxItems)
		{
			currentItem = maxItems;
		}
	}

	/**
	 * Terminate the job. The status is set to FINISH and the user token is cleared.
	 */
	public void terminate ()
	{
		status = PROGRESSION_STATUS.FINISH;
		// Clearing the owner lets any caller reset afterwards.
		tokenUserID = null;
	}

	/**
	 * @param pConsoleID
	 *            the name of the console
	 * @param pUserLogin
	 * @return the token that identify a user for the console id
	 */
	public static String generateTokenUserID ( final String pConsoleID, final String pUserLogin )
	{
		// Example: "c1" and "u1" give "c1", the separator, then "u1"; a null part becomes "null".
		return pConsoleID + TOKEN_USER_SEPARATOR + pUserLogin;
	}

}
