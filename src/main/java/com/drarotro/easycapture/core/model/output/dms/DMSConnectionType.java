/*
 * Authentication modes; DMSConfig picks Basic_Authentification when login and password are
 * non-empty, otherwise API_Key.
 */
package com.drarotro.easycapture.core.model.output.dms;

public enum DMSConnectionType {
    Basic_Authentification,
    API_Key
}
