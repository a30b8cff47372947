package com.drarotro.easycapture.core.model.exceptions;

/**
 * Classe pour les divisions par zéro
 */
public class OBDivisionByZeroException extends OBException {

	/**
	 * Checked, unlike ArithmeticException, so callers must catch or declare it.
	 */
	public OBDivisionByZeroException(String message) {
        super(message);
    }

}
