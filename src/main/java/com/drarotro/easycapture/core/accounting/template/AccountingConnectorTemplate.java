/*
 * Base class for connector templates stored through Jongo, where id maps to the Mongo ObjectId and
 * Jackson picks the concrete class from the existing type property. The crypted flag records
 * whether subclass data is currently in encrypted form. crypt and unCrypt check the flag, call
 * doCrypt or doUnCrypt, and then flip it, so a second call in the same direction does nothing.
 * Subclasses only convert their own fields.
 */
package com.drarotro.easycapture.core.accounting.template;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.tools.crypto.OBCrypto;

import org.jongo.marshall.jackson.oid.MongoId;
import org.jongo.marshall.jackson.oid.MongoObjectId;

@SuppressWarnings("UnusedDeclaration")
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type")
public abstract class AccountingConnectorTemplate {

	@MongoObjectId
	@MongoId
	private String id;
	private String name;
	private boolean crypted;
	private boolean templateDefault;
	private String type;

	@JsonCreator
	public AccountingConnectorTemplate(@JsonProperty("Id") String id, @JsonProperty("name") String name, @JsonProperty("templateDefault") boolean templateDefault, @JsonProperty("type") String type, @JsonProperty("crypted") boolean pCrypted) {
		this.crypted = false;
		this.id = id;
		this.name = name;
		this.templateDefault = templateDefault;
		this.type = type;
		this.crypted = pCrypted;
	}

	public void setTemplateDefault(boolean templateDefault) {
		this.templateDefault = templateDefault;
	}

	public boolean getTemplateDefault() {
		return templateDefault;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean getCrypted() {
		return crypted;
	}

	public void setCrypted(boolean crypted) {
		this.crypted = crypted;
	}

	/**
	 * The flag is set only after doCrypt returns, so an exception thrown there leaves crypted
	 * false and a later call retries.
	 */
	public void crypt(OBCrypto obCrypto) {
		if (crypted) {
			return;
		}
		doCrypt(obCrypto);
		this.crypted = true;
	}

	public void unCrypt(OBCrypto obCrypto) {
		if (!crypted) {
			return;
		}
		doUnCrypt(obCrypto);
		this.crypted = false;
	}

	/**
	 * Runs only while crypted is false. The matching doUnCrypt runs only while it is true, so each
	 * hook can assume which form its fields are in.
	 */
	protected abstract void doCrypt(OBCrypto obCrypto);

	protected abstract void doUnCrypt(OBCrypto obCrypto);
}
