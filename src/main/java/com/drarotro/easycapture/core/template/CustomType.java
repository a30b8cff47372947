/*
 * Enum with two constants, BUYER and THIRDPART.
 */
package com.drarotro.easycapture.core.template;

public enum CustomType {
    BUYER, THIRDPART
}
