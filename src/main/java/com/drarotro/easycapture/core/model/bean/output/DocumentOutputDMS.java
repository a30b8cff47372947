/*
 * Records delivery of a document to a DMS: the id the document received there, the comments still
 * waiting to be sent, and the tasks attached to it. getTask finds the task assigned to a given
 * user by comparing ids. addTask creates the task list on first use. getLogMessage picks a message
 * key from the state and from whether sending was automatic.
 */
package com.drarotro.easycapture.core.model.bean.output;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.configuration.MessagesI18n;
import com.drarotro.easycapture.core.model.output.OutputType;
import com.drarotro.easycapture.core.model.output.dms.DMSComment;
import com.drarotro.easycapture.core.model.output.dms.workflow.DMSTask;
import com.drarotro.easycapture.core.model.users.DMSUser;

import java.util.ArrayList;
import java.util.List;

@JsonTypeInfo(
		use = JsonTypeInfo.Id.NAME,
		include = JsonTypeInfo.As.PROPERTY,
		property = "type")
public class DocumentOutputDMS extends DocumentOutput {

	/**
	 * Null until supplied; getLogMessage appends it after the message text when the state is SENT.
	 */
	private String idDMSDocument;
	private List<DMSComment> waitingCommentToBeSent;
	private List<DMSTask> tasks;

	@JsonCreator
	public DocumentOutputDMS(@JsonProperty("state") STATE pState,
							 @JsonProperty("idDMSDocument") String pDocumentID,
							 @JsonProperty("task")	List<DMSTask> pTasks,
	                         @JsonProperty("waitingCommentToBeSent") List<DMSComment> pComments) {
		super(OutputType.DMS, pState);
		this.idDMSDocument = pDocumentID;
        this.tasks = pTasks;
        this.waitingCommentToBeSent = pComments;
	}
	
	/**
	 * Leaves tasks null; addTask creates the list when the first task arrives.
	 */
	public DocumentOutputDMS(STATE pState,
	                         String pDocumentID,
	                         List<DMSComment> pComments) {
        this(pState, pDocumentID, null, pComments);
	}
	
	/**
	 * Starts as WAITING with no document id, tasks or comments.
	 */
	public DocumentOutputDMS() {
		this(STATE.WAITING, null, null, null);
	}
	
	public String getIdDMSDocument() {
		return idDMSDocument;
	}
	public void setIdDMSDocument(String pIdDMSDocument) {
		this.idDMSDocument = pIdDMSDocument;
	}
	public List<DMSTask> getTasks() {
		return tasks;
	}
	
	public void setTasks(List<DMSTask> pTask) {
		this.tasks = pTask;
	}
	
	/**
	 * Returns the first task whose assigned capture user equals the user's id, skipping null tasks
	 * and tasks with no assignee. For example, with tasks assigned to "u1" and "u2" and a user
	 * whose id is "u2", the second task is returned. Returns null when nothing matches or when
	 * tasks or the user is null.
	 */
	public DMSTask getTask(DMSUser pUser) {
		if(tasks == null || pUser == null){
			return null;
		}
		for (DMSTask task : tasks) {
			if(task != null && task.getCaptureUserAssigned() != null && task.getCaptureUserAssigned().equals(pUser.getId())){
				return task;
			}
		}
		return null;
	}
	
	/**
	 * Null tasks are ignored, so this method never adds a null entry.
	 */
	public void addTask(DMSTask pTask) {
		if(pTask == null){
			return;
		}
		if (tasks == null) {
			tasks= new ArrayList<>();
		}
		tasks.add(pTask);
	}
	
	/**
	 * Removes the first element equal to the given task, as List.remove does; null input or a
	 * missing list does nothing.
	 */
	public void removeTask(DMSTask pTask) {
		if(pTask == null || tasks == null){
			return;
		}
		tasks.remove(pTask);
	}

	public List<DMSComment> getWaitingCommentToBeSent() {
		return waitingCommentToBeSent;
	}

	public void setWaitingCommentToBeSent(List<DMSComment> waitingCommentToBeSent) {
		this.waitingCommentToBeSent = waitingCommentToBeSent;
	}

	@Override
	public String getType() {
		return "DocumentOutputDMS";
	}

	@Override
	public String getLogMessage(MessagesI18n pMessages, boolean sendAuto){
		// Any state other than SENT, including WAITING and IN_PROGRESS, yields the failure message
		// without the document id.
		if (getState() == DocumentOutput.STATE.SENT){
			if (sendAuto) {
				return pMessages.getMessage("log.message.document.send.automatically.dms") + ": " + idDMSDocument;
			} else {
				return pMessages.getMessage("log.message.document.send.manually.dms") + ": " + idDMSDocument;
			}
		} else {
			return pMessages.getMessage("log.message.document.send.manually.dms.failed");

		}
	}
}
