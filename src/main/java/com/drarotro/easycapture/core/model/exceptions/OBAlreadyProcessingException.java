package com.drarotro.easycapture.core.model.exceptions;

/**
 * Exception d'indication qu'une demande comme un scan ou un téléversement est en cours de traitement
 */
public class OBAlreadyProcessingException extends OBException {
	
	/**
	 * Carries only a message; no cause can be attached to this exception.
	 */
	public OBAlreadyProcessingException(String message) {
        super(message);
    }
	
}
