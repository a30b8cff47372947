/*
 * Checks that FECThirdPartEntriesAnalyzer, built for one supplier account, keeps similar entries
 * once, each kept entry counted together with the entries it stands for. Static ledger and account
 * fixtures feed a helper that builds balanced purchase entries. The single test adds them one by
 * one, then reads the kept entries with their counts.
 */
package com.drarotro.easycapture.core.services.accounting.analyze;

import com.drarotro.easycapture.core.accounting.accountingEnvironment.Ledger;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.accounts.SimpleAccount;
import com.drarotro.easycapture.core.accounting.accounts.VATAccount;
import com.drarotro.easycapture.core.accounting.accounts.personal.SupplierAccount;
import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.accounting.entries.AccountEntryLine;
import com.drarotro.easycapture.core.accounting.entries.Meaning;

import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class FECThirdPartEntriesAnalyzerTest {

    private static final Ledger PURCHASES = new Ledger("Achats", "HA", "purchase", true);
    private static final SupplierAccount MARTIN = new SupplierAccount(null, "401000", "Martin SA", "buyer", Account.STATUS_ACCOUNT.ACTIVE, null, false, "FMARTIN", null, false, 0);
    private static final SimpleAccount SUPPLIES = new SimpleAccount(null, "606100", "Fournitures", "buyer", Account.STATUS_ACCOUNT.ACTIVE, null, false, null, true, false);
    private static final SimpleAccount FEES = new SimpleAccount(null, "622600", "Honoraires", "buyer", Account.STATUS_ACCOUNT.ACTIVE, null, false, null, true, false);
    private static final VATAccount VAT = new VATAccount(null, "445660", "TVA déductible", "buyer", Account.STATUS_ACCOUNT.ACTIVE, null, false, 20, null, false);

    /** An entry of the purchase ledger crediting the supplier with the total and debiting the charge and, if any, the VAT. */
    private static AccountEntry entry(SimpleAccount charge, double exVat, double vat) {
        AccountEntry entry = new AccountEntry("buyer", "doc", null);
        entry.setLedger(PURCHASES);
        // The supplier line carries the total so the entry balances: for 100 and 20 it credits 120
        // and debits 100 to the charge and 20 to VAT.
        entry.addLine(new AccountEntryLine(MARTIN, exVat + vat, Meaning.CREDIT));
        entry.addLine(new AccountEntryLine(charge, exVat, Meaning.DEBIT));
        // Without VAT the entry has only two lines, and its accounts are a subset of those of a
        // VAT entry on the same charge; the test expects such an entry to be counted with those.
        if (vat > 0) {
            entry.addLine(new AccountEntryLine(VAT, vat, Meaning.DEBIT));
        }
        return entry;
    }

    @Test
    public void aSuppliersSimilarEntriesAreKeptOnceCountedWithTheMostRelevantAndIncludedOnesCountedWithIt() {
        FECThirdPartEntriesAnalyzer analyzer = new FECThirdPartEntriesAnalyzer(MARTIN);
        AccountEntry small = entry(SUPPLIES, 100, 20);
        AccountEntry large = entry(SUPPLIES, 200, 40);
        AccountEntry withoutVat = entry(SUPPLIES, 50, 0);
        AccountEntry fees = entry(FEES, 300, 60);
        analyzer.addAccounEntry(withoutVat);
        analyzer.addAccounEntry(small);
        analyzer.addAccounEntry(large);
        analyzer.addAccounEntry(fees);
        // A second fees entry of 12 in all, which the test expects to be folded into the fees
        // entry of 360, giving that one a count of 2.
        analyzer.addAccounEntry(entry(FEES, 10, 2));
        // A null entry must be accepted and neither kept nor counted: the counts 3 and 2 add up to
        // the five real entries.
        analyzer.addAccounEntry(null);

        Map<AccountEntry, Integer> kept = analyzer.getAccountEntries();
        assertEquals(2, kept.size());
        // Of the three entries on supplies (120, 240 and 50), the one of 240 is kept and its count
        // takes in the other two.
        assertEquals("the entry without VAT is included in the others", Integer.valueOf(3), kept.get(large));
        assertEquals(Integer.valueOf(2), kept.get(fees));
    }
}
