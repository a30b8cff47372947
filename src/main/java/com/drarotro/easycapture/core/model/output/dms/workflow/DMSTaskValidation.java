package com.drarotro.easycapture.core.model.output.dms.workflow;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.drarotro.easycapture.core.model.output.dms.workflow.userAction.DMSTaskUserAction;

/**
 * Classe représentant une tâche DMS suite à une action utilisateur
 */
public class DMSTaskValidation {

    /**
     * Validation ou non
     * True : validé ; False : rejeté
     */
    private boolean validateTask;

    /**
     * Identifiant Bean
     */
    private String idBean;

    /**
     * Identifiant tâche DMS
     */
    private String idTask;

    /**
     * Action utilisateur réalisée sur la tâche DMS
     */
    private DMSTaskUserAction dmsTaskUserAction;

    /**
     * Constructeur
     *
     * @param validateTask      validation ou non de la tâche
     * @param idBean            idBean
     * @param idTask            identifiant de la tâche
     * @param dmsTaskUserAction action réalisée sur la tâche
     */
    @JsonCreator
    public DMSTaskValidation(@JsonProperty("validateTask") boolean validateTask, @JsonProperty("idBean") String idBean,
                             @JsonProperty("idTask") String idTask, @JsonProperty("dmsTaskUserAction") DMSTaskUserAction dmsTaskUserAction) {
        this.validateTask = validateTask;
        this.idBean = idBean;
        this.idTask = idTask;
        this.dmsTaskUserAction = dmsTaskUserAction;
    }

    /**
     * Constructeur en passant en paramètre un objet validation et un node JSON générique
     *
     * @param dmsTaskValidation objet validation
     * @param node              node JSON
     */
    public DMSTaskValidation(DMSTaskValidation dmsTaskValidation, JsonNode node) {
        // Keeps the flag and both identifiers of the given object but drops its user action, which
        // is rebuilt from node. A null node, or one without a known action type, leaves it null.
        // The given object must not be null.
        this(dmsTaskValidation.getValidateTask(), dmsTaskValidation.getIdBean(), dmsTaskValidation.getIdTask(), DMSTaskUserAction.dmsTaskUserActionBuilder(node));
    }

    public boolean getValidateTask() {
        return validateTask;
    }

    public void setValidateTask(boolean validateTask) {
        this.validateTask = validateTask;
    }

    public String getIdBean() {
        return idBean;
    }

    public void setIdBean(String idBean) {
        this.idBean = idBean;
    }

    public String getIdTask() {
        return idTask;
    }

    public void setIdTask(String idTask) {
        this.idTask = idTask;
    }

    public DMSTaskUserAction getDmsTaskUserAction() {
        return dmsTaskUserAction;
    }

    public void setDmsTaskUserAction(DMSTaskUserAction dmsTaskUserAction) {
        this.dmsTaskUserAction = dmsTaskUserAction;
    }

    /**
     * Construire l'objet JSON à envoyer au serveur DMS
     *
     * @return un objet JSON conforme au format DMS
     */
    public ObjectNode buildJsonObject() {
        ObjectNode json = JsonNodeFactory.instance.objectNode();

        ObjectNode task = json.putObject("task");
        // These are the strings that TaskStatus.getFromValue maps back to Validated and Refused.
        task.put("status", validateTask ? "DONE" : "REJECT");

        // Without a user action the taskActionInfo key is left out entirely, not sent empty.
        if (dmsTaskUserAction != null) {
            ObjectNode taskActionInfo = json.putObject("taskActionInfo");
            // The array always holds exactly one entry, the single action of this validation.
            ArrayNode userAction = taskActionInfo.putArray("userAction");
            userAction.add(dmsTaskUserAction.buildJsonObject());
        }

        return json;
    }
}
