/*
 * Checked OBException subtype that callers can catch on its own, built from a message and
 * optionally a cause.
 */
package com.drarotro.easycapture.core.model.exceptions;

public class OBCryptedFileException extends OBException {
	public OBCryptedFileException(String message) {
        super(message);
    }
	
	public OBCryptedFileException(String message, Throwable cause) {
        super(message, cause);
    }
}
