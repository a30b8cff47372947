/*
 * Unchecked exception the Mongo DAOs use to wrap lower-level failures, such as an unknown host, so
 * callers need not declare them; each constructor only forwards to RuntimeException.
 */
package com.drarotro.easycapture.core.dao.bean;

public class DaoDatabaseException extends RuntimeException {
    public DaoDatabaseException() {
        super();
    }

    public DaoDatabaseException(final String pMessage) {
        super(pMessage);
    }

    public DaoDatabaseException(final String pMessage, final Throwable pCause) {
        super(pMessage, pCause);
    }

    public DaoDatabaseException(final Throwable pCause) {
        super(pCause);
    }

    public DaoDatabaseException(final String pMessage, final Throwable pCause, final boolean pEnableSuppression, final boolean pWritableStackTrace) {
        super(pMessage, pCause, pEnableSuppression, pWritableStackTrace);
    }
}
