package com.drarotro.easycapture.core.accounting.entries;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.accounts.VATAccount;
import com.drarotro.easycapture.core.accounting.accounts.personal.PersonalAccount;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AAnalyticalBreakdown;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AVentilateGrid;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.IVentilated;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan.VentilationByPlan;
import com.drarotro.easycapture.core.accounting.configuration.GeneralAccountingConfiguration;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;
import com.drarotro.easycapture.core.business.flatDetections.index.DecimalIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

/**
 * <b>Object contenant l'ensemble des information pour une ligne d'une écriture comptable</b>
 * <p>
 * Cette ligne d'écriture comptable possède :
 * - un numéro de compte comptable
 * - un libellé
 * - un montant
 * - une signification (débit, crédit)
 * - des informations custumisés sour forme de paires clés/valeurs
 * - une ventillation analytique au travers des implémentations de l'Interface IVentilated
 * </p>
 */
public class AccountEntryLine {

    private IVentilated             analyticalBreakdown;
    private String                  labelLine;
    private String                  accountNumber;
    private String                  genericAccountNumber;
    private Double                  amount;
    private Meaning                 meaning;
    private List<OBPairValue<String, String>> customInformations       = new ArrayList<>();
    private GenerationType          generationType         = GenerationType.NONE;
    private String                  generatedFromIndexID;                                 // ID de l'index de provenance
    private int                     generatedFromIdUnit;                                 // ID de l'unité de l'index de provenance
    private DivisionLineByPeriod    autoDivision;                                        // Identification que la ligne provient d'une division par période
    private VATAccount              vatAccountAssociated;                                // Ligne de TVA associé en sous ligne de l'écriture
    /**
     * This is not a creator property and has no setter. A deserialized line therefore always
     * starts with false here.
     */
    private boolean                 invertedLine           = false;

    @JsonIgnore
    private Date                    startDateUsedForPeriod;                              // Info de date provisoire de début de période lors de la génération de la ligne
    @JsonIgnore
    private Date                    endDateUsedForPeriod;                                // Info de date provisoire de fin de période lors de la génération de la ligne
    @JsonIgnore
    private int                     idGenerationForPeriod;                               // Info de d'id de calcul en doding par période de la ligne
    @JsonIgnore
    private IndexInfo               indexInfo;                                           // Information provisoire utilisée pour la génération d'information automatique sur la ligne
    @JsonIgnore
    private Account                 account;                                             // Objet comptable/compte associé à la ligne.

    // -----------------------------------------------------------------------------------------------------------------------------------
    // CONSTRUCTEUR
    // -----------------------------------------------------------------------------------------------------------------------------------

    public AccountEntryLine(String pLabelLine, String pAccountNumber, String pGenericAccountNumber, Double pAmount, Meaning pMeaning, List<OBPairValue<String, String>> pCustomInformations,
            IVentilated pAnalyticalBreakdown) {
        // Through the chained constructor, generationType stays null and generatedFromIdUnit is
        // -1.
        this(pLabelLine, pAccountNumber, pGenericAccountNumber, pAmount, pMeaning, pCustomInformations, pAnalyticalBreakdown, null);
    }

    public AccountEntryLine(Account pAccount, Double pAmount, Meaning pMeaning) {
        // "labelLine" is the literal label of lines built from an account. Both account numbers
        // come only from setAccount, so a null account leaves them null.
        this("labelLine", null, null, pAmount, pMeaning, null, null, null);
        setAccount(pAccount);
    }

    public AccountEntryLine(String pLabelLine, String pAccountNumber, String pGenericAccountNumber, Double pAmount, Meaning pMeaning, List<OBPairValue<String, String>> pCustomInformations,
            IVentilated pAnalyticalBreakdown, GenerationType pGnerationType) {
        // -1 is the unit ID used when no index origin is given.
        this(pLabelLine, pAccountNumber, pGenericAccountNumber, pAmount, pMeaning, pCustomInformations, pAnalyticalBreakdown, pGnerationType, null, -1, null, null);
    }

    public AccountEntryLine() {
        // All fields are null here, including generationType, which is null rather than NONE.
        this(null, null, null, null, null, null, null);
    }

    @JsonCreator
    public AccountEntryLine(@JsonProperty("labelLine") String pLabelLine,
            @JsonProperty("accountNumber") String pAccountNumber,
            @JsonProperty("genericAccountNumber") String pGenericAccountNumber,
            @JsonProperty("amount") Double pAmount,
            @JsonProperty("meaning") Meaning pMeaning,
            @JsonProperty("customInformations") List<OBPairValue<String, String>> pCustomInformations,
            @JsonProperty("analyticalBreakdown") IVentilated pAnalyticalBreakdown,
            @JsonProperty("generationType") GenerationType pGenerationType,
            @JsonProperty("generatedFromIndexID") String pGeneratedFromIndexID,
            @JsonProperty("generatedFromIdUnit") int pGeneratedFromIdUnit,
            @JsonProperty("autoDivision") DivisionLineByPeriod pAutoDivision,
            @JsonProperty("vatAccountAssociated") VATAccount pVatAccountAssociated) {

        this.labelLine = pLabelLine;
        this.amount = pAmount;
        this.meaning = pMeaning;
        this.accountNumber = pAccountNumber;
        this.genericAccountNumber = pGenericAccountNumber;
        // A missing list becomes an empty one, so the custom-information methods do not start from
        // null. setCustomInformations can still store null later.
        this.customInformations = pCustomInformations != null ? pCustomInformations : new ArrayList<>();
        this.analyticalBreakdown = pAnalyticalBreakdown;
        // Stored as given, so null is possible even though the field defaults to NONE.
        this.generationType = pGenerationType;
        this.generatedFromIndexID = pGeneratedFromIndexID;
        this.generatedFromIdUnit = pGeneratedFromIdUnit;
        this.autoDivision = pAutoDivision;
        this.vatAccountAssociated = pVatAccountAssociated;
    }

    /**
     * Unlike the other constructors, this one takes the account number before the label.
     */
    public AccountEntryLine(String pAccountNumber, String pLabelLine, Double pAmount, Meaning pMeaning,
            GenerationType pGenerationType, String pGeneratedFromID, int pGeneratedFromIdUnit, IndexInfo pIndexInfo) {
        this(pLabelLine, pAccountNumber, null, pAmount, pMeaning, new ArrayList<>(), null, pGenerationType, pGeneratedFromID, pGeneratedFromIdUnit, null, null);
        // indexInfo is set only here and through its setter.
        this.indexInfo = pIndexInfo;
    }

    /**
     * Copies the serialized state. Custom pairs, period division and VAT account are rebuilt, and
     * the analytical breakdown is cloned rather than shared. account, indexInfo, invertedLine, the
     * period dates and idGenerationForPeriod are not copied. A null argument throws
     * NullPointerException.
     */
    public AccountEntryLine(AccountEntryLine pAccountEntryLine) {
        this(pAccountEntryLine.getLabelLine(),
                pAccountEntryLine.getAccountNumber(),
                pAccountEntryLine.getGenericAccountNumber(),
                pAccountEntryLine.getAmount(),
                pAccountEntryLine.getMeaning(),
                pAccountEntryLine.getCustomInformations() != null ? pAccountEntryLine.getCustomInformations().stream()
                        .map(customInformations -> new OBPairValue<String, String>(customInformations.getKey(), customInformations.getValue()))
                        .collect(Collectors.toList()) : new ArrayList<>(),
                pAccountEntryLine.getAnalyticalBreakdown() != null ? pAccountEntryLine.getAnalyticalBreakdown().clone() : null,
                pAccountEntryLine.getGenerationType(),
                pAccountEntryLine.getGeneratedFromIndexID(),
                pAccountEntryLine.getGeneratedFromIdUnit(),
                pAccountEntryLine.getAutoDivision() != null ? new DivisionLineByPeriod(pAccountEntryLine.getAutoDivision()) : null,
                pAccountEntryLine.getVatAccountAssociated() != null ? new VATAccount(pAccountEntryLine.getVatAccountAssociated()) : null);
    }

    // -----------------------------------------------------------------------------------------------------------------------------------
    // Opérateur
    // -----------------------------------------------------------------------------------------------------------------------------------
    public boolean matchAccount(Account pAccount) {
        // Returns true when accountNumber equals the account's number or, for a PersonalAccount,
        // its personal number. These are the two values setAccount can store. Both accountNumber
        // and pAccount must be non-null.
        if (!this.accountNumber.equals(pAccount.getAccountNumber()) &&
                !(pAccount instanceof PersonalAccount && this.accountNumber.equals(((PersonalAccount) pAccount).getPersonalAccountNumber()))) {
            return false;
        }
        return true;
    }

    // -----------------------------------------------------------------------------------------------------------------------------------
    // GETTER / SETTER
    // -----------------------------------------------------------------------------------------------------------------------------------

    //////////////////////////////////////////////////
    /// ACCOUNT
    ////////////////////////////////////////////////
    @JsonIgnore
    public Account getAccount() {
        return this.account;
    }

    /**
     * Enregistre le compte 'account' associé à l'objet
     * L'appel de la fonction fixe la valeur account et en fonction de l'instance de l'objet 'personnel'
     * positionne les informations 'accountNumber' et le numérot de compte général 'genericAccountNumber'
     *
     * @param account
     */
    @JsonIgnore
    public void setAccount(Account account) {
        // A null account is ignored, and the previous account and numbers stay in place.
        if (account == null) {
            return;
        }
        this.account = account;
        // A personal account stores its personal number as accountNumber and the general number as
        // genericAccountNumber. Any other account sets only accountNumber and leaves
        // genericAccountNumber unchanged.
        if (account instanceof PersonalAccount) {
            setAccountNumber(((PersonalAccount) account).getPersonalAccountNumber());
            setGenericAccountNumber(account.getAccountNumber());
        } else {
            setAccountNumber(account.getAccountNumber());
        }
    }

    @JsonIgnore
    public IndexInfo getIndexInfo() {
        return indexInfo;
    }

    @JsonIgnore
    public void setIndexInfo(IndexInfo indexInfo) {
        this.indexInfo = indexInfo;
    }

    @JsonIgnore
    public int getIdGenerationForPeriod() {
        return idGenerationForPeriod;
    }

    @JsonIgnore
    public void setIdGenerationForPeriod(int idGenerationForPeriod) {
        this.idGenerationForPeriod = idGenerationForPeriod;
    }

    @JsonIgnore
    public Date getStartDateUsedForPeriod() {
        return startDateUsedForPeriod;
    }

    public void setStartDateUsedForPeriod(Date startDateUsedForPeriod) {
        this.startDateUsedForPeriod = startDateUsedForPeriod;
    }

    @JsonIgnore
    public Date getEndDateUsedForPeriod() {
        return endDateUsedForPeriod;
    }

    public void setEndDateUsedForPeriod(Date endDateUsedForPeriod) {
        this.endDateUsedForPeriod = endDateUsedForPeriod;
    }

    public DivisionLineByPeriod getAutoDivision() {
        return autoDivision;
    }

    public void setAutoDivision(DivisionLineByPeriod autoDivision) {
        this.autoDivision = autoDivision;
    }

    public String getGenericAccountNumber() {
        return genericAccountNumber;
    }

    /**
     * Specifie le numéro du compte général associé à la ligne
     * @param genericAccountNumber
     */
    public void setGenericAccountNumber(String genericAccountNumber) {
        this.genericAccountNumber = genericAccountNumber;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    /**
     * Spécifie le numéro de compte individuel associé à la ligne.
     * @param accountNumber
     */
    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getLabelLine() {
        return labelLine;
    }

    /**
     * Spécifie le libellé à associer à la ligne.
     * @param labelLine
     */
    public void setLabelLine(String labelLine) {
        this.labelLine = labelLine;
    }

    public Double getAmount() {
        return amount;
    }

    /**
     * Définir le montant associé à la ligne.
     * @param amount
     */
    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Meaning getMeaning() {
        return meaning;
    }

    public void setMeaning(Meaning meaning) {
        this.meaning = meaning;
    }

    public List<OBPairValue<String, String>> getCustomInformations() {
        return customInformations;
    }

    public boolean removeCustomInformations(Object o) {
        return customInformations.remove(o);
    }

    /**
     * The list is replaced by a new one. A list obtained earlier from getCustomInformations no
     * longer sees later changes. Every stored pair must have a non-null key.
     */
    public boolean addCustomInformations(OBPairValue<String, String> pOBPairValue) {
        // Remplace une éventuelle information existante portant la même clé
        customInformations = customInformations.parallelStream().filter(p -> !p.getKey().equals(pOBPairValue.getKey())).collect(Collectors.toList());
        return customInformations.add(pOBPairValue);
    }

    public String getCustomInformation(String pKey) {
        if (customInformations != null) {
            // Returns the first pair with the key. Returns null when nothing matches or the list
            // is null.
            for (OBPairValue<String, String> pair : customInformations) {
                if (pair.getKey().equals(pKey)) {
                    return pair.getValue();
                }
            }
        }
        return null;
    }

    public void clearCustomInformations() {
        customInformations.clear();
    }

    public void setCustomInformations(List<OBPairValue<String, String>> customInformations) {
        this.customInformations = customInformations;
    }

    public IVentilated getAnalyticalBreakdown() {
        return analyticalBreakdown;
    }

    public void setAnalyticalBreakdown(IVentilated analyticalBreakdown) {
        this.analyticalBreakdown = analyticalBreakdown;
    }

    @JsonIgnore
    public boolean isNullLine() {
        // Only a missing amount makes a null line; an amount of 0.0 does not.
        return amount == null;
    }

    /**
     * Returns the same value as getGenerationType.
     */
    public GenerationType getGeneratedFromIndexValues() {
        return generationType;
    }

    public void setGenerationType(GenerationType pGeneratedFromIndexValues) {
        generationType = pGeneratedFromIndexValues;
    }

    public String getGeneratedFromIndexID() {
        return generatedFromIndexID;
    }

    public void setGeneratedFromIndexID(String pGeneratedFromIndexID) {
        generatedFromIndexID = pGeneratedFromIndexID;
    }

    public GenerationType getGenerationType() {
        return generationType;
    }

    public VATAccount getVatAccountAssociated() {
        return vatAccountAssociated;
    }

    public void setVatAccountAssociated(VATAccount vatAccountAssociated) {
        this.vatAccountAssociated = vatAccountAssociated;
    }

    @JsonIgnore
    public boolean isIndexBindingGeneration() {
        return generationType != null && generationType == GenerationType.INDEX_BINDING;
    }

    @JsonIgnore
    public boolean isDivisionByPeriodGeneration() {
        return generationType != null && generationType == GenerationType.PERIOD_DIVISION;
    }

    @JsonIgnore
    public boolean isInvertedLine() {
        return invertedLine;
    }

    /**
     * Indique que la ligne n'est pas une ligne générée
     * @return
     */
    @JsonIgnore
    public boolean isNotAGeneratedLine() {
        // null counts as NONE, because lines built without a generation type carry null.
        return this.generationType == null || this.generationType == GenerationType.NONE;
    }

    /**
     * Indique que la ligne est une ligne généré à partit de remise (DISCOUNT_RATE ou DISCOUNT_RATE_GAP).
     * @return
     */
    @JsonIgnore
    public boolean isGeneratedDiscountRateLine() {
        return (this.generationType == GenerationType.DISCOUNT_RATE || this.generationType == GenerationType.DISCOUNT_RATE_GAP);
    }

    /**
     * Permet que passer la ligne d'écriture au montant positif en montant négatif et inversement.
     * Echange le libellé débit/crédit en opposé (echange du credit en débit, échange du débit en crédit)
     */
    public void invertLine() {
        // A line without an amount is left unchanged. Otherwise the meaning must be non-null.
        if (getAmount() == null) {
            return;
        }
        // Example: 100.0 on one side becomes -100.0 on the opposite side. invertedLine toggles, so
        // a second call restores the line. Unlike switchMeaningAndAmount, this neither rounds nor
        // reverses the analytical breakdown.
        this.amount = this.amount * -1.0;
        this.meaning = this.meaning.getOpposite();
        this.invertedLine = !this.invertedLine;
    }

    /**
     * Cette fonction ajoute le montant de l'indexinfo à la ligne d'écriture.
     * 
     * @param indexInfo
     */
    public void addAmountInline(DecimalIndexInfo indexInfo) {
        // Adds the index value with a multiplier of 1.0.
        addAmountInline(indexInfo, 1.0);
    }

    /**
     * Cette fonction ajoute le montant de l'indexinfo à la ligne d'écriture avec un multiplicateur paramétrable (pMultiplier).
     * 
     * @param indexInfo
     */
    public void addAmountInline(DecimalIndexInfo indexInfo, double pMultiplier) {
        // A null index does nothing. A null amount starts from 0.0. A null formatted value adds
        // nothing, but the amount is still rounded.
        if (indexInfo != null) {
            if (this.amount == null) {
                this.amount = 0.0;
            }

            double additionalValue = 0.0;
            if (indexInfo.getFormattedValue() != null) {
                additionalValue = indexInfo.getFormattedValue().doubleValue();
            }
            // Example: amount 10.0, value 2.5 and multiplier -1.0 give 7.5.
            this.amount = DataUtil.amountRounded(this.amount + additionalValue * pMultiplier);
        }
    }

    /**
     * Inverse la propriété du montant et de la signification.
     * 
     * @return renvoi true si elements d'écriture modifiés
     */
    public boolean switchMeaningAndAmount() {

        // Only negative amounts are switched. Zero and positive amounts leave the line unchanged
        // and return false. Example: -50.0 becomes 50.0 with the opposite meaning, and the
        // breakdown is reversed along with the amount.
        if (getAmount() != null && getAmount() < 0.0) {
            // Inverser le montant
            setAmount(DataUtil.amountRounded(getAmount() * -1.0));
            // Inverser la signification
            setMeaning(getMeaning().getOpposite());
            // Inverser la ventilation analytique
            if (this.analyticalBreakdown != null) {
                this.analyticalBreakdown.reverseAmount();
            }

            return true;
        }

        return false;
    }

    public int getGeneratedFromIdUnit() {
        return generatedFromIdUnit;
    }

    public void setGeneratedFromIdUnit(int generatedFromIdUnit) {
        this.generatedFromIdUnit = generatedFromIdUnit;
    }

    /**
     * Renvoi la grille de veintillation associée au compte.
     * @return
     */
    @JsonIgnore
    public AVentilateGrid getVentilableGridAccount() {
        return getAccount() != null ? getAccount().getVentilateGrid() : null;
    }

    /**
     * Retourne le contrôle de l'objet de la ventillation analytique
     * @param pAnalyticalBreakDown
     * @param config
     * @return
     */
    @JsonIgnore
    public boolean isAnalyticalBreakDownValid(AAnalyticalBreakdown pAnalyticalBreakDown,
            GeneralAccountingConfiguration config) {

        // The plan check runs on the breakdown passed in, while the validity check below uses this
        // line's own breakdown. A line without its own breakdown is valid once the plan check
        // passes.
        if (pAnalyticalBreakDown instanceof VentilationByPlan) {
            VentilationByPlan buyerAB = ((VentilationByPlan) pAnalyticalBreakDown);
            if (!buyerAB.checkAnalyticalBreakDown(this)) {
                return false;
            }
        }
        return analyticalBreakdown == null || analyticalBreakdown.isValid(getAmount(), config);
    }

    /**
     * Génère une String unique représentative de l'écriture afin de permettre la génération d'un 
     * objet checksum permettant de vérifier que l'écriture n'est pas modifiée entre 2 appels.
     * 
     * @param key
     */
    @JsonIgnore
    public void generateStringForChecksum(StringBuilder key) {

        // A null builder is ignored.
        if (key == null) {
            return;
        }

        // Parts are appended in a fixed order, breakdown first. Changing the order or the set of
        // fields changes every checksum, so old and new checksums stop matching. Null fields are
        // appended as "null".
        if (this.analyticalBreakdown != null) {
            this.analyticalBreakdown.generateStringForChecksum(key);
        }
        key.append(this.labelLine);
        key.append(this.accountNumber);
        key.append(this.genericAccountNumber);
        key.append(this.amount);
        key.append(this.meaning);
        if (this.customInformations != null) {
            for (OBPairValue<String, String> custInf : this.customInformations) {
                key.append(custInf.getKey() + custInf.getValue());
            }
        }
    }

    /**
     * Renvoi si la ligne est similaire à la ligne passée en param. C'est à dire si les comptes sont le mêmes et que c'est le même sens (débit/crédit).
     * @param l
     * @return
     */
    public boolean isSimilar(AccountEntryLine l) {
        // This relies on account, which only setAccount fills and which is neither serialized nor
        // copied. A line whose account was never set is never similar. Meaning is compared by
        // reference.
        return l != null && l.account != null && l.account.isSameAccountNumber(this.account) && l.meaning == this.meaning;
    }
}
