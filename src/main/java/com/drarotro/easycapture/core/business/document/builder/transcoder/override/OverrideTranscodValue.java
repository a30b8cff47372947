/*
 * Extends the base transcoded value with an optional distribution grid and an optional accounting
 * link. AValueTranscoder reads these objects from its transport entries: it keeps those whose
 * match accepts a page's index info, and collects their grids for its grid lookups. The remaining
 * members are null-tolerant accessors and two string renderings.
 */
package com.drarotro.easycapture.core.business.document.builder.transcoder.override;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AVentilateGrid;
import com.drarotro.easycapture.core.business.document.builder.transcoder.ATranscodValue;
import com.drarotro.easycapture.core.business.document.builder.transcoder.TranscodAccountLink;

import java.util.List;

import play.libs.Json;

public class OverrideTranscodValue extends ATranscodValue {

    private AVentilateGrid grid; // la grille de ventilation de l'article de vente
    private TranscodAccountLink transcodAccount; // renvoi la synonimie comptable associé au transcodage

    /**
     * Jackson entry point; the identifier is read from the capitalised key Id, and grid and
     * transcodAccount stay null when absent.
     */
    @JsonCreator
    public OverrideTranscodValue(@JsonProperty(value = "Id") String id,
                                 @JsonProperty(value = "transcodedValue") String transcodedValue, @JsonProperty(value = "idExtractor") String idExtractor, @JsonProperty(value = "parentIDTemplate") String parentIDTemplate,
                                 @JsonProperty(value = "idSources") List<String> idSources,
                                 @JsonProperty(value = "previousValue") String previousValue,
                                 @JsonProperty(value = "grid") AVentilateGrid grid,
                                 @JsonProperty(value = "transcodAccount") TranscodAccountLink transcodAccount) {
        super(id, transcodedValue, idExtractor, parentIDTemplate, idSources, previousValue);
        this.grid = grid;
        this.transcodAccount = transcodAccount;
    }

    /**
     * Same object with no previous value.
     */
    public OverrideTranscodValue(String id, String transcodedValue, String idExtractor, String parentIDTemplate, List<String> idSources, AVentilateGrid grid, TranscodAccountLink transcodAccount) {
        this(id, transcodedValue, idExtractor, parentIDTemplate, idSources, null, grid, transcodAccount);
    }

    public void setGrid(AVentilateGrid grid) {
        this.grid = grid;
    }

    public void setTranscodAccount(TranscodAccountLink transcodAccount) {
        this.transcodAccount = transcodAccount;
    }

    public AVentilateGrid getGrid() {
        return grid;
    }

    public TranscodAccountLink getTranscodAccount() {
        return transcodAccount;
    }

    /**
     * Null when there is no link or the link has no account; otherwise the account's displayed
     * form.
     */
    public String getDisplayAccount() {
        if (transcodAccount != null && transcodAccount.getAccount() != null) return transcodAccount.getAccount().getDisplayedAccount();
        return null;
    }

    /**
     * Stricter than a null check: a grid that reports itself empty gives false here, while
     * AValueTranscoder.containVentilateGrid only tests for null.
     */
    public boolean hasGrid() {
        return grid != null && !grid.isEmpty();
    }

    @Override
    @JsonIgnore
    public String toString() {
        return "OverrideTranscodValue{" +
                "grid=" + grid +
                ", transcodAccount=" + transcodAccount +
                '}';
    }

    /**
     * Renders only grid and account, each serialized with Play's Json.toJson and wrapped in
     * quotes; inherited fields are left out, as in toString.
     */
    @Override
    @JsonIgnore
    public String toStringLight() {
        return "{" +
                "\"grid\":\"" + Json.toJson(getGrid()) + "\"" +
                ", \"transcodAccount\":\"" + Json.toJson(getTranscodAccount()) + "\"" +
                '}';
    }
}
