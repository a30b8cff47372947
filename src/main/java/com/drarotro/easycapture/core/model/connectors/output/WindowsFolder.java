/*
 * Output connector settings holding a scheduled-export flag, a document count and a GATHER_OPTION,
 * read from JSON through the annotated constructor.
 */
package com.drarotro.easycapture.core.model.connectors.output;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(
		use = JsonTypeInfo.Id.NAME,
		include = JsonTypeInfo.As.PROPERTY,
		property = "type"
)
public class WindowsFolder extends AOutputConnector {

	public enum GATHER_OPTION{
		BUYER,
		THIRDPART,
		DOCUMENT_TYPE,
		ALL;
	}

	private boolean scheduledExport;
	private int nbScheduledDocuments;
	private WindowsFolder.GATHER_OPTION gatherOption;

	/**
	 * Missing JSON fields fall back to false, 0 and null respectively.
	 */
	@JsonCreator
	public WindowsFolder(@JsonProperty("id") String id, @JsonProperty("activated") boolean activated, @JsonProperty("scheduledExport") boolean scheduledExport,
						 @JsonProperty("nbScheduledDocuments") int nbScheduledDocuments, @JsonProperty("gatherOption") GATHER_OPTION gatherOption) {
		// The type is fixed here regardless of the JSON input, so every instance reports
		// "WindowsFolder" to AConnector.
		super(id, "WindowsFolder", activated);
		this.scheduledExport = scheduledExport;
		this.nbScheduledDocuments = nbScheduledDocuments;
		this.gatherOption = gatherOption;
	}

	/**
	 * Although it starts with get rather than is, Jackson still maps this boolean getter to the
	 * scheduledExport property used by the constructor.
	 */
	public boolean getScheduledExport() {
		return scheduledExport;
	}

	public void setScheduledExport(boolean scheduledExport) {
		this.scheduledExport = scheduledExport;
	}

	public int getNbScheduledDocuments() {
		return nbScheduledDocuments;
	}

	public void setNbScheduledDocuments(int nbScheduledDocuments) {
		this.nbScheduledDocuments = nbScheduledDocuments;
	}

	public GATHER_OPTION getGatherOption() {
		return gatherOption;
	}

	public void setGatherOption(GATHER_OPTION gatherOption) {
		this.gatherOption = gatherOption;
	}

}
