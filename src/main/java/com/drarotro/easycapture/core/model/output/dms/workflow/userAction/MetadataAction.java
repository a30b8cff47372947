package com.drarotro.easycapture.core.model.output.dms.workflow.userAction;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.drarotro.common.SharedVariables;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.common.utils.DateUtil;

import java.text.DecimalFormat;
import java.util.Date;

/**
 * Classe des metadata associés à une action
 */
@JsonTypeInfo(
    use = JsonTypeInfo.Id.NAME,
    include = JsonTypeInfo.As.EXISTING_PROPERTY,
    property = "type")
@JsonSubTypes({
    // The type property written by each subclass must equal one of these names for deserialisation
    // to pick the right class. It is distinct from typeMetadata, the DMS type.
    @JsonSubTypes.Type(value = MetadataActionList.class, name = "MetadataActionList"),
    @JsonSubTypes.Type(value = MetadataActionText.class, name = "MetadataActionText"),
    @JsonSubTypes.Type(value = MetadataActionDate.class, name = "MetadataActionDate"),
    @JsonSubTypes.Type(value = MetadataActionBool.class, name = "MetadataActionBool")
})
public abstract class MetadataAction {

  /**
   * Type de la métadata
   */
  private String      type;

  /**
   * Identifiant de la métadata
   */
  private String      idMetadata;

  /**
   * Nom de la métadata
   */
  private String      nameMetadata;

  /**
   * Type de la métadata
   */
  private String      typeMetadata;

  /**
   * Valeur de la métadata
   */
  private String      valueMetadata;

  /**
   * Chefck si la metadat est obligatoire
   */
  private boolean     mandatoryMetadata;

  /**
   * Constructeur
   *
   * @param type              type du metadata
   * @param idMetadata        identifiant du metadata
   * @param nameMetadata      nom du metadata
   * @param typeMetadata      type du metadata
   * @param valueMetadata     valeur du metadata
   * @param mandatoryMetadata obligatoire ou non
   */
  @JsonCreator
  public MetadataAction(@JsonProperty("type") String type
      , @JsonProperty("idMetadata") String idMetadata, @JsonProperty("nameMetadata") String nameMetadata
      , @JsonProperty("typeMetadata") String typeMetadata, @JsonProperty("valueMetadata") String valueMetadata
      , @JsonProperty("mandatoryMetadata") boolean mandatoryMetadata
  ) {
    this.type = type;
    this.idMetadata = idMetadata;
    this.nameMetadata = nameMetadata;
    // typeMetadata must be set before the next line, since formatValue reads it; if moved after,
    // every value would be stored unformatted.
    this.typeMetadata = typeMetadata;
    this.valueMetadata = formatValue(valueMetadata);
    this.mandatoryMetadata = mandatoryMetadata;
  }


  /**
   * Permet de construire un objet MetadataAction depuis un node JSON
   *
   * @param pMetadataNode le node JSON du metadata
   * @return l'objet Metadata action associé
   */
  public static MetadataAction metadataActionBuilder(JsonNode pMetadataNode) {
    if (pMetadataNode != null) {
      // findValue searches at any depth, so a list key nested anywhere under this node also
      // counts.
      JsonNode listNode = pMetadataNode.findValue("list");
      String nameMetadata, typeMetadata, valueMetadata, idMetadata;
      boolean mandatoryMetadata;

      idMetadata = DataUtil.getValueFromJson(pMetadataNode, "id");
      nameMetadata = DataUtil.getValueFromJson(pMetadataNode, "name");
      typeMetadata = DataUtil.getValueFromJson(pMetadataNode, "type");
      valueMetadata = DataUtil.getValueFromJson(pMetadataNode, "value");
      mandatoryMetadata = Boolean.parseBoolean(DataUtil.getValueFromJson(pMetadataNode, "mandatory"));


      // A list takes precedence over typeMetadata: a metadata with a list becomes
      // MetadataActionList whatever its type.
      if (listNode != null && !listNode.isNull()) {
        JsonNode valuesNode = listNode.findValue("values");
        MetadataActionList metadataList = new MetadataActionList(idMetadata, nameMetadata, typeMetadata
            , valueMetadata, mandatoryMetadata, null);

        if (valuesNode instanceof ArrayNode) {
          ArrayNode valuesNodeN = (ArrayNode) valuesNode;

          if (valuesNodeN.size() > 0) {
            // A non-mandatory list gets a leading empty choice so that no value can be picked.
            // With an empty or missing values array the list stays null and gets no empty choice.
            if (!metadataList.getMandatoryMetadata()) metadataList.addValue("");

            valuesNodeN.forEach(v -> {
              metadataList.addValue(v.asText());
            });
          }
        }

        return metadataList;

      } else if (typeMetadata != null && typeMetadata.equals("date")) {
        return new MetadataActionDate(idMetadata, nameMetadata, typeMetadata, valueMetadata, mandatoryMetadata);
      } else if (typeMetadata != null && typeMetadata.equals("boolean")) {
        return new MetadataActionBool(idMetadata, nameMetadata, typeMetadata, valueMetadata, mandatoryMetadata);
      } else {
        return new MetadataActionText(idMetadata, nameMetadata, typeMetadata, valueMetadata, mandatoryMetadata);
      }
    }
    return null;
  }

  public String getIdMetadata() {
    return idMetadata;
  }

  public void setIdMetadata(String idMetadata) {
    this.idMetadata = idMetadata;
  }

  public String getNameMetadata() {
    return nameMetadata;
  }

  public void setNameMetadata(String nameMetadata) {
    this.nameMetadata = nameMetadata;
  }

  public String getTypeMetadata() {
    return typeMetadata;
  }

  public void setTypeMetadata(String typeMetadata) {
    this.typeMetadata = typeMetadata;
  }

  public String getValueMetadata() {
    return valueMetadata;
  }

  // Unlike the constructor, this stores the value without formatting.
  public void setValueMetadata(String valueMetadata) {
    this.valueMetadata = valueMetadata;
  }

  public boolean getMandatoryMetadata() {
    return mandatoryMetadata;
  }

  public void setMandatoryMetadata(boolean mandatoryMetadata) {
    this.mandatoryMetadata = mandatoryMetadata;
  }


  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  /**
   * Permet d'associer une valeur à la métadata en le formatant suivant le format DMS
   *
   * @param pValue valeur qui doit être formatée
   * @return une chaine de caractères qui doit correspondre à la valeur formatée
   */
  private String formatValue(String pValue) {
    if (pValue == null || typeMetadata == null) return pValue;
    try {
      switch (typeMetadata) {
        case "decimal":
          Double formatValue = DataUtil.parseStringAmountToDouble(pValue);
          DecimalFormat df = new DecimalFormat(SharedVariables.getInstance().getDecimalFormat());

          return df.format(formatValue); //The separator depends on the locale
        case "date":
          Date date = DateUtil.formatStringToDate(pValue, "yyyy-MM-dd");
          // Tries the yyyy-MM-dd form first, then the fallback parser of DateUtil.
          if (date == null) date = DateUtil.formatStringToDate(pValue);

          return DateUtil.format(date);
      }
      // The literal text null becomes an empty string on both the normal and the error path; any
      // parse failure keeps the raw value.
      return "null".equals(pValue) ? "" : pValue;
    } catch (Exception e) {
      return "null".equals(pValue) ? "" : pValue;
    }
  }

  /**
   * Construction de l'objet JON à destination de DMS depuis l'objet métadata
   * 
   * @return un JsonNode conforme à DMS
   */
  public JsonNode buildJsonObject(){
    ObjectNode metadataNode = JsonNodeFactory.instance.objectNode();
    metadataNode.put("mandatory", this.getMandatoryMetadata());
    metadataNode.put("id", this.getIdMetadata());
    metadataNode.put("name", this.getNameMetadata());
    metadataNode.put("value", this.getValueMetadata());
    // The DMS type goes under the key type here, not the subclass name returned by getType; null
    // fields are written as JSON null.
    metadataNode.put("type", this.getTypeMetadata());

    return metadataNode;
  }
}
