/*
 * Holds a date field's metadata: metadataActionBuilder picks it when no "list" node is present and
 * the type is "date". Only the subtype tag differs from the base.
 */
package com.drarotro.easycapture.core.model.output.dms.workflow.userAction;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Metadata de type date
 */
@JsonTypeInfo(
    use = JsonTypeInfo.Id.NAME,
    include = JsonTypeInfo.As.EXISTING_PROPERTY,
    property = "type")
public class MetadataActionDate extends MetadataAction {

  /**
   * The subtype name Jackson matches against the "type" property.
   */
  private static final String TYPE = "MetadataActionDate";

  @JsonCreator
  public MetadataActionDate(@JsonProperty("idMetadata") String idMetadata, @JsonProperty("nameMetadata") String nameMetadata,
                            @JsonProperty(value = "typeMetadata") String typeMetadata,
                            @JsonProperty(value = "valueMetadata") String valueMetadata,
                            @JsonProperty(value = "mandatoryMetadata") boolean mandatoryMetadata) {
    // With typeMetadata "date", the base parses the value as yyyy-MM-dd, then with DateUtil's
    // default parse, and rewrites it in DateUtil's output format. If parsing throws, the raw value
    // is kept.
    super(TYPE, idMetadata, nameMetadata, typeMetadata, valueMetadata, mandatoryMetadata);
  }
}
