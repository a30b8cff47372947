/*
 * Kinds of forbidden-character handling; ForbiddenCharProcess substitutes characters only for
 * REPLACE.
 */
package com.drarotro.easycapture.core.model.output;

public enum ForbiddenCharAction {
    NONE,
    REPLACE,
    BLOCK;

}
