/*
 * Declares a fixed set of five generation kinds, NONE first.
 */
package com.drarotro.easycapture.core.accounting.entries;

public enum GenerationType {
    NONE,
    INDEX_BINDING,
    PERIOD_DIVISION,
    DISCOUNT_RATE,
    DISCOUNT_RATE_GAP,
    ;
}
