/*
 * Checked OBException subtype carrying a message and, through the second constructor, an
 * underlying cause.
 */
package com.drarotro.easycapture.core.model.exceptions;

public class OBFileException extends OBException {
	
	public OBFileException(String message) {
        super(message);
    }
	
	public OBFileException(String message, Throwable cause) {
        super(message, cause);
    }
}
