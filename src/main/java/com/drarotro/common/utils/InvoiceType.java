package com.drarotro.common.utils;

/**
 * Types of recognised invoice.<br>
 * <ul>
 * <li>MonoRate for invoices with 0 or 1 VAT rate</li>
 * <li>MultiRate for others</li>
 * </ul>
 * 
 *
 */
public enum InvoiceType {
    MonoRate,
    /**
     * Two or more VAT rates.
     */
    MultiRate
}
