/*
 * Token kind numbers for the DMS path grammar; tokenImage gives each kind's display text at the
 * index equal to its number, so tokenImage[SLASH] is "<SLASH>".
 */
package com.drarotro.easycapture.core.model.output.dms.grammar;

public interface DMSParserConstants {
	int EOF = 0;
	int SLASH = 1;
	int CHEVRON_OPEN = 2;
	int CHEVRON_CLOSE = 3;
	int IDFOLDER = 4;
	int SYSTEM_DATE = 5;
	int SPACE = 6;
	int DATE_FORMAT = 7;
	int STRING = 8;
	int INT = 9;
	int LINK_CHAR = 10;
	int DEFAULT = 0;
	String[] tokenImage = { "<EOF>", "<SLASH>", "\"<\"", "\">\"", "\"idFolder\"", "\"systemDate\"", "\" \"", "<DATE_FORMAT>",
			"<STRING>", "<INT>", "<LINK_CHAR>", };
}
