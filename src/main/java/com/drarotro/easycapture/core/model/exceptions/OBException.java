/*
 * Base checked exception for the application's own errors, with optional cause chaining.
 */
package com.drarotro.easycapture.core.model.exceptions;

public class OBException extends Exception {
	
	public OBException(String message) {
        super(message);
    }
	
	public OBException(String message, Throwable cause) {
        super(message, cause);
    }
	
}
