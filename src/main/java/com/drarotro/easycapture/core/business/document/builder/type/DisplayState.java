/*
 * Three display states: ALTERABLE, UNALTERABLE and INVISIBLE; no behaviour here.
 */
package com.drarotro.easycapture.core.business.document.builder.type;

public enum DisplayState {
    ALTERABLE, UNALTERABLE, INVISIBLE
}
