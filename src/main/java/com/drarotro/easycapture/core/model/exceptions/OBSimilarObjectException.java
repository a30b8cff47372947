package com.drarotro.easycapture.core.model.exceptions;

/**
 * Exception d'indication qu'un objet possede deja des attributs identiques
 */
public class OBSimilarObjectException extends OBException {
	
	/**
	 * Carries only a message; no cause can be attached to this exception.
	 */
	public OBSimilarObjectException(String message) {
        super(message);
    }
	
}
