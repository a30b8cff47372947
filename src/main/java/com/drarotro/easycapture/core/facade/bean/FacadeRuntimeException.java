/*
 * Unchecked exception for facade failures, thrown by InvoiceWorkflowFacade when a document is held
 * by another editor; each constructor passes its arguments to the matching RuntimeException
 * constructor.
 */
package com.drarotro.easycapture.core.facade.bean;

public class FacadeRuntimeException extends RuntimeException {
    public FacadeRuntimeException() {
        super();
    }

    public FacadeRuntimeException(String message) {
        super(message);
    }

    public FacadeRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public FacadeRuntimeException(Throwable cause) {
        super(cause);
    }

    public FacadeRuntimeException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
