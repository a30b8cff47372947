/*
 * A log entry recording which user performed which action, on which topic and target, sealed by a
 * SHA-1 checksum so it can be checked as a leaf of the checksum tree. The short constructor stamps
 * the current time and computes the checksum at once. The JSON constructor keeps the stored
 * checksum as it is, so checkIsValid later compares it with one recomputed from the loaded fields.
 */
package com.drarotro.easycapture.core.model.logs;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.common.utils.DataUtil;

import java.util.Date;

import org.jongo.marshall.jackson.oid.MongoId;
import org.jongo.marshall.jackson.oid.MongoObjectId;

@SuppressWarnings("unused")
public class  Log extends ChecksumTree
{
    @MongoObjectId
    @MongoId
    private String id;

    public static final String APPLICATION_ID = "APPLICATION";

    private Date date;
	private String message;
	private ACTION action;
	private String user;
	private TOPIC topic;
	/**
	 * Part of the checksum key.
	 */
	private long identifier;
	private String targetID;

	/**
	 * Type of log 'verb' action
	 */
	public static enum ACTION
	{
		ABSORPTION, DELETE, ADD, UPDATE, START, STOP, INTERPRET, SEND, SPLIT, MERGE, VALIDATE, EXPORT,REINTERPRET
	}

	/**
	 * Type of the log topic
	 */
	public static enum TOPIC
	{
		DOCUMENTS, USERS, GROUPS, TEMPLATES, ACCOUNTS, APPLICATION, LICENCES, SUPPLIERS, THIRDPART, BUYERS, OUTPUT, ACCOUNT_ENTRY, ACCOUNT_BUNDLE, DMS, THIRDPART_TEMPLATES, DOCUMENT_TYPE, THIRDPART_TYPE, LEDGER_TYPE
	}

	@JsonCreator
	public Log(@JsonProperty("Id") String id,
			   @JsonProperty("identifier") long identifier,
			   @JsonProperty("date") Date date,
			   @JsonProperty("parent") String parent,
			   @JsonProperty("message") String message,
			   @JsonProperty("action") ACTION action,
			   @JsonProperty("user") String user,
			   @JsonProperty("topic") TOPIC topic,
			   @JsonProperty("targetID") String targetID,
			   @JsonProperty("checksum") String checksum)
	{
		super(checksum, parent);

		this.id = id;
		this.identifier = identifier;
		this.date = date;
		this.message = message;
		this.action = action;
		this.user = user;
		this.topic = topic;
		this.targetID = targetID;
	}


	/**
	 * identifier is still 0 here, so the checksum is built with 0 until setIdentifier recomputes
	 * it.
	 */
	public Log(String message, ACTION action, TOPIC topic, String targetID, String user) {

		this.message = message;
		this.action = action;
		this.topic = topic;
		this.targetID = targetID;
		this.user = user;
		date = new Date();
		checksum = generateChecksum();
	}


	/**
	 * Joins the fields in a fixed order with no separator. Null fields enter as the text null, and
	 * the date enters through Date.toString, which drops milliseconds.
	 */
	@Override
	protected String generateChecksum() {

		String key = "";
		key += identifier;
		key += date;
		key += message;
		key += action;
		key += user;
		key += topic;
		key += targetID;
		key += "LOG_CHECKSUM_SALT_PLACEHOLDER";

		return DataUtil.generateSHA1String(key);
	}

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public long getIdentifier() {
		return identifier;
	}

	/**
	 * Recomputes the checksum because identifier is part of its key.
	 */
	public void setIdentifier(long identifier) {
		this.identifier = identifier;
		this.checksum = generateChecksum();
	}

	public ACTION getAction() {
		return action;
	}

	public void setAction(ACTION action) {
		this.action = action;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public TOPIC getTopic() {
		return topic;
	}

	public void setTopic(TOPIC topic) {
		this.topic = topic;
	}

	public String getTargetID() {
		return targetID;
	}

	public void setTargetID(String targetID) {
		this.targetID = targetID;
	}
}
