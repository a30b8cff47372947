/*
 * Records delivery of a document to a folder output, with no data beyond the state held by
 * DocumentOutput. Its log message is chosen from that state and from whether the send was
 * automatic.
 */
package com.drarotro.easycapture.core.model.bean.output;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.configuration.MessagesI18n;
import com.drarotro.easycapture.core.model.output.OutputType;

@JsonTypeInfo(
		use = JsonTypeInfo.Id.NAME,
		include = JsonTypeInfo.As.PROPERTY,
		property = "type")
public class DocumentOutputFolder extends DocumentOutput {


	@JsonCreator
	public DocumentOutputFolder(@JsonProperty("state") STATE pState) {
		super(OutputType.FOLDER, pState);
	}
	/**
	 * Starts as WAITING.
	 */
	public DocumentOutputFolder() {
		this(STATE.WAITING);
	}

	@Override
	public String getType() {
		return "DocumentOutputFolder";
	}

	@Override
	public String getLogMessage(MessagesI18n pMessages, boolean sendAuto) {
		// SENT gives the automatic or the manual success key depending on sendAuto; every other
		// state, such as WAITING or IN_PROGRESS, gives the failure key.
		if (getState() == DocumentOutput.STATE.SENT){
			if (sendAuto) {
				return pMessages.getMessage("log.message.document.send.automatically.folder");
			} else {
				return pMessages.getMessage("log.message.document.send.manually.folder");
			}
		} else {
			return pMessages.getMessage("log.message.document.send.manually.folder.failed");

		}
	}

}
