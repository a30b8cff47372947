package com.drarotro.easycapture.core.business.document.builder.transcoder.override;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AVentilateGrid;
import com.drarotro.easycapture.core.business.document.builder.transcoder.TranscodTransport;
import com.drarotro.easycapture.core.business.document.builder.transcoder.ValueTranscoder;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The subtype is picked from the "type" property, which must be "ArticleValueTranscoder" or
 * "ValueTranscoder". Because the property already exists, its value is also passed to the
 * constructor as pType.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.EXISTING_PROPERTY,
        property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = ArticleValueTranscoder.class, name = "ArticleValueTranscoder"),
        @JsonSubTypes.Type(value = ValueTranscoder.class, name = "ValueTranscoder")})
public abstract class AValueTranscoder {
    private String hashID;

    private String defaultValue; // hypothese residuelle, c'est la valeur que l'ont donne a defaut au champs, si des regles on été applique a ce champs c'est la valeur en dernier ressource
    private boolean activateEqualValuesIndexSection = false; // autoriser le chaînage des variable indexer d'un même index si plusieurs variable on les même valeur
    private boolean allowFreeValue = true; // autorise ou non a taper une valeur non liée au transcodage

    private String type;

    // Never serialized, so it stays null after deserialization until setTranscodTransports is
    // called. Every reader below treats null as an empty list.
    @JsonIgnore
    private List<TranscodTransport> transcodTransports;

    // Jackson passes false for a missing boolean creator argument. A JSON without allowFreeValue
    // therefore gives false, not the field's initial true.
    @JsonCreator
    public AValueTranscoder(@JsonProperty(value = "defaultValue") String defaultValue,
                            @JsonProperty(value = "activateEqualValuesIndexSection") boolean activateEqualValuesIndexSection,
                            @JsonProperty(value = "allowFreeValue") boolean allowFreeValue,
                            @JsonProperty(value = "type") String pType,
                            @JsonProperty(value = "hashID") String pHashID) {
        this.defaultValue = defaultValue;
        this.activateEqualValuesIndexSection = activateEqualValuesIndexSection;
        this.allowFreeValue = allowFreeValue;
        this.type = pType;
        this.hashID = pHashID;
    }

    @JsonIgnore
    public List<TranscodTransport> getTranscodTransports() {
        return transcodTransports;
    }

    @JsonIgnore
    public void setTranscodTransports(List<TranscodTransport> transcodTransports) {
        this.transcodTransports = transcodTransports;
    }

    public boolean getActivateEqualValuesIndexSection() {
        return activateEqualValuesIndexSection;
    }

    public void setActivateEqualValuesIndexSection(boolean activateEqualValuesIndexSection) {
        this.activateEqualValuesIndexSection = activateEqualValuesIndexSection;
    }

    public boolean getAllowFreeValue() {
        return allowFreeValue;
    }

    public void setAllowFreeValue(boolean allowFreeValue) {
        this.allowFreeValue = allowFreeValue;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getHashID() {
        return hashID;
    }

    public void setHashID(String hashID) {
        this.hashID = hashID;
    }

    /**
     * @param pInfo Information documentaire de la page qui demande à connaître la valeur et sa synonimie
     * @return la liste des synonimie possible
     */
    public List<OverrideTranscodValue> getOverrideTranscodValueFromIndex(DocumentIndexInfo pInfo) {
        List<OverrideTranscodValue> transcodValuesList = new ArrayList<>();

        // Always returns a list, never null.
        if (transcodTransports == null) return transcodValuesList;

        for (TranscodTransport transcod : transcodTransports) {
            // Only non-null override values whose match(pInfo) holds are kept, in list order.
            // Duplicates are kept.
            if (transcod.getOverrideTranscodValue() != null && transcod.getOverrideTranscodValue().match(pInfo))
                transcodValuesList.add(transcod.getOverrideTranscodValue());
        }
        return transcodValuesList;
    }

    /**
     * @return le type de la classe instancier pour savoir si article ou valeur lambda
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @JsonIgnore
    public boolean containVentilateGrid() {
        if (transcodTransports == null) return false;
        return transcodTransports.stream().anyMatch(t -> t.getOverrideTranscodValue() != null && t.getOverrideTranscodValue().getGrid() != null);
    }

    /**
     * @param pValue valeur de l'index à analyser
     * @return l'ensemble des déclinaison de grille possible
     */
    @JsonIgnore
    public List<AVentilateGrid> getVentilateGrid(String pValue) {
        // A null value or null transport list gives an empty list.
        if (transcodTransports == null || pValue == null) return new ArrayList<>();
        // priority to equal & inmediate

        List<TranscodTransport> transcod = transcodTransports.stream().filter(t -> t.getTranscodValue() != null && t.getTranscodValue().getTranscodedValue() != null &&
                (t.getTranscodValue().getTranscodedValue().equalsIgnoreCase(pValue) || t.getTranscodValue().loopOnAllValue())).collect(Collectors.toList());

        // no immediate found, try on the other thing
        if (transcod.isEmpty())
            transcod = transcodTransports.stream().filter(t -> t.getTranscodValue() != null && t.getTranscodValue().getTranscodedValue() != null && t.getTranscodValue().loopOnOther()).collect(Collectors.toList());

        // Matched entries without an override value or grid are dropped, so a match can still give
        // an empty list.
        return transcod.stream().filter(t -> t != null && t.getOverrideTranscodValue() != null && t.getOverrideTranscodValue().getGrid() != null)
                .map(t -> t.getOverrideTranscodValue().getGrid()).collect(Collectors.toList());
    }
}
