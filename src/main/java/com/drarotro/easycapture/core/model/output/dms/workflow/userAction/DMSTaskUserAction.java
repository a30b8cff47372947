package com.drarotro.easycapture.core.model.output.dms.workflow.userAction;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.drarotro.common.utils.DataUtil;

/**
 * Classe abstraite des actions réalisées sur une tâche
 */
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.EXISTING_PROPERTY,
        property = "type")
@JsonSubTypes({
        // With EXISTING_PROPERTY the type field picks the subclass, so its value must be exactly
        // one of these names.
        @JsonSubTypes.Type(value = UserActionComment.class, name = "UserActionComment"),
        @JsonSubTypes.Type(value = UserActionMetadata.class, name = "UserActionMetadata")
})
public abstract class DMSTaskUserAction {

    /**
     * Type de la tâche
     */
    private String type;

    /**
     * Constructeur de la classe
     *
     * @param type type de la tâche
     */
    @JsonCreator
    public DMSTaskUserAction(@JsonProperty("type") String type) {
        this.type = type;
    }


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }


    /**
     * Permet de construire un objet DMSTaskUserAction depuis un node JSON
     *
     * @param node le node JSON
     * @return l'objet DMSTaskUserAction construit
     */
    public static DMSTaskUserAction dmsTaskUserActionBuilder(JsonNode node) {
        if (node != null) {
            // findValue searches the whole tree and returns the first taskActionInfo found at any
            // depth.
            JsonNode taskActionInfoNode = node.findValue("taskActionInfo");
            if (taskActionInfoNode != null) {
                String type = DataUtil.getValueFromJson(taskActionInfoNode, "type");
                boolean mandatoryJ;
                if (type != null) {
                    switch (type) {
                        case "COMMENT_INPUT": //action de saisie d'un comment
                            JsonNode actionCommentNode = taskActionInfoNode.findValue("comment");
                            if (actionCommentNode != null) {
                                // parseBoolean gives true only for the text true, in any case; a
                                // missing flag counts as not mandatory.
                                mandatoryJ = Boolean.parseBoolean(DataUtil.getValueFromJson(actionCommentNode, "mandatory"));
                            } else {
                                mandatoryJ = false;
                            }
                            // No comment node means a non-mandatory comment action; the second
                            // argument is always null here.
                            return new UserActionComment(mandatoryJ, null);
                        case "METADATA_INPUT": //action de saisie d'un metadata
                            return new UserActionMetadata(taskActionInfoNode.findValue("metadatas"));
                        // An unknown or missing type, like a missing node, yields no action rather
                        // than an error.
                        default:
                            return null;
                    }
                }
            }
        }
        return null;

    }

    /**
     * Permet de créer l'objet JSON à envoyer au serveur DMS
     *
     * @return un objet JSON conforme au format DMS
     */
    public abstract ObjectNode buildJsonObject();

}
