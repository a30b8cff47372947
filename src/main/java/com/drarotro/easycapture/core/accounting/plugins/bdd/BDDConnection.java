/*
 * Holds one connection string, which Jackson fills from the JSON property connexionString. crypt
 * and unCrypt replace that string in place with the result of the given OBCrypto.
 */
package com.drarotro.easycapture.core.accounting.plugins.bdd;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.common.tools.crypto.OBCrypto;

@SuppressWarnings("UnusedDeclaration")
public class BDDConnection {

	private String connexionString;

	@JsonCreator
	public BDDConnection(@JsonProperty("connexionString") String connexionString) {
		this.connexionString = connexionString;
	}

	public String getConnexionString() {
		return connexionString;
	}

	public void setConnexionString(String connexionString) {
		this.connexionString = connexionString;
	}

	/**
	 * A null string is left alone. No flag records the current state, so calling crypt twice
	 * applies encrypt twice.
	 */
	public void crypt(OBCrypto obCrypto) {
		if (connexionString != null) {
			connexionString = obCrypto.encrypt(connexionString);
		}
	}

	public void unCrypt(OBCrypto obCrypto) {
		if (connexionString != null) {
			connexionString = obCrypto.decrypt(connexionString);
		}
	}

}
