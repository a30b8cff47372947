/*
 * Holds the file path, user and password of a company file connection along with the mappings from
 * document types to fields. The password field holds plain or encrypted text depending on which of
 * crypt and unCrypt was called last, so the two calls must alternate: two crypt calls in a row
 * encrypt twice. clone copies the mapping structure deeply but carries the password in its current
 * form.
 */
package com.drarotro.easycapture.core.accounting.plugins.sage;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.common.tools.crypto.OBCrypto;
import com.drarotro.easycapture.core.accounting.template.export.sage.mapping.OMDocumentMapping;
import com.drarotro.easycapture.core.accounting.template.export.sage.mapping.OMField;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Connection to a Sage company file through Sage Objets Métiers (OM), with the mapping of each document type to OM fields.
 */
@SuppressWarnings("UnusedDeclaration")
public class SageOMConnection {

	private String filePath;
	private String user;
	private String password;
	/**
	 * Entries may be null; removeDocumentType skips such entries and clone keeps them as null
	 * rather than failing.
	 */
	private List<OMDocumentMapping> documentMappings;

	@JsonCreator
	public SageOMConnection(@JsonProperty("filePath") String filePath, @JsonProperty("user") String user,
			@JsonProperty("password") String password,
			@JsonProperty("documentMappings") List<OMDocumentMapping> documentMappings) {
		this.filePath = filePath;
		this.user = user;
		this.password = password;
		this.documentMappings = documentMappings;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public List<OMDocumentMapping> getDocumentMappings() {
		return documentMappings;
	}

	public void setDocumentMappings(List<OMDocumentMapping> documentMappings) {
		this.documentMappings = documentMappings;
	}

	public void crypt(OBCrypto obCrypto) {
		if (password != null) {
			password = obCrypto.encrypt(password);
		}
	}

	public void unCrypt(OBCrypto obCrypto) {
		if (password != null) {
			password = obCrypto.decrypt(password);
		}
	}

	/**
	 * Removes the mappings of a document type.
	 * @param documentTypeId id of the document type
	 * @return true if a mapping was removed
	 */
	public boolean removeDocumentType(String documentTypeId) {
		if (documentMappings == null || documentTypeId == null) {
			return false;
		}
		// Drops every mapping of that document type, not just the first, and reports true if at
		// least one was removed.
		return documentMappings.removeIf(m -> m != null && documentTypeId.equals(m.getDocumentType()));
	}

	@Override
	public SageOMConnection clone() {
		List<OMDocumentMapping> mappings = null;
		if (documentMappings != null) {
			// Each mapping and each field is rebuilt, so editing the copy's lists leaves this
			// connection untouched; null mappings, null field lists and null fields stay null.
			mappings = documentMappings.stream()
					.map(m -> m == null ? null : new OMDocumentMapping(m.getDocumentType(),
							m.getOmFields() == null ? null : m.getOmFields().stream()
									.map(f -> f == null ? null : new OMField(f.getIndexID(), f.getOmFieldID()))
									.collect(Collectors.toCollection(ArrayList::new))))
					.collect(Collectors.toCollection(ArrayList::new));
		}
		return new SageOMConnection(filePath, user, password, mappings);
	}

}
