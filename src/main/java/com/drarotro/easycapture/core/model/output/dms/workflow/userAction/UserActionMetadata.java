/*
 * Models a metadata-input user action as a list of MetadataAction entries and serializes it to a
 * METADATA_INPUT JSON node. Jackson fills the list through the annotated constructor. The JsonNode
 * constructor builds each entry from one array element via MetadataAction.metadataActionBuilder.
 * buildJsonObject then asks each entry for its own JSON and collects the results in order.
 */
package com.drarotro.easycapture.core.model.output.dms.workflow.userAction;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.EXISTING_PROPERTY,
        property = "type")
public class UserActionMetadata extends DMSTaskUserAction {
    private final static String TYPE = "UserActionMetadata";

    private List<MetadataAction> metadatas;

    @JsonCreator
    public UserActionMetadata(@JsonProperty("metadatas") List<MetadataAction> metadatas) {
        super(TYPE);
        this.metadatas = metadatas;
    }

    /**
     * Accepts any JsonNode but reads only arrays. A non-array node or an empty array leaves
     * metadatas null rather than an empty list, so buildJsonObject then omits the metadatas key
     * entirely.
     */
    public UserActionMetadata(JsonNode node) {
        super(TYPE);
        if (node instanceof ArrayNode) {
            ArrayNode metadatasArrayN = (ArrayNode) node;
            if (metadatasArrayN.size() > 0) {
                this.metadatas = new ArrayList<>();
                metadatasArrayN.forEach(m -> this.metadatas.add(MetadataAction.metadataActionBuilder(m)));
            }
        }
    }

    public List<MetadataAction> getMetadatas() {
        return metadatas;
    }

    public void setMetadatas(List<MetadataAction> metadatas) {
        this.metadatas = metadatas;
    }

    @Override
    public ObjectNode buildJsonObject() {
        ObjectNode json = JsonNodeFactory.instance.objectNode();

        json.put("type", "METADATA_INPUT");

        // A null list writes no metadatas key, while an empty list still yields an empty array.
        if (this.metadatas != null) {
            ArrayNode metadatasNode = json.putArray("metadatas");

            this.metadatas.forEach(m -> metadatasNode.add(m.buildJsonObject()));
        }
        return json;
    }
}
