/*
 * Holds one part of an entry template: an ordered list of accounts, a ledger and two generation
 * flags. Most operations pick the BindingAccount entries out of that list and update, look up or
 * remove them in place. The stored list is the caller's own list, so it is shared and must be
 * mutable for removals. reInitVATAccountFromVATRates renumbers the idUnit of VAT-tied index
 * accounts in two passes: it first matches each one to a VAT rate, then numbers the unmatched ones
 * after the highest unit seen. Methods that walk the list return early, false or an empty result
 * when it is null.
 */
package com.drarotro.easycapture.core.accounting.entries;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.Ledger;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.accounts.IndexAccount;
import com.drarotro.easycapture.core.accounting.accounts.ordered.BindingAccount;
import com.drarotro.easycapture.core.accounting.accounts.ordered.OrderedAccount;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;
import com.drarotro.easycapture.core.business.flatDetections.index.DecimalIndexInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.types.ObjectId;

/**
 * A part of a template AccountEntry
 */
public class TemplateAEPart {

    /**
     * Taken as given by the Jackson constructor; the short constructor fills it with a fresh
     * ObjectId hex string.
     */
    private String id;
    private int order;
    private List<OrderedAccount> listAccountOrdered;
    private Ledger ledger;
    private boolean applyIndexBindingGeneration = true;
    private boolean applyDiscountRate;

    /**
     * The account list is kept by reference, not copied, so later removals through this part
     * change the list the caller passed in.
     */
    @JsonCreator
    public TemplateAEPart(
            /*JSon constructor*/
            @JsonProperty("id") final String pId,
            @JsonProperty("order") final int pOrder,
            @JsonProperty("listAccountOrdered") final List<OrderedAccount> listAccountOrdered,
            @JsonProperty("ledger") final Ledger pLedger,
            @JsonProperty("applyIndexBindingGeneration") final boolean applyIndexBindingGeneration,
            @JsonProperty("applyDiscountRate") final boolean applyDiscountRate
    ) {
        this.id = pId;
        this.order = pOrder;
        this.ledger = pLedger;
        this.listAccountOrdered = listAccountOrdered;
        this.applyIndexBindingGeneration = applyIndexBindingGeneration;
        this.applyDiscountRate = applyDiscountRate;
    }
    
    /**
     * Every call produces a new id, so two parts built from the same arguments still differ by id.
     */
    public TemplateAEPart(final int pOrder, final List<OrderedAccount> listAccountOrdered, final Ledger pLedger, final boolean applyIndexBindingGeneration, final boolean applyDiscountRate) {
        this(
                ObjectId.get().toHexString(),
                pOrder,
                listAccountOrdered,
                pLedger,
                applyIndexBindingGeneration,
                applyDiscountRate
        );
    }

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(final int order) {
        this.order = order;
    }

    public List<OrderedAccount> getListAccountOrdered() {
        return listAccountOrdered;
    }

    public void setListAccountOrdered(final List<OrderedAccount> listAccountOrdered) {
        this.listAccountOrdered = listAccountOrdered;
    }

    public Ledger getLedger() {
        return ledger;
    }

    public void setLedger(final Ledger ledger) {
        this.ledger = ledger;
    }

    public boolean getApplyIndexBindingGeneration() {
        return applyIndexBindingGeneration;
    }

    public void setApplyIndexBindingGeneration(final boolean applyIndexBindingGeneration) {
        this.applyIndexBindingGeneration = applyIndexBindingGeneration;
    }

    public boolean getApplyDiscountRate() {
        return applyDiscountRate;
    }

    public void setApplyDiscountRate(final boolean applyDiscountRate) {
        this.applyDiscountRate = applyDiscountRate;
    }

    /**
     * Matches on account number through isSameAccountNumber, not on object identity, so every
     * binding entry carrying an account with oldAccount's number is repointed to newAccount; null
     * entries and entries without an account are skipped.
     */
    public void updateAccountTemplate(final Account oldAccount, final Account newAccount) {
        if (listAccountOrdered == null) {
            return;
        }

        ListOperationUtils.filterAndCastList(listAccountOrdered.stream(), BindingAccount.class)
                .filter(o -> o != null && o.getAccount() != null
                        && o.getAccount().isSameAccountNumber(oldAccount))
                .forEach(o -> o.setAccount(newAccount));
    }

    /**
     * Builds a new filtered list on each call, or returns an immutable empty list when there is no
     * account list, so callers should not add to the result.
     */
    @JsonIgnore
    public List<BindingAccount> getBindingAccount() {
        if (getListAccountOrdered() != null) {
            return ListOperationUtils.filterAndCastList(getListAccountOrdered().stream(), BindingAccount.class).collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    /**
     * Returns the first BindingAccount in list order whose account matches either the specific or
     * the generic number, or null when none matches.
     */
    public BindingAccount getAccountFromNumber(final String accountNumber, final String genericAccountNumber) {
        if (getBindingAccount() == null) {
            return null;
        }
        for (final BindingAccount account : getBindingAccount()) {
            if (account.getAccount() != null && account.getAccount().isSameAccountNumber(accountNumber, genericAccountNumber)) {
                return account;
            }
        }
        return null;
    }

    /**
     * Matches on the account's id rather than its number, and returns true only if at least one
     * entry was removed.
     */
    public boolean removeAccount(final String idAccount) {
        if (idAccount == null || getListAccountOrdered() == null) {
            return false;
        }

        // Matches are gathered first and removed after the loop, because removing from the list
        // while the for-each walks it would throw ConcurrentModificationException.
        final List<OrderedAccount> toRemove = new ArrayList<>();

        for (final OrderedAccount account : getListAccountOrdered()) {
            if (account instanceof BindingAccount) {
                final BindingAccount accountB = (BindingAccount) account;
                if (accountB.getAccount() != null) {
                    if (idAccount.equals(accountB.getAccount().getId())) {
                        toRemove.add(accountB);
                    }
                }
            }
        }
        // removeAll drops every element equal to a collected one, so duplicates of a matching
        // entry go too; this fails if the stored list is immutable.
        getListAccountOrdered().removeAll(toRemove);
        return !toRemove.isEmpty();
    }

    /**
     * Re-initializes the id units of the VAT-bound index accounts from the given VAT rates.
     *
     * @param pVatRateIndexes
     */
    public void reInitVATAccountFromVATRates(final List<DecimalIndexInfo> pVatRateIndexes) {
        // The selection below takes only index accounts with an AMOUNT_EX_VAT_INDEX or
        // VAT_AMOUNT_INDEX id and a vatBind above -1, flattened across all binding accounts.
        if (listAccountOrdered == null || pVatRateIndexes == null) {
            return;
        }
        //old Accounts 
        final List<IndexAccount> oldListAccountOrdered
                = ListOperationUtils.filterAndCastList(listAccountOrdered.stream(), BindingAccount.class)
                .filter(l -> l.getIndexAccounts() != null)
                .flatMap(l -> l.getIndexAccounts().stream())
                .filter(l -> ("AMOUNT_EX_VAT_INDEX".equals(l.getIndexID())
                || "VAT_AMOUNT_INDEX".equals(l.getIndexID()))
                && l.getVatBind() > -1
                )
                .collect(Collectors.toList());

        // A copy is iterated so the first pass can remove matched accounts from
        // oldListAccountOrdered without disturbing the loop; afterwards the original list holds
        // only unmatched accounts.
        final List<IndexAccount> accounts = new ArrayList<>(oldListAccountOrdered);

        // Each VAT rate becomes a (idUnit, formatted value) pair, so matching compares an
        // account's vatBind with the rate value and its idUnit with the key.
        final List<OBPairValue<Integer, Double>> vatRatesDouble = pVatRateIndexes.stream().map(v -> new OBPairValue<>(Integer.valueOf(v.getIdUnit()), v.getFormattedValue())).collect(Collectors.toList());

        final int maxIdUnit = reOrderIdUnitFromVatRates(oldListAccountOrdered, accounts, vatRatesDouble);

        // Example: A(unit 0, bind 20), B(unit 1, bind 5.5), C(unit 1, bind 7) with rates (0→20),
        // (2→5.5): A keeps 0, B moves to 2, max is 2, and unmatched C becomes 3.
        reOrderRemainingIdUnit(oldListAccountOrdered, maxIdUnit);
    }

    /**
     * True for any non-empty list, even one whose entries carry no account.
     */
    @JsonIgnore
    public boolean templateIsRelevant() {
        return this.listAccountOrdered != null && !this.listAccountOrdered.isEmpty();
    }

    /**
     * Counts entries of any OrderedAccount kind with a non-null account and needs at least two, so
     * a single bound account is not enough.
     */
    @JsonIgnore
    public boolean containMinimalBinding() {
        return this.listAccountOrdered != null && this.listAccountOrdered.stream().filter(l -> l.getAccount() != null).count() > 1;
    }

    /*PRIVATE*/
    private void reOrderRemainingIdUnit(final List<IndexAccount> oldListAccountOrdered, int maxIdUnit) {
        if (!oldListAccountOrdered.isEmpty()) {
            int idUnit = -1;
            for (final IndexAccount rest : oldListAccountOrdered) {
                if (idUnit != rest.getIdUnit()) {
                    idUnit = rest.getIdUnit();
                    maxIdUnit++;
                }
                rest.setIdUnit(maxIdUnit);
            }
        }
    }

    /**
     * Returns the highest idUnit seen, counting each account's original unit as well as any rate
     * key assigned; with no accounts it returns -1, so the renumbering pass then starts at 0.
     */
    private int reOrderIdUnitFromVatRates(final List<IndexAccount> oldListAccountOrdered, final List<IndexAccount> accounts, final List<OBPairValue<Integer, Double>> vatRatesDouble) {
        int maxIdUnit = -1;
        for (final IndexAccount account : accounts) {
            if (account.getIdUnit() > maxIdUnit) {
                maxIdUnit = account.getIdUnit();
            }

            // A rate with the same value and the same key as the account's current unit is
            // preferred, so an already correct unit is kept when several rates share a value.
            OBPairValue<Integer, Double> bindVAT = null;
            if (vatRatesDouble != null) {
                bindVAT = ListOperationUtils.firstOrDefault(vatRatesDouble, v -> v != null && v.getValue() != null && DataUtil.amountAlmostEqual(v.getValue(), account.getVatBind()) && v.getKey() == account.getIdUnit());
            }
            // Fallback: the first rate whose value is close enough to vatBind, whatever its key.
            if (bindVAT == null) {
                bindVAT = ListOperationUtils.firstOrDefault(vatRatesDouble, v -> v != null && v.getValue() != null && DataUtil.amountAlmostEqual(v.getValue(), account.getVatBind()));
            }
            if (bindVAT != null) {
                account.setIdUnit(bindVAT.getKey());
                maxIdUnit = Math.max(maxIdUnit, bindVAT.getKey());
                // Removing the matched account leaves only unmatched accounts in the old list for
                // reOrderRemainingIdUnit to renumber.
                oldListAccountOrdered.remove(account);
            }
        }
        return maxIdUnit;
    }

    /**
     * Accounts that are null or of another type are dropped, because Class.isInstance is false for
     * them; subclasses of the requested type are kept, and duplicates are not removed.
     */
    public <T extends Account> List<T> getAccounts(final Class<T> pAccountType) {
        if (listAccountOrdered != null) {
            return listAccountOrdered.stream()
                    .map(OrderedAccount::getAccount)
                    .filter(pAccountType::isInstance)
                    .map(pAccountType::cast)
                    .collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    /**
     * Copies the generation parameters of the old TemplateAEPart into this one
     *
     * @param pOldTemplatePart
     */
    public void keepGenerateParameters(final TemplateAEPart pOldTemplatePart) {

        if (pOldTemplatePart == null) {
            return;
        }
        applyIndexBindingGeneration = pOldTemplatePart.getApplyIndexBindingGeneration();
        applyDiscountRate = pOldTemplatePart.getApplyDiscountRate();

    }

    /**
     * Sets each binding account's index list to null rather than to an empty list, so readers such
     * as reInitVATAccountFromVATRates must null-check it.
     */
    public void removeAllIndexBinding() {
        if (listAccountOrdered != null) {
            ListOperationUtils.filterAndCastList(listAccountOrdered, BindingAccount.class).forEach(l -> {
                l.setIndexAccounts(null);
            });
        }
    }
}
