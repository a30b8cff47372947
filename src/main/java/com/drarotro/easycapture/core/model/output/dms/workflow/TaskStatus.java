package com.drarotro.easycapture.core.model.output.dms.workflow;

/**
 * Enumération des statuts possibles des tâches DMS
 */
public enum TaskStatus {
    Validated,
    Refused,
    NotProcessed,
    Waiting
    ;

    /**
     * Permet d'associer la valeur de DMS à l'objet énumération
     *
     * @param pValue valeur de DMS
     * @return l'énumération associée à la valeur
     */
    public static TaskStatus getFromValue(String pValue) {
        // Only DONE and REJECT are recognised, case-sensitively; null and every other value,
        // WAITING and PROCESSING included, give NotProcessed.
        if (pValue == null)
            return TaskStatus.NotProcessed;

        if ("REJECT".equals(pValue))
            return TaskStatus.Refused;

        else if ("DONE".equals(pValue))
            return TaskStatus.Validated;

        return TaskStatus.NotProcessed;
    }

    /**
     * Permet de reconnaitre le meilleur statut entre le statut général du workflow et le statut de la tâche
     *
     * @param workflowStatus statut général du workflow
     * @param taskStatus     statut de la tâche
     * @return le meilleur statut associé entre ces ddeux statuts
     */
    public static TaskStatus getBestStatus(TaskStatus workflowStatus, TaskStatus taskStatus) {
        // Priority is Validated, then Refused, then Waiting, then NotProcessed, whichever argument
        // holds it. For example (Refused, Validated) gives Validated, and (null, null) gives
        // NotProcessed.
        if (workflowStatus == TaskStatus.Validated || taskStatus == TaskStatus.Validated)
            return TaskStatus.Validated;
        else if (workflowStatus == TaskStatus.Refused || taskStatus == TaskStatus.Refused)
            return TaskStatus.Refused;
        else if (workflowStatus == TaskStatus.Waiting || taskStatus == TaskStatus.Waiting)
            return TaskStatus.Waiting;

        return TaskStatus.NotProcessed;
    }

    /**
     * @return la valeur de l'"énum associée au statut Dms
     */
    public String toStringValue() {
        // Every current constant has a case; a new constant without one would return an empty
        // string.
        switch (this) {
            case Validated:
                return "DONE";
            case Refused:
                return "REJECT";
            case Waiting:
                return "WAITING";
            case NotProcessed:
                return "PROCESSING";
            default:
                return "";
        }
    }

    /**
     * Permet d'associer la valeur de DMS à l'énumération
     *
     * @param pWFStatus valeur du statut de DMS
     * @return l'énum associée au statut Dms
     */
    public static TaskStatus getFromIntValue(int pWFStatus) {

        // 2 : rejeté
        if (pWFStatus == 2) {
            return TaskStatus.Refused;
        }

        // 3 : validé
        else if (pWFStatus == 3) {
            return TaskStatus.Validated;
        }

        // Any value other than 2 or 3 gives NotProcessed.
        return TaskStatus.NotProcessed;
    }
}
