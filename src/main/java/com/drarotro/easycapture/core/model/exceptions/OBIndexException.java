package com.drarotro.easycapture.core.model.exceptions;

/**
 * Pour les index qui ne s'affiche pas
 */
public class OBIndexException extends OBException{

	/**
	 * Carries only a message; no cause can be attached to this exception.
	 */
	public OBIndexException(String message) {
        super(message);
    }
}
