/*
 * Right identified by the name of a PAGE_RIGHT constant; Jackson restores it from the Identifier
 * string, which is not checked against the enum.
 */
package com.drarotro.easycapture.core.model.users.Rights;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class PageRight extends Right
{
	/**
	 * Group and OBUser compare stored identifiers with name(), so renaming a constant stops
	 * matching rights saved under the old name.
	 */
	public enum PAGE_RIGHT
	{
		VIDEOCODAGE,
		SERVEUR_CONNECTION,
		MANAGE_BUYER,
		MANAGE_THIRDPART,
		MANAGE_INDEX,
		MANAGE_GENERAL,
		INFORMATION,
		LICENCE_ACTIVATION,
		DISPLAY_PAGE,
		MANAGE_DMS,
		MANAGE_USER,
		MANAGE_GROUP,
		USER_ACCOUNT,
		ACCOUNTS_ENTRY,
		TAB_MANAGE_ACCOUNT,
		MANAGE_ACCOUNTS_OUTPUT,
		MANAGE_ACCOUNTS_IMPORT,
		MANAGE_ACCOUNTS_BUNDLES,
		MANAGE_ACCOUNTS_DISPLAY,
		MANAGE_ACCOUNTS_CONFIGURATION,
		PAGE_RIGHT_EDIT_ACCOUNT,
		PAGE_RIGHT_VIEW_LOGS,
		MANAGE_SESSION,
		ARCHIVE_BDD,
		MANAGE_TEMPLATE,
		MANAGE_THIRDPART_INDEX,
		MANAGE_TYPES,
		MANAGE_EXPORT_FOLDER_BUNDLE,
		MANAGE_ERROR_DOCS,
		ANALYTICALBREACKDOWN,
		MAINTENANCE
	}

	public PageRight(PAGE_RIGHT identifier)
	{
		super(identifier.name());
	}

	@JsonCreator
	public PageRight(@JsonProperty("Identifier") String identifier)
	{
		super(identifier);
	}
}
