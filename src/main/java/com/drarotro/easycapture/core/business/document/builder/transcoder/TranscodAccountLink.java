package com.drarotro.easycapture.core.business.document.builder.transcoder;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.entries.Meaning;

/**
 * <p>
 *     Cette classe permet la mise en relation d'un transcodage avec un compte particulier.
 * </p>
 */
public class TranscodAccountLink {

    /**
     * Commandes de bouclage sur les valeurs du compte
     */
    public static final String LOOP_ON_ALL_VALUES = "%ALL%";
    /**
     * These markers are the same literals that ATranscodValue tests in loopOnAllValue and
     * loopOnOther, so changing one means changing the other.
     */
    public static final String LOOP_ON_OTHER_VALUES = "%OTHER%";

    /**
     * Le compte utilisé pour ce transcodage
     */
    private Account account;

    /**
     * La valeur de montant pour alimenter le compte
     */
    private String indexAmount;

    /**
     * La signification de cet écriture
     */
    private Meaning meaning;

    /**
     * Constructeur par défaut, toutes les informations sont à null.
     */
    public TranscodAccountLink() {
        // Jackson can build through this constructor and the annotated setters. Account, amount
        // and meaning may therefore stay null when the JSON omits them.
        this(null, null, null);
    }

    /**
     * The parameter named accountNumber carries an Account object. No argument is checked for
     * null.
     */
    public TranscodAccountLink(final Account accountNumber, final String pIndexAmount, final Meaning pMeaning) {
        account = accountNumber;
        indexAmount = pIndexAmount;
        meaning = pMeaning;
    }

    /**
     * Names are pinned on both getter and setter, so renaming the fields does not change the
     * stored form.
     */
    @JsonProperty("account")
    public Account getAccount() {
        return account;
    }

    @JsonProperty("account")
    public void setAccount(final Account account) {
        this.account = account;
    }

    @JsonProperty("indexAmount")
    public String getIndexAmount() {
        return indexAmount;
    }

    @JsonProperty("indexAmount")
    public void setIndexAmount(final String indexAmount) {
        this.indexAmount = indexAmount;
    }

    @JsonProperty("meaning")
    public Meaning getMeaning() {
        return meaning;
    }

    @JsonProperty("meaning")
    public void setMeaning(final Meaning meaning) {
        this.meaning = meaning;
    }

    @Override
    @JsonIgnore
    public String toString() {
        return "TranscodAccountLink{" +
                "account=" + account +
                ", indexAmount='" + indexAmount + '\'' +
                ", meaning=" + meaning +
                '}';
    }
}
