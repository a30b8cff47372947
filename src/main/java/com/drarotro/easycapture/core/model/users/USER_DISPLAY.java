/*
 * Display modes that decide which users a mode is open to.
 */
package com.drarotro.easycapture.core.model.users;

public enum USER_DISPLAY
{
	CAPTURE,
	DMS,
	DMS_CAPTURE;

	public boolean isAccessibleFrom(OBUser pUser)
	{
		if (pUser instanceof DMSUser)
		{
			DMSUser dmsUser = (DMSUser) pUser;
			if (dmsUser.getUserDisplay() == this || dmsUser.getUserDisplay() == DMS_CAPTURE)
			{
				return true;
			}

		}
		// Non-DMS users, and DMS users whose mode does not cover this one, reach only CAPTURE.
		return this == CAPTURE;
	}

	public static USER_DISPLAY getValueFromWS(String pSource)
	{
		USER_DISPLAY user_display = USER_DISPLAY.valueOf(pSource);
		// valueOf throws for an unknown or null name; DMS_CAPTURE is returned as CAPTURE.
		return user_display == DMS_CAPTURE ? CAPTURE : user_display;
	}
}
