package com.drarotro.easycapture.core.accounting.entries;

/**
 * Enum describing the Meaning of an account (Debit or Credit)
 */
public enum Meaning {

    DEBIT,
    CREDIT;

    /**
     * CREDIT is the value used when no meaning is given.
     */
    public static Meaning getDefaultValue() {
        return Meaning.CREDIT;
    }

    /**
     * With only two values, anything that is not DEBIT flips to DEBIT.
     */
    public Meaning getOpposite() {
        if (this == Meaning.DEBIT) {
            return Meaning.CREDIT;
        } else {
            return Meaning.DEBIT;
        }
    }
}
