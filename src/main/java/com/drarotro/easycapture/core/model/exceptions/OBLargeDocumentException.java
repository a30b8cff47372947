/*
 * Checked OBException subtype that callers can catch separately, carrying a message and optionally
 * a cause.
 */
package com.drarotro.easycapture.core.model.exceptions;

public class OBLargeDocumentException extends OBException {
	
	public OBLargeDocumentException(String message) {
        super(message);
    }
	
	public OBLargeDocumentException(String message, Throwable cause) {
        super(message, cause);
    }
	
}
