/*
 * Tracks the delivery record of one document for each output type and answers status questions
 * about them. Entries live in a map keyed by OutputType. setOutput and initOutput add them, and
 * removeOldOutputs prunes them. The status checks read each entry's STATE: WAITING, IN_PROGRESS,
 * SENT or FAILED. The DMS entry has pass-through accessors for its tasks, document id and pending
 * comments, which return null or do nothing when no DMS entry exists. The two DocumentState fields
 * are only stored and exposed, and @JsonIgnore keeps the derived checks out of the JSON form.
 */
package com.drarotro.easycapture.core.model.bean.output;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.model.bean.DocumentState;
import com.drarotro.easycapture.core.model.output.OutputType;
import com.drarotro.easycapture.core.model.output.StandardOutput;
import com.drarotro.easycapture.core.model.output.dms.DMSComment;
import com.drarotro.easycapture.core.model.output.dms.workflow.DMSTask;
import com.drarotro.easycapture.core.model.users.DMSUser;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class DocumentOutputs {

	/**
	 * May be null when it is given through the JSON constructor or setOutputs; setOutput creates a
	 * new map on demand.
	 */
	private HashMap<OutputType, DocumentOutput> outputs;
	
	private DocumentState stateSuccess;
	
	private DocumentState stateFail;
	
	@JsonCreator
	public DocumentOutputs(	@JsonProperty("outputs") HashMap<OutputType, DocumentOutput> outputs,
			@JsonProperty("stateSuccess") DocumentState stateSuccess, @JsonProperty("stateFail") DocumentState stateFail) {
		this.outputs = outputs;
		this.stateSuccess = stateSuccess;
		this.stateFail = stateFail;
	}
	
	public DocumentOutputs() {
		this(new HashMap<>(), null, null);
	}
	
	public void setOutput(DocumentOutput pDocumentOutput) {
		if(pDocumentOutput == null) return;

		if(outputs==null) outputs = new HashMap<>();
		// One entry per key: a second output with the same getOutputKey replaces the first.
		outputs.put(pDocumentOutput.getOutputKey(), pDocumentOutput);
	}

	public DocumentOutputDMS getDMSOutput() {
		DocumentOutput docOut = getOutput(OutputType.DMS);
		// The cast assumes that whatever is stored under DMS is a DocumentOutputDMS.
		if(docOut != null) return (DocumentOutputDMS) docOut;
		return null;
	}

	public DocumentOutput getOutput(OutputType pOutput) {
		if(outputs==null || !outputs.containsKey(pOutput)) return null;
		
		return outputs.get(pOutput);
	}

	/**
	 * Returns a new map without the keys mapped to null, so changes to it do not reach this
	 * object.
	 */
	public Map<OutputType, DocumentOutput> getOutputsToMap() {
		HashMap<OutputType, DocumentOutput> result = new HashMap<>();
		outputs.forEach((key, value) -> {if(value != null) result.put(key, value);});
		return result;
	}

	@JsonIgnore
	public boolean isNotFailed(OutputType pOutputType) {
		// An absent type counts as not failed, so a check made before the output exists passes.
		if(outputs==null || outputs.isEmpty() || !outputs.containsKey(pOutputType)) return true;
		
		return outputs.get(pOutputType).getState() != DocumentOutput.STATE.FAILED;
	}

	@JsonIgnore
	public boolean isSentSuccess(OutputType pOutputType) {
		if(outputs==null || outputs.isEmpty() || !outputs.containsKey(pOutputType)) return false;
		
		return outputs.get(pOutputType).getState() == DocumentOutput.STATE.SENT;
	}

	@JsonIgnore
	public boolean isSentSuccess() {
		// With no outputs at all this reports success, whereas isSent requires at least one entry.
		if(outputs==null || outputs.isEmpty()) return true;
		
		return outputs.values().stream().allMatch(o -> o.getState() == DocumentOutput.STATE.SENT);
	}

	@JsonIgnore
	public boolean isOutputWaiting() {
		return outputs != null && outputs.values().stream().anyMatch(o -> o.getState() == DocumentOutput.STATE.WAITING);
	}

	@JsonIgnore
	public boolean isOutputInProgress() {
		return outputs != null && outputs.values().stream().anyMatch(o -> o.getState() == DocumentOutput.STATE.IN_PROGRESS);
	}

	@JsonIgnore
	public boolean isSent() {
		// Same as isSentSuccess() but false on an empty map: entries SENT and WAITING give false,
		// and two SENT entries give true.
		return outputs != null && !outputs.isEmpty() && isSentSuccess();
	}

	public HashMap<OutputType, DocumentOutput> getOutputs() {
		return outputs;
	}

	public void setOutputs(HashMap<OutputType, DocumentOutput> outputs) {
		this.outputs = outputs;
	}

	public DocumentState getStateSuccess() {
		return stateSuccess;
	}

	public void setStateSuccess(DocumentState stateSuccess) {
		this.stateSuccess = stateSuccess;
	}

	public DocumentState getStateFail() {
		return stateFail;
	}

	public void setStateFail(DocumentState stateFail) {
		this.stateFail = stateFail;
	}

	@JsonIgnore
	public DMSTask getExternalTask(DMSUser pUser) {
		DocumentOutputDMS dmsO = getDMSOutput();
		return dmsO != null ? dmsO.getTask(pUser) : null;
	}

	public void resetExternalTask() {
		DocumentOutputDMS dmsO = getDMSOutput();
		if(dmsO != null) dmsO.setTasks(null);
	}

	@JsonIgnore
	public String getIDDMS() {
		DocumentOutputDMS dmsO = getDMSOutput();
		return dmsO != null ? dmsO.getIdDMSDocument() : null;
	}

	@JsonIgnore
	public List<DMSComment> getWaitingCommentToBeSent() {
		DocumentOutputDMS fOutput = getDMSOutput();
		if(fOutput == null) return null;

		return fOutput.getWaitingCommentToBeSent();
	}

	@JsonIgnore
	public void setWaitingCommentToBeSent(List<DMSComment> dmsComments) {
		DocumentOutputDMS fOutput = getDMSOutput();
		if(fOutput == null) return;

		fOutput.setWaitingCommentToBeSent(dmsComments);
	}

	public void initOutput(StandardOutput standardOutput) {
		if(standardOutput == null) return;
		DocumentOutput documentOutput = getOutput(standardOutput.getOutputType());
		// Reuses the existing entry for the type or asks the OutputType for a fresh one. Either
		// way the entry ends up IN_PROGRESS, so calling this again on a SENT output moves it back
		// to IN_PROGRESS.
		if(documentOutput == null){
			documentOutput = standardOutput.getOutputType().getDocumentOutput();
			if(documentOutput != null) setOutput(documentOutput);
		}
		if(documentOutput != null) documentOutput.setState(DocumentOutput.STATE.IN_PROGRESS);
	}

	public List<DocumentOutput> getOutput(DocumentOutput.STATE outputState) {
		// Returns a new list of the non-null entries in the given state, or an empty list when
		// there is no map.
		if(outputs == null) return Collections.emptyList();
		return this.outputs.values().stream().filter(o -> o != null && o.getState() == outputState).collect(Collectors.toList());
	}

	public boolean hasOutputFailed() {
		return outputs != null && !outputs.isEmpty() &&  outputs.values().stream().anyMatch(o -> o.getState() == DocumentOutput.STATE.FAILED);
	}

	//Remove the outputs whose type is not in the given standardOutputs and that are not SENT
	public void removeOldOutputs(List<StandardOutput> standardOutputs) {
		if(standardOutputs != null && outputs != null){
			// Keys are collected first and removed afterwards, so the map is not changed while its
			// key set is streamed. For example, if the standard outputs name only DMS, a FAILED
			// entry of another type is dropped, while a SENT one of another type stays.
			List<OutputType> outputTypes = outputs.keySet()
					.stream()
					.filter(ko ->
							standardOutputs.stream().noneMatch(so -> so.getOutputType() == ko) &&
							outputs.get(ko).getState() != DocumentOutput.STATE.SENT)
					.collect(Collectors.toList());
			outputTypes.forEach(ot -> {DocumentOutput output = outputs.remove(ot);});
		}
	}

}
