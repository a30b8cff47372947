package com.drarotro.easycapture.core.model.output.dms.workflow;

/**
 * Enumération des actions suite à une validation de tâche DMS
 */
public enum DMSTaskAction {
    VALIDATE_ACTION, // action de validation
    REJECT_ACTION // action de rejet

    ;

    /**
     * Permet d'associer la valeur de DMS à l'objet énum
     *
     * @param pValue valeur de DMS
     * @return l'énum associé à la valeur de DMS
     */
    public static DMSTaskAction fromDMSValue(String pValue) {
        // Matches the exact, case-sensitive constant name; null or any unknown value gives null.
        for (DMSTaskAction action : DMSTaskAction.values()) {
            if (action.name().equals(pValue))
                return action;
        }

        return null;
    }
}
