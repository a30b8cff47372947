/*
 * Enumerates the popups whose display a ConfigPopupShow entry controls.
 */
package com.drarotro.easycapture.core.model.users.profil;

public enum PopupID {
    
    popup_export_default,
    
    popup_export_bundle_doc_notSend,
    
    popup_export_script;
    
}
