/*
 * Enumerates the keys under which user display choices are stored.
 */
package com.drarotro.easycapture.core.model.users.profil;

public enum UserDisplayChoiceID {

    AnalyticalBD_tabItem,
    ArticleLinePopup,
    Videocodage_ShowIndexOnEmptyThridPart,
    LockValue_OnManualEntries,
    KeepFilterDMSTask;

}
