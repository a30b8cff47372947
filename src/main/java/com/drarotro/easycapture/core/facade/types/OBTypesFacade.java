/*
 * Bundles the document types, third-part types and ledger types with the name of the default
 * document type so they travel as one value. The constructor stores each list as given, and the
 * setters replace them the same way. Nothing here copies, checks or filters the lists, so the
 * caller that built them and every reader of this object share the same list instances.
 */
package com.drarotro.easycapture.core.facade.types;

import com.drarotro.easycapture.core.model.accounting.LedgerType;
import com.drarotro.easycapture.core.model.part.ThirdPartType;
import com.drarotro.easycapture.core.template.DocumentType;

import java.util.List;

public class OBTypesFacade {

	private List<DocumentType> documentTypes;
	private List<ThirdPartType> thirdPartTypes;
	private List<LedgerType> ledgerTypes;
	/**
	 * Held as a plain string, not a DocumentType. Nothing here checks that it matches an entry in
	 * documentTypes.
	 */
	private String defaultDocumentType;

	public OBTypesFacade(List<DocumentType> documentTypes, List<ThirdPartType> thirdPartTypes,
                        List<LedgerType> ledgerTypes, String defaultDocumentType) {
		this.documentTypes = documentTypes;
		this.thirdPartTypes = thirdPartTypes;
		this.ledgerTypes = ledgerTypes;
		this.defaultDocumentType = defaultDocumentType;
	}

	public List<DocumentType> getDocumentTypes() {
		return documentTypes;
	}

	public void setDocumentTypes(List<DocumentType> documentTypes) {
		this.documentTypes = documentTypes;
	}

	public List<ThirdPartType> getThirdPartTypes() {
		return thirdPartTypes;
	}

	public void setThirdPartTypes(List<ThirdPartType> thirdPartTypes) {
		this.thirdPartTypes = thirdPartTypes;
	}

	public List<LedgerType> getLedgerTypes() {
		return ledgerTypes;
	}

	public void setLedgerTypes(List<LedgerType> ledgerTypes) {
		this.ledgerTypes = ledgerTypes;
	}
    
    public String getDefaultDocumentType() {
        return defaultDocumentType;
    }

    public void setDefaultDocumentType(String defaultDocumentType) {
        this.defaultDocumentType = defaultDocumentType;
    }
}
