package com.drarotro.easycapture.core.model.output.dms.workflow;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Classe des workflow de DMS
 */
public class DMSWorkflow {

    /**
     * Identifiant du workflow DMS
     */
    private String idWorkflow;

    /**
     * Nom du workflow
     */
    private String name;

    /**
     * Tâches DMS associées au workflow
     */
    private List<DMSWorkflowTask> workflowTasks;

    /**
     * constructeur
     *
     * @param idWorkflow    identifiant du workflow
     * @param name          nom du workflow
     * @param workflowTasks tâches associées
     */
    @JsonCreator
    public DMSWorkflow(@JsonProperty("idWorflow") String idWorkflow, @JsonProperty("name") String name, @JsonProperty("workflowTasks") List<DMSWorkflowTask> workflowTasks) {
        // Properties missing from the JSON leave the field null. The task list is kept as given,
        // not copied, so later changes by the caller show through getWorkflowTasks.
        this.idWorkflow = idWorkflow;
        this.name = name;
        this.workflowTasks = workflowTasks;
    }

    public String getIdWorkflow() {
        return idWorkflow;
    }

    public void setIdWorkflow(String idWorflow) {
        this.idWorkflow = idWorflow;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<DMSWorkflowTask> getWorkflowTasks() {
        return workflowTasks;
    }

    public void setWorkflowTasks(List<DMSWorkflowTask> workflowTasks) {
        this.workflowTasks = workflowTasks;
    }
}
