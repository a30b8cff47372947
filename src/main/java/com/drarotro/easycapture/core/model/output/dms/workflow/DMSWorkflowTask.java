package com.drarotro.easycapture.core.model.output.dms.workflow;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Tâche d'un workflow de DMS
 */
public class DMSWorkflowTask {

    /**
     * Identifiant de la tâche dans le workflow
     */
    private final String idWorkflowTask;

    /**
     * Nom de la tâche
     */
    private final String taskName;

    /**
     * Identifiant du workflow
     */
    private final String idWorkflow;

    /**
     * Constructeur
     *
     * @param idWorkflowTask identifiant de la tâche dans le workflow
     * @param taskName       nom de la tâche
     * @param idWorkflow     identifiant du workflow
     */
    @JsonCreator
    public DMSWorkflowTask(@JsonProperty("idWorkflowTask") String idWorkflowTask, @JsonProperty("taskName") String taskName,
                           @JsonProperty("idWorkflow") String idWorkflow) {
        this.idWorkflowTask = idWorkflowTask;
        this.taskName = taskName;
        this.idWorkflow = idWorkflow;
    }

    public String getIdWorkflowTask() {
        return idWorkflowTask;
    }

    public String getTaskName() {
        return taskName;
    }

    public String getIdWorkflow() {
        return idWorkflow;
    }
}
