/*
 * Holds a comment input for a workflow user action and turns it into a JSON node. Jackson fills
 * the mandatory flag and the comment text through the annotated constructor, and buildJsonObject
 * emits a COMMENT_INPUT object whose comment array holds one entry.
 */
package com.drarotro.easycapture.core.model.output.dms.workflow.userAction;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.EXISTING_PROPERTY,
        property = "type")
public class UserActionComment extends DMSTaskUserAction {
    /**
     * Type name handed to the parent constructor; the JSON built below writes COMMENT_INPUT as its
     * type instead.
     */
    private final static String TYPE = "UserActionComment";


    private String comment;
    private boolean mandatory;

    @JsonCreator
    public UserActionComment(@JsonProperty("mandatory") boolean mandatory,
                             @JsonProperty("comment") String comment) {
        super(TYPE);
        this.comment = comment;
        this.mandatory = mandatory;
    }

    public boolean getMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    @Override
    public ObjectNode buildJsonObject() {
        ObjectNode json = JsonNodeFactory.instance.objectNode();
        json.put("type", "COMMENT_INPUT");

        // The comment is wrapped in an array that always holds exactly one object with mandatory
        // and value keys.
        ArrayNode commentNode = json.putArray("comment");

        ObjectNode commentFirstNode = JsonNodeFactory.instance.objectNode();
        commentFirstNode.put("mandatory", getMandatory());
        // An empty comment is sent as a single space, so "" becomes " ". A null comment is passed
        // through, and ObjectNode.put stores it as a JSON null.
        commentFirstNode.put("value", "".equals(getComment()) ? " " : getComment());
        commentNode.add(commentFirstNode);

        return json;
    }
}
