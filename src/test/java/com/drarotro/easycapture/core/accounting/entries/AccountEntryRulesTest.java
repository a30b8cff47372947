/*
 * Builds a three-line purchase entry (supplier credit, charge debit, VAT debit) and checks
 * AccountEntry.isValid on it under the AnalyticalBreakDownValidation modes. It also spreads
 * amounts over the sections of plan ACT through a VentilateGridPlan and checks the rounding and
 * validity of the resulting IVentilated. Every helper builds new objects on each call, so the
 * tests share only the CHARGE account.
 */
package com.drarotro.easycapture.core.accounting.entries;

import com.drarotro.easycapture.core.accounting.accountingEnvironment.FinancialPeriod;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.Ledger;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.accounts.SimpleAccount;
import com.drarotro.easycapture.core.accounting.accounts.VATAccount;
import com.drarotro.easycapture.core.accounting.accounts.personal.SupplierAccount;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.ISectionModelValue.TYPEVALUE;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.IVentilated;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.IVentilatedLine;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.Section;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan.PlanModel;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan.SectionModel;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan.SingleVentilatedLine;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan.VentilateGridPlan;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan.VentilationByPlan;
import com.drarotro.easycapture.core.accounting.configuration.AnalyticalBreakDownValidation;
import com.drarotro.easycapture.core.accounting.configuration.GeneralAccountingConfiguration;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules a wrong entry would come from: the balance of the lines and the spreading of a line over analytical sections.
 */
public class AccountEntryRulesTest {

    /**
     * CHARGE is the account of the debit line at index 1, the line that the breakdown checks
     * concern.
     */
    private static final SimpleAccount CHARGE = new SimpleAccount(null, "606100", "Fournitures", "buyer", Account.STATUS_ACCOUNT.ACTIVE, null, false, null, true, false);

    private static GeneralAccountingConfiguration configuration(AnalyticalBreakDownValidation validation) {
        // Only the breakdown validation mode changes between calls; every other setting stays
        // fixed.
        return new GeneralAccountingConfiguration(null, new HashMap<>(), false, 30, 6, 10, validation, false, null, false);
    }

    /** The buyer's plan ACT with the sections AT, BU and ST, mandatory or not. */
    private static VentilationByPlan plans(boolean mandatory) {
        VentilationByPlan plans = new VentilationByPlan("buyer");
        // Whether ACT is mandatory decides if a charge line without any breakdown is rejected (see
        // the last assertion of the first test).
        plans.addSection("Activités", "ACT", mandatory, new Section[]{new Section("Atelier", "AT"), new Section("Bureau", "BU"), new Section("Stock", "ST")});
        return plans;
    }

    private static IVentilated spread(double amount, AnalyticalBreakDownValidation validation, SectionModel... sections) {
        // The grid holds one plan model for ACT whose section models are applied in the order
        // given; the plans passed are never mandatory, and the validation mode decides how the
        // rounding gap is placed.
        return new VentilateGridPlan("grille", List.of(new PlanModel(List.of(sections), "ACT", "Activités"))).createVentilated(amount, plans(false), configuration(validation));
    }

    private static List<Double> amounts(IVentilated ventilated) {
        List<Double> amounts = new ArrayList<>();
        for (IVentilatedLine line : ventilated.getVentilatedLines()) {
            // The cast holds only because the grids built by spread yield SingleVentilatedLine
            // lines.
            amounts.add(((SingleVentilatedLine) line).getAllocatedAmount());
        }
        return amounts;
    }

    private static AccountEntry invoiceEntry(double total, double exVat, double vat) {
        // The lines are added in a fixed order that tests reach by index: 0 is the supplier credit
        // of total, 1 the charge debit of exVat, and 2 the VAT debit of vat; the entry balances
        // when total equals exVat plus vat, as 120 = 100 + 20.
        AccountEntry entry = new AccountEntry("buyer", "doc", new Date());
        entry.setLedger(new Ledger("Achats", "HA", "purchase", true));
        entry.setFinancialPeriod(new FinancialPeriod(new Date(0), new Date(), true));
        entry.addLine(new AccountEntryLine(new SupplierAccount(null, "401000", "Martin SA", "buyer", Account.STATUS_ACCOUNT.ACTIVE, null, false, "FMARTIN", null, false, 0), total, Meaning.CREDIT));
        entry.addLine(new AccountEntryLine(CHARGE, exVat, Meaning.DEBIT));
        entry.addLine(new AccountEntryLine(new VATAccount(null, "445660", "TVA", "buyer", Account.STATUS_ACCOUNT.ACTIVE, null, false, 20, null, false), vat, Meaning.DEBIT));
        return entry;
    }

    @Test
    public void anEntryIsValidOnlyBalancedOnAccountsInALedgerAndAPeriodWithEachBreakdownCoveringItsLine() {
        GeneralAccountingConfiguration exact = configuration(AnalyticalBreakDownValidation.Exact);
        // A null plan set means no analytical plan is checked, so only balance, accounts, ledger
        // and period matter.
        assertTrue(invoiceEntry(120, 100, 20).isValid(exact, null));
        // Credit 120 against debits 100 + 19 = 119 leaves the entry one short.
        assertFalse("unbalanced", invoiceEntry(120, 100, 19).isValid(exact, null));
        AccountEntry withoutAccount = invoiceEntry(120, 100, 20);
        // The VAT line (index 2) loses its account number.
        withoutAccount.getLineAccountEntries().get(2).setAccountNumber("");
        assertFalse("a line without account", withoutAccount.isValid(exact, null));
        AccountEntry withoutLedger = invoiceEntry(120, 100, 20);
        withoutLedger.setLedger(null);
        assertFalse("no ledger", withoutLedger.isValid(exact, null));

        AccountEntry partlySpread = invoiceEntry(120, 100, 20);
        // 60 % plus 30 % of 100 covers 90 of the charge line's 100, so Exact rejects the entry
        // while NotFull accepts it.
        partlySpread.getLineAccountEntries().get(1).setAnalyticalBreakdown(spread(100, AnalyticalBreakDownValidation.Exact,
                new SectionModel("Atelier", "AT", TYPEVALUE.PERCENT, 60), new SectionModel("Bureau", "BU", TYPEVALUE.PERCENT, 30)));
        assertFalse("90 % spread", partlySpread.isValid(exact, plans(false)));
        assertTrue(partlySpread.isValid(configuration(AnalyticalBreakDownValidation.NotFull), plans(false)));
        // This entry has no breakdown at all, which only fails because plan ACT is mandatory here.
        assertFalse("the mandatory plan is required on the charge line", invoiceEntry(120, 100, 20).isValid(exact, plans(true)));
    }

    @Test
    public void percentagesAreRoundedAndTheRestSectionsOrWhenBalancedTheLastLineTakeTheGap() {
        SectionModel third = new SectionModel("Atelier", "AT", TYPEVALUE.PERCENT, 33.33);
        SectionModel otherThird = new SectionModel("Bureau", "BU", TYPEVALUE.PERCENT, 33.33);
        SectionModel lastThird = new SectionModel("Stock", "ST", TYPEVALUE.PERCENT, 33.33);
        // Three times 33.33 % of 100 rounds to 33.33 each, which is 99.99, so under Exact a 0.01
        // gap remains and the spread is invalid.
        IVentilated exact = spread(100, AnalyticalBreakDownValidation.Exact, third, otherThird, lastThird);
        assertEquals(List.of(33.33, 33.33, 33.33), amounts(exact));
        assertFalse(exact.isValid(100.0, configuration(AnalyticalBreakDownValidation.Exact)));
        // BalancedOnLastLine adds the 0.01 gap to the last section, giving 33.34, so the spread
        // reaches 100 and passes even an Exact check.
        IVentilated balanced = spread(100, AnalyticalBreakDownValidation.BalancedOnLastLine, third, otherThird, lastThird);
        assertEquals(List.of(33.33, 33.33, 33.34), amounts(balanced));
        assertTrue(balanced.isValid(100.0, configuration(AnalyticalBreakDownValidation.Exact)));

        // UNIT takes 10 as an amount, PERCENT takes 54 % of the full 100 (not of what is left),
        // and REST takes the remainder, 100 − 10 − 54 = 36.
        assertEquals(List.of(10.0, 54.0, 36.0), amounts(spread(100, AnalyticalBreakDownValidation.Exact, new SectionModel("Atelier", "AT", TYPEVALUE.UNIT, 10),
                new SectionModel("Bureau", "BU", TYPEVALUE.PERCENT, 54), new SectionModel("Stock", "ST", TYPEVALUE.REST, 0))));
    }
}
