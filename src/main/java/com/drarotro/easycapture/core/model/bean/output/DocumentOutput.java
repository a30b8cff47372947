/*
 * Base type for a document's delivery to one output target, holding which target it is and its
 * delivery state. When Jackson writes an output it adds a "type" property. When it reads one, that
 * property selects DocumentOutputDMS, DocumentOutputFolder or DocumentOutputScript. Each subclass
 * returns its registered name from getType and builds its own log message from the state.
 */
package com.drarotro.easycapture.core.model.bean.output;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.configuration.MessagesI18n;
import com.drarotro.easycapture.core.model.output.OutputType;

@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = DocumentOutputDMS.class, name = "DocumentOutputDMS"),
        @JsonSubTypes.Type(value = DocumentOutputFolder.class, name = "DocumentOutputFolder"),
        @JsonSubTypes.Type(value = DocumentOutputScript.class, name = "DocumentOutputScript")})
public abstract class DocumentOutput {

	// No transitions are enforced; setState accepts any value at any time.
	public enum STATE{
		SENT,FAILED,WAITING,IN_PROGRESS
    }
	
	private OutputType outputKey;
	private STATE state;
	
	@JsonCreator
	public DocumentOutput(@JsonProperty("outputKey") OutputType pOutputKey, @JsonProperty("state")STATE pState) {
		this.outputKey = pOutputKey;
		state = pState;
	}
	
	public OutputType getOutputKey() {
		return outputKey;
	}
	public void setOutputKey(OutputType pOutputKey) {
		this.outputKey= pOutputKey;
	}
	public STATE getState() {
		return state;
	}
	public void setState(STATE pState) {
		this.state = pState;
	}

	// Each subclass returns the same name it is registered under in JsonSubTypes above.
	public abstract String getType();
	public abstract String getLogMessage(MessagesI18n pMessages, boolean sendAuto);
}
