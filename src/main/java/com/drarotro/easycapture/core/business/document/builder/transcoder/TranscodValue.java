package com.drarotro.easycapture.core.business.document.builder.transcoder;

import java.util.List;

/**
 * <p>
 *     Offre la capacité de faire passer des valeurs d'une section d'index à une autre de façon automatisé
 * </p>
 */
@com.fasterxml.jackson.annotation.JsonTypeInfo(
        use = com.fasterxml.jackson.annotation.JsonTypeInfo.Id.NAME,
        include = com.fasterxml.jackson.annotation.JsonTypeInfo.As.EXISTING_PROPERTY,
        property = "type"
)
@com.fasterxml.jackson.annotation.JsonSubTypes({
        // Jackson picks the subclass from the "type" property already present in the JSON. A new
        // subclass must be listed here with the name its constructor passes as type, or its
        // documents cannot be read back.
        @com.fasterxml.jackson.annotation.JsonSubTypes.Type(value = TranscodValueVarchar.class, name = "TranscodValueVarchar")
})
public abstract class TranscodValue extends ATranscodValue {

    /**
     * La condition pour cette tranco valide
     */
    private String condition;

    /**
     * Le type de cette tranco
     */
    private String type;

    /**
     * <p>
     *     Transcodage simple
     * </p>
     *
     * @param id
     *      L'id de cette transcodification
     * @param type
     *      Le type de cette tranco
     * @param transcodValue
     *      La valeur transcodée
     * @param condition
     *      La condition de transcodage
     * @param idExtractor
     *      L'id de la section d'index qui a permis de créer cette transcod *optionelle*
     * @param parentIDTemplate Le template servant à calculer l'id de section d'index "parent"
     * @param idSources La liste des idsources de ce transco
     * @param previousValue la valeur précédente de ce transco
     */
    @com.fasterxml.jackson.annotation.JsonCreator
    public TranscodValue(@com.fasterxml.jackson.annotation.JsonProperty("Id") String id, @com.fasterxml.jackson.annotation.JsonProperty("type") String type, @com.fasterxml.jackson.annotation.JsonProperty("transcodedValue") String transcodValue, @com.fasterxml.jackson.annotation.JsonProperty("condition") String condition, @com.fasterxml.jackson.annotation.JsonProperty("idExtractor") String idExtractor, @com.fasterxml.jackson.annotation.JsonProperty("parentIDTemplate") String parentIDTemplate, @com.fasterxml.jackson.annotation.JsonProperty("idSources") List<String> idSources, @com.fasterxml.jackson.annotation.JsonProperty("previousValue") String previousValue) {
        // Subclasses supply type. Because the type property is EXISTING_PROPERTY, the value kept
        // here is what gets written and later used to choose the subclass.
        super(id, transcodValue, idExtractor, parentIDTemplate, idSources, previousValue);
        this.condition = condition;
        this.type = type;
    }

    // The condition syntax is defined by each subclass's isTranscodeValid. This class does not
    // interpret it.
    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    /**
     * <p>
     *     Vérifie que cette tranco est valide avec la valeur en paramètre et la condition
     * </p>
     *
     * @param pValue
     *      La valeur à vérifier si elle est valide
     *
     * @return
     *      Vrais si ce tranco est valide
     */
    public abstract boolean isTranscodeValid(String pValue);

    // This getter is what writes the "type" property that JsonTypeInfo reads back.
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    @com.fasterxml.jackson.annotation.JsonIgnore
    public String toString() {
        return "ATranscodValue{" +
                "transcodedValue='" + getTranscodedValue() + '\'' +
                ", idExtractor='" + getIdExtractor() + '\'' +
                ", parentIDTemplate='" + getParentIDTemplate() + '\'' +
                ", previousValue='" + getPreviousValue() + '\'' +
                ", previousValue='" + getCondition() + '\'' +
                '}';
    }

    @Override
    public String toStringLight() {
        // Only condition and transcodedValue appear. A null is printed as "null" inside the
        // quotes. Example: condition "^A;^B" and value "X" give {"condition":"^A;^B",
        // "transcodedValue":"X"}.
        return "{" +
                "\"condition\":\"" + getCondition() + '"' +
                ", \"transcodedValue\":\"" + getTranscodedValue() +  '"' +
                '}';
    }


}
