package com.drarotro.easycapture.core.model.output;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Character substitution settings for each output. An output counts as enabled only when
 * outputList holds a pair with its name and a true value.
 */
public class ForbiddenCharProcess {
    public static final String DMS_OUTPUT        = "DMS_OUTPUT";
    public static final String WINDOWS_OUTPUT    = "WINDOWS_OUTPUT";

    private ForbiddenCharAction                 action          = ForbiddenCharAction.NONE;
    private List<OBPairValue<String, Boolean>> outputList;
    private String                             charToChange;
    private String                             finalChar;

    /**
     * Arguments are stored as given, so a JSON object without action leaves it null and
     * replaceForbiddenChar then does nothing.
     */
    @JsonCreator
    public ForbiddenCharProcess(@JsonProperty("action") ForbiddenCharAction action,
                                @JsonProperty("outputList") List<OBPairValue<String, Boolean>> outputList,
                                @JsonProperty("charToChange") String charToChange,
                                @JsonProperty("finalChar") String finalChar) {
        this.action = action;
        this.outputList = outputList;
        this.charToChange = charToChange;
        this.finalChar = finalChar;
    }

    /**
     * Defaults are no action and no enabled output, with backslash, slash, ampersand, dollar and
     * percent all mapped to an underscore.
     */
    public ForbiddenCharProcess() {
        action = ForbiddenCharAction.NONE;
        outputList = new ArrayList<>();
        charToChange = "\\/&$%";
        finalChar = "_";
    }

    public ForbiddenCharAction getAction() {
        return action;
    }

    public void setAction(ForbiddenCharAction action) {
        this.action = action;
    }

    public List<OBPairValue<String, Boolean>> getOutputList() {
        return outputList;
    }

    public void setOutputList(List<OBPairValue<String, Boolean>> outputList) {
        this.outputList = outputList;
    }

    public String getCharToChange() {
        return charToChange;
    }

    public void setCharToChange(String charToChange) {
        this.charToChange = charToChange;
    }

    public String getFinalChar() {
        return finalChar;
    }

    public void setFinalChar(String finalChar) {
        this.finalChar = finalChar;
    }

    /**
     * Routine destinée à appliquer le paramètre caractère interdit vers le DMS
     *
     * @param source valeur à transformer
     * @return valeur transformée ou non
     */
    public String replaceForbiddenCharDMS(String source) {
        // The DMS value changes only when action is REPLACE, charToChange is non-empty, finalChar
        // is non-null and outputList enables DMS_OUTPUT. Otherwise, including for a null source,
        // the input comes back as is.
        return replaceForbiddenChar(source, DMS_OUTPUT);
    }

    /**
     * Routine destinée à appliquer le paramètre caractère interdit vers la sortie Windows
     *
     * @param source valeur à transformer
     * @return valeur transformée ou non
     */
    public String replaceForbiddenCharWindows(String source) {
        // Every character of charToChange is matched on its own inside one regex character class.
        // For example, with the default sets and REPLACE, "a/b&c%" becomes "a_b_c_". An empty
        // finalChar deletes the characters. finalChar is a replaceAll replacement string, so a $
        // or backslash in it is interpreted rather than copied.
        return replaceForbiddenChar(source, WINDOWS_OUTPUT);

    }

    /**
     * Routine générique de traitement des caractères interdits quelle que soit la sortie
     *
     * @param source valeur à transformer
     * @param output sortie concernée
     * @return valeur transformée ou non
     */
    public String replaceForbiddenChar(String source, String output) {
        // Vérification de l'action à traiter et de l'activation pour la sortie demandée
        if ((action == ForbiddenCharAction.REPLACE) &&
            (charToChange != null) && !charToChange.isEmpty() && (finalChar != null) &&
            (source != null) && (outputList != null) && !(outputList.stream().noneMatch(o -> o.getKey().equals(output) && o.getValue()))
        ) {

            // On remplace le(s) caractère(s) interdit avec le caractère choisi par l'utilisateur
            return source.replaceAll("[" + DataUtil.escapeForRegex(charToChange) + "]", finalChar);
        } else {
            // Action différente de REPLACE ou champ incomplet ou source est null
            // ==> Pas d'action
            return source;
        }
    }
}
