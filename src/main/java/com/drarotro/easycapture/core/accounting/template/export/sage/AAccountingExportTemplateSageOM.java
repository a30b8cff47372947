/*
 * Base template that holds a list of named Sage connections for the OM and OMC variants.
 * Encryption, decryption and document-type removal are all delegated to each connection in turn.
 * Subclasses supply the type string, which is forwarded to the parent constructor.
 */
package com.drarotro.easycapture.core.accounting.template.export.sage;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.common.tools.crypto.OBCrypto;
import com.drarotro.easycapture.core.accounting.plugins.sage.SageOMConnection;
import com.drarotro.easycapture.core.accounting.template.export.AccountingExportTemplate;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;

import java.util.List;

public class AAccountingExportTemplateSageOM extends AccountingExportTemplate {

	/**
	 * Each pair couples a string key with its connection settings. Null is accepted and treated as
	 * an empty list by the methods below.
	 */
	private List<OBPairValue<String, SageOMConnection>> sageConnections;
	

	
	@JsonCreator
	public AAccountingExportTemplateSageOM(@JsonProperty("Id") String id, @JsonProperty("name") String name, @JsonProperty("templateDefault") boolean templateDefault, @JsonProperty("crypted") boolean pCrypted, @JsonProperty("sageConnections") List<OBPairValue<String, SageOMConnection>> pSageConnections, @JsonProperty("type") String type) {
		// The parent expects type before the crypted flag, so the argument order differs from this
		// constructor's.
		super(id, name, templateDefault,type,pCrypted);
		this.sageConnections = pSageConnections;
	}

	
	/**
	 * @return the sageConnections
	 */
	public List<OBPairValue<String, SageOMConnection>> getSageConnections() {
		return this.sageConnections;
	}

	
	/**
	 * @param sageConnections the sageConnections to set
	 */
	public void setSageConnections(List<OBPairValue<String, SageOMConnection>> sageConnections) {
		this.sageConnections = sageConnections;
	}


	@Override
	public void doCrypt(OBCrypto obCrypto) {
		// A null list is a no-op. Otherwise every connection encrypts itself with the given crypto
		// helper.
		if (this.sageConnections == null) return;
		this.sageConnections.forEach(obp -> {
			obp.getValue().crypt(obCrypto);
		});

	}


	@Override
	public void doUnCrypt(OBCrypto obCrypto) {
		// Mirrors doCrypt, letting each connection decrypt itself.
		if (this.sageConnections == null) return;
		this.sageConnections.forEach(obp -> {
			obp.getValue().unCrypt(obCrypto);
		});

	}

	@Override
	public boolean removeDocumentType(String pDocumentTypeID) {
		if (sageConnections== null) return false;
		boolean needUpdate = false;
		for (OBPairValue<String,SageOMConnection> sc : sageConnections) {
			if (sc.getValue() != null) {
				// The |= operator visits every connection even after one reports a change. The
				// method returns true if any connection dropped the document type, and pairs with
				// a null connection are skipped.
				needUpdate |= sc.getValue().removeDocumentType(pDocumentTypeID);
			}
		}
		return needUpdate;
	}	

	
}
