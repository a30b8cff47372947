package com.drarotro.easycapture.core.model.output.dms.workflow;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Objects;

/**
 * Classe des tâches DMS
 *
 */
public class DMSTask extends DMSWorkflowTask {

    /**
     * nom du workflow
     */
    private final String workflowName;

    /**
     * Statut de la tâche
     */
    private final TaskStatus taskStatus;

    /**
     * Identifiant DMS
     */
    private final String idDMSDocument;

    /**
     * Message si validé
     */
    private final String messageOK;

    /**
     * Message si rejeté
     */
    private final String messageKO;

    /**
     * Identifant de la tâche
     */
    private final String idTask;

    /**
     * Utilisateur associé à la tâche
     */
    private final String captureUserAssigned;

    /**
     * Actions possibles pour valider / rejeter la tâche
     */
    private List<DMSTaskAction> availableActions;

    /**
     * Constructeur
     *
     * @param idWorkflowTask      identifiant de la tâche DMS
     * @param workflowName        nom du wf
     * @param idWorkflow          identifiant du wf
     * @param taskName            nom de la tâche
     * @param taskStatus          statut de la tâche
     * @param idDMSDocument       identifiant du document
     * @param messageOK           message si validé
     * @param messageKO           message si rejeté
     * @param idTask              identifiant de la tâche
     * @param captureUserAssigned utilisateur assigné à la tâche
     * @param availableActions    actions disponibles
     */
    @JsonCreator
    public DMSTask(@JsonProperty("idWorkflowTask") String idWorkflowTask, @JsonProperty("workflowName") String workflowName
            , @JsonProperty("idWorkflow") String idWorkflow, @JsonProperty("taskName") String taskName
            , @JsonProperty("taskStatus") TaskStatus taskStatus, @JsonProperty("idDMSDocument") String idDMSDocument
            , @JsonProperty("messageOK") String messageOK, @JsonProperty("messageKO") String messageKO
            , @JsonProperty("idTask") String idTask, @JsonProperty("captureUserAssigned") String captureUserAssigned
            , @JsonProperty("availableActions") List<DMSTaskAction> availableActions
    ) {
        // The parent receives the task id, the task name and the workflow id in that order, which
        // differs from the order of the JSON parameters above.
        super(idWorkflowTask, taskName, idWorkflow);
        this.workflowName = workflowName;
        this.taskStatus = taskStatus;
        this.idDMSDocument = idDMSDocument;
        this.messageOK = messageOK;
        this.messageKO = messageKO;
        // The list is kept as given, without a copy; a missing property leaves it null, and later
        // changes by the caller show through getAvailableActions and equals.
        this.availableActions = availableActions;
        this.idTask = idTask;
        this.captureUserAssigned = captureUserAssigned;
    }

    public String getWorkflowName() {
        return workflowName;
    }

    public TaskStatus getTaskStatus() {
        return taskStatus;
    }

    public String getIdDMSDocument() {
        return idDMSDocument;
    }

    public String getMessageOK() {
        return messageOK;
    }

    public String getMessageKO() {
        return messageKO;
    }

    public List<DMSTaskAction> getAvailableActions() {
        return availableActions;
    }

    /**
     * This is the only field that can change after construction; all others are final.
     */
    public void setAvailableActions(List<DMSTaskAction> availableActions) {
        this.availableActions = availableActions;
    }

    public String getIdTask() {
        return idTask;
    }

    public String getCaptureUserAssigned() {
        return captureUserAssigned;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is used rather than instanceof, so an instance of a subclass never equals a
        // plain DMSTask.
        if (o == null || getClass() != o.getClass()) return false;
        DMSTask dmsTask = (DMSTask) o;
        // The status is an enum and is compared by identity. All other fields are compared
        // null-safely, and availableActions by list equality, so the same actions in another order
        // differ.
        return taskStatus == dmsTask.taskStatus &&
                Objects.equals(this.getIdWorkflowTask(), dmsTask.getIdWorkflowTask()) &&
                Objects.equals(this.getIdWorkflow(), dmsTask.getIdWorkflow()) &&
                Objects.equals(captureUserAssigned, dmsTask.captureUserAssigned) &&
                Objects.equals(idTask, dmsTask.idTask) &&
                Objects.equals(workflowName, dmsTask.workflowName) &&
                Objects.equals(idDMSDocument, dmsTask.idDMSDocument) &&
                Objects.equals(messageOK, dmsTask.messageOK) &&
                Objects.equals(messageKO, dmsTask.messageKO) &&
                Objects.equals(availableActions, dmsTask.availableActions)
                ;
    }

}
