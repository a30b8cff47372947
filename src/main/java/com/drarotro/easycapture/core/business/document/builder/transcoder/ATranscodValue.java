package com.drarotro.easycapture.core.business.document.builder.transcoder;

import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;

import java.util.List;

import org.jongo.marshall.jackson.oid.MongoId;
import org.jongo.marshall.jackson.oid.MongoObjectId;

/**
 * <p>
 *     Bean représentant une transcodification simple d'information.<br>
 *     Ce n'est pas forcément exhaustive.
 * </p>
 */
public abstract class ATranscodValue {

    /**
     * <p>
     *     Le tag indiquant d'utiliser l'id de l'application du document pour lancer le transcodage
     * </p>
     */
    public static final String APPLICATION_ID_SOURCE = "APPLICATION_SOURCE";

    /**
     *  Les différents contextes sources des transcodages
     */
    public static enum CONTEXT_SOURCE {THIRDPART, BUYER, APPLICATION}

    /**
     *  L'identifiant du transco
     */
    @MongoObjectId
    @MongoId
    private String id;

    /**
     *  La transcodification à effectuer
     */
    private String transcodedValue;

    /**
     * <p>
     *     L'id de la section d'index à lire
     * </p>
     */
    private String idExtractor;

    /**
     * <p>
     *     Le template à utiliser pour trouver l'id de section d'index parent
     * </p>
     */
    private String parentIDTemplate;

    /**
     * Le nom de la valeur précédente avant transcodage. Permet d'afficher le nom d'origine
     */
    private String previousValue;

    /**
     * La liste des sources de données utilisables pour lire ces données
     */
    private List<String> idSources;

    /**
     * Constructeur standard
     *
     * @param id id de la transcodification
     * @param transcodValue La valeur transcodée
     * @param idExtractor L'identifiant de l'extractor
     * @param parentIDTemplate Le template servant à calculer l'id de section d'index "parent"
     * @param idSources La liste des idsources de ce transco
     * @param previousValue utilisé pour la sauvegarde de valeur avant transco
     */
    @com.fasterxml.jackson.annotation.JsonCreator
    public ATranscodValue(@com.fasterxml.jackson.annotation.JsonProperty("Id") String id, @com.fasterxml.jackson.annotation.JsonProperty("transcodedValue") String transcodValue, @com.fasterxml.jackson.annotation.JsonProperty("idExtractor") String idExtractor, @com.fasterxml.jackson.annotation.JsonProperty("parentIDTemplate") String parentIDTemplate, @com.fasterxml.jackson.annotation.JsonProperty("idSources") List<String> idSources, @com.fasterxml.jackson.annotation.JsonProperty("previousValue") String previousValue) {
        // References are stored as given, so the idSources list is shared with the caller and
        // later changes to it show through here.
        this.id = id;
        this.transcodedValue = transcodValue;
        this.idExtractor = idExtractor;
        this.parentIDTemplate = parentIDTemplate;
        this.idSources = idSources;
        this.previousValue = previousValue;
    }

    public  String getId() {
        return id;
    }

    public void setId(String pId) {
        id = pId;
    }

    public  String getTranscodedValue() {
     return transcodedValue;
    }

    public void setTranscodedValue(String transcodedValue) {
        this.transcodedValue = transcodedValue;
    }

    public String getIdExtractor() {
        return idExtractor;
    }

    public void setIdExtractor(String idExtractor) {
        this.idExtractor = idExtractor;
    }

    public String getParentIDTemplate() {
        return parentIDTemplate;
    }

    public void setParentIDTemplate(String parentIDTemplate) {
        this.parentIDTemplate = parentIDTemplate;
    }

    public List<String> getIdSources() {
        return idSources;
    }

    public void setIdSources(List<String> idSources) {
        this.idSources = idSources;
    }

    /**
     * <p>
     *     Retourne vrais si la transcod indiquée correspond à la valeur de l'info. <br>
     *     Vrais si les deux sont vides, si la valeur est la même que le transco,
     *     ou si le transco boucle sur toutes les valeurs. On ne vérifie pas la validité des données ici.
     * </p>
     *
     * @return
     *      Vrais si cette transcod s'applique au flatIndex en paramètre.
     */
    public boolean match(DocumentIndexInfo pIndexInfo) {
        // pIndexInfo must not be null. The valueEmpty test guards getValue().getText(). A null or
        // empty transcodedValue matches only an empty value. Otherwise the text must be exactly
        // equal (case-sensitive), or transcodedValue must be %ALL%. %OTHER% gets no special
        // treatment here.
        return ((transcodedValue == null || transcodedValue.isEmpty()) && pIndexInfo.valueEmpty())
                || (!pIndexInfo.valueEmpty() && pIndexInfo.getValue().getText().equals(transcodedValue))
                || loopOnAllValue();
    }

    /**
     * <p>
     *     Fonction utilitaire indiquant de boucler sur les données valides quelques soient les valeurs.
     * </p>
     * @return vrai pour valider n'importe quelle valeur
     */
    public boolean loopOnAllValue(){
        // This literal must stay equal to TranscodAccountLink.LOOP_ON_ALL_VALUES. The comparison
        // is exact, so "%all%" is an ordinary value.
        return transcodedValue != null && transcodedValue.equals("%ALL%");
    }

    /**
     * <p>
     *     Fonction utilitaire indiquant que ce transco concerne les "autres" valeurs.
     * </p>
     * @return vrai si le transco vaut %OTHER%
     */
    public  boolean loopOnOther(){
    	// This literal must stay equal to TranscodAccountLink.LOOP_ON_OTHER_VALUES. A null
    	// transcodedValue gives false.
    	return transcodedValue != null && transcodedValue.equals("%OTHER%");
    }

    public String getPreviousValue() {
        return previousValue;
    }

    public void setPreviousValue(String previousValue) {
        this.previousValue = previousValue;
    }

    @Override
    @com.fasterxml.jackson.annotation.JsonIgnore
    public String toString() {
        // The id and idSources are left out of this text.
        return "ATranscodValue{" +
                "transcodedValue='" + transcodedValue + '\'' +
                ", idExtractor='" + idExtractor + '\'' +
                ", parentIDTemplate='" + parentIDTemplate + '\'' +
                ", previousValue='" + previousValue + '\'' +
                '}';
    }

    /**
     * This is a compact JSON-like form. TranscodTransport.toStringLight embeds it as is.
     */
    @com.fasterxml.jackson.annotation.JsonIgnore
    public abstract String toStringLight();
}
