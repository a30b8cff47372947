/*
 * Specialises the value transcoder for articles: besides the inherited default value, flags and
 * transcoding entries, it holds a dynamic link kind, an amount id and an accounting meaning.
 * Jackson builds it through the annotated constructor, which always passes the class constant as
 * the type. Its extra grid lookup reuses the inherited value matching, then pushes an amount into
 * each grid found.
 */
package com.drarotro.easycapture.core.business.document.builder.transcoder.override;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AVentilateGrid;
import com.drarotro.easycapture.core.accounting.entries.Meaning;

import java.util.List;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.EXISTING_PROPERTY,
        property = "type")
public class ArticleValueTranscoder extends AValueTranscoder {
    /**
     * Equals the name registered for this class in AValueTranscoder's subtype list, so the written
     * type and the subtype lookup agree whatever the JSON supplied.
     */
    private final static String TYPE = "ArticleValueTranscoder";

    private DYNAMIC_LINK_TYPE dynamicLinkType;
    private String amountID;
    private Meaning meaning;

    public ArticleValueTranscoder() {
        // Defaults: no default value, chaining off, free values allowed, TRANSCODAGE_ONLY, no
        // amount id, DEBIT, no hash id.
        this(null, false, true, DYNAMIC_LINK_TYPE.TRANSCODAGE_ONLY, null, Meaning.DEBIT, null);
    }

    @JsonCreator
    public ArticleValueTranscoder(@JsonProperty(value = "defaultValue") String defaultValue,
                                  @JsonProperty(value = "activateEqualValuesIndexSection") boolean activateEqualValuesIndexSection,
                                  @JsonProperty(value = "allowFreeValue") boolean allowFreeValue, @JsonProperty(value = "dynamicLinkType") DYNAMIC_LINK_TYPE pDynamicLinkType,
                                  @JsonProperty(value = "amountID") String pAmountID,
                                  @JsonProperty(value = "meaning") Meaning pMeaning,
                                  @JsonProperty(value = "hashID") String pHashID) {
        super(defaultValue, activateEqualValuesIndexSection, allowFreeValue, TYPE, pHashID);
        // A null link kind or meaning falls back to TRANSCODAGE_ONLY or DEBIT here; the setters
        // apply no such fallback.
        this.dynamicLinkType = pDynamicLinkType == null ? DYNAMIC_LINK_TYPE.TRANSCODAGE_ONLY : pDynamicLinkType;
        this.amountID = pAmountID;
        this.meaning = pMeaning == null ? Meaning.DEBIT : pMeaning;
    }

    public DYNAMIC_LINK_TYPE getDynamicLinkType() {
        return dynamicLinkType;
    }

    public void setDynamicLinkType(DYNAMIC_LINK_TYPE dynamicLinkType) {
        this.dynamicLinkType = dynamicLinkType;
    }

    public String getAmountID() {
        return amountID;
    }

    public void setAmountID(String amountID) {
        this.amountID = amountID;
    }

    public Meaning getMeaning() {
        return meaning;
    }

    public void setMeaning(Meaning meaning) {
        this.meaning = meaning;
    }

    @JsonIgnore
    public List<AVentilateGrid> getVentilateGrid(String pValue, Double amount) {
        List<AVentilateGrid> grid = getVentilateGrid(pValue);
        // A null or NaN amount leaves the grids untouched; with 12.5, every grid returned gets
        // switchSectionModelToFixValue(12.5).
        if (amount != null && !amount.isNaN()) grid.forEach(g -> g.switchSectionModelToFixValue(amount));
        return grid;
    }
}
