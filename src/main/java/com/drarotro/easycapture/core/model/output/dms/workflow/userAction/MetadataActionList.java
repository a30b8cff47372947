package com.drarotro.easycapture.core.model.output.dms.workflow.userAction;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Classe des medatdata de type liste
 */
@JsonTypeInfo(
    use = JsonTypeInfo.Id.NAME,
    include = JsonTypeInfo.As.EXISTING_PROPERTY,
    property = "type")
public class MetadataActionList extends MetadataAction {

  /**
   * Type particulier des métadata
   */
  private static final String TYPE = "MetadataActionList";

  /**
   * liste des valeurs que peut prendre le metadata
   */
  private List<String> values;


  /**
   * Constructeur
   *
   * @param idMetadata        identifiant du metadata
   * @param nameMetadata      nom du metadata
   * @param typeMetadata      type du metadata
   * @param valueMetadata     valueur du metadata
   * @param mandatoryMetadata metadata obligatoire ou non
   * @param values            liste des valeurs possibles
   */
  @JsonCreator
  public MetadataActionList(@JsonProperty("idMetadata") String idMetadata, @JsonProperty("nameMetadata") String nameMetadata,
                            @JsonProperty("typeMetadata") String typeMetadata, @JsonProperty("valueMetadata") String valueMetadata,
                            @JsonProperty("mandatoryMetadata") boolean mandatoryMetadata, @JsonProperty("values") List<String> values
  ) {
    // TYPE must match the name registered for this class on MetadataAction.
    super(TYPE, idMetadata, nameMetadata, typeMetadata, valueMetadata, mandatoryMetadata);
    // The list is kept as given, not copied, and may be null until addValue creates it.
    this.values = values;
  }

  public List<String> getValues() {
    return values;
  }

  public void setValues(List<String> values) {
    this.values = values;
  }

  /**
   * Permet d'ajouter une valeur à la liste des valeurs possibles
   *
   * @param pValue valeur à aoujter à la liste
   */
  public void addValue(String pValue) {
    // Null values are ignored; duplicates are kept and insertion order is preserved.
    if (pValue == null) return;
    // The list is created lazily, so a list built with null values gains one on the first non-null
    // add.
    if (this.values == null) this.values = new ArrayList<>();
    this.values.add(pValue);
  }

}
