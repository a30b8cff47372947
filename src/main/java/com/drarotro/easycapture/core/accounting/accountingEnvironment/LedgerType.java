package com.drarotro.easycapture.core.accounting.accountingEnvironment;

/**
 * This class defines type for ledger
 *
 */
public enum LedgerType {
    /**
     * Ledger kinds. EMPTY is a value of its own and is not the same as null.
     */
    SALES,
    PURCHASE,
    EMPTY
}
