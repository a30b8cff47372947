/*
 * Fallback metadata for free text: the builder returns it when there is no "list" node and the
 * type is neither "date" nor "boolean", a null type included.
 */
package com.drarotro.easycapture.core.model.output.dms.workflow.userAction;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Metadata de type texte
 */
@JsonTypeInfo(
    use = JsonTypeInfo.Id.NAME,
    include = JsonTypeInfo.As.EXISTING_PROPERTY,
    property = "type")
public class MetadataActionText extends MetadataAction {

  /**
   * The subtype name Jackson matches against the "type" property.
   */
  private static final String TYPE = "MetadataActionText";

  @JsonCreator
  public MetadataActionText(@JsonProperty("idMetadata") String idMetadata,
                            @JsonProperty("nameMetadata") String nameMetadata,
                            @JsonProperty("typeMetadata") String typeMetadata,
                            @JsonProperty("valueMetadata") String valueMetadata,
                            @JsonProperty("mandatoryMetadata") boolean mandatoryMetadata) {
    // For typeMetadata "decimal", the base reformats the amount with the shared decimal pattern,
    // whose separator follows the locale. Other values pass through, and the text "null" becomes
    // empty.
    super(TYPE, idMetadata, nameMetadata, typeMetadata, valueMetadata, mandatoryMetadata);
  }
}
