/*
 * Records delivery of a document through a script output, together with the date its export
 * started, which callers set and read. The delivery state comes from DocumentOutput.
 */
package com.drarotro.easycapture.core.model.bean.output;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.configuration.MessagesI18n;
import com.drarotro.easycapture.core.model.output.OutputType;

import java.util.Date;

public class DocumentOutputScript extends DocumentOutput {
	
	private Date exportStartDate;

	@JsonCreator
	public DocumentOutputScript(@JsonProperty("state") STATE pState, @JsonProperty("exportStartDate") Date pExportStartDate) {
		super(OutputType.SCRIPT, pState);
		
		exportStartDate = pExportStartDate;
	}
	/**
	 * Starts as WAITING with the given export start date, which may be null.
	 */
	public DocumentOutputScript(@JsonProperty("exportStartDate") Date pExportStartDate) {
		this(STATE.WAITING, pExportStartDate);
	}

	@Override
	public String getType() {
		return "DocumentOutputScript";
	}

	@Override
	public String getLogMessage(MessagesI18n pMessages, boolean sendAuto) {
		// sendAuto does not change the message: SENT always gives the manual script key, and any
		// other state gives the failure key.
		if (getState() == DocumentOutput.STATE.SENT){
			return pMessages.getMessage("log.message.document.send.manually.script");
		} else {
			return pMessages.getMessage("log.message.document.send.manually.script.failed");
		}
	}

	public Date getExportStartDate() {
		return exportStartDate;
	}
	public void setExportStartDate(Date pExportStartDate) {
		exportStartDate = pExportStartDate;
	}

}
