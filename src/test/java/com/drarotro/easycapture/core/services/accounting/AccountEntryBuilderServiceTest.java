/*
 * Tests how AccountEntryBuilderService and AccountEntryService turn a supplier invoice from the
 * AccountingData fixture into accounting entries. Each entry is compared through
 * AccountingData.lines with strings of account, direction and amount, as in INVOICE_LINES. The
 * first test covers the line label with and without a saved accounting configuration, validation,
 * saving and the unexported-entry counts. The others cover reversal for a credit note and for
 * negative amounts with a leading or trailing minus, and the extra lines added when a template
 * part applies the supplier's discount rate. AccountingData is rebuilt for each new application.
 */
package com.drarotro.easycapture.core.services.accounting;

import com.drarotro.common.db.DBCount;
import com.drarotro.easycapture.core.TestApplication;
import com.drarotro.easycapture.core.accounting.configuration.GeneralAccountingConfiguration;
import com.drarotro.easycapture.core.accounting.configuration.LabelLine;
import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.accounting.entries.AccountEntryLine;
import com.drarotro.easycapture.core.dao.accounting.GeneralAccountingConfigurationDAO;
import com.drarotro.easycapture.core.accounting.entries.TemplateAEPart;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitSource;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.business.flatDetections.index.VarcharIndexInfo;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.services.document.DocumentBeanService;

import java.util.ArrayList;
import java.util.List;

import org.bson.types.ObjectId;
import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import play.Application;
import play.test.Helpers;

import static com.drarotro.easycapture.core.TestParties.USER;
import static com.drarotro.easycapture.core.services.accounting.AccountingData.amount;
import static com.drarotro.easycapture.core.services.accounting.AccountingData.lines;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AccountEntryBuilderServiceTest {

    /**
     * Expected lines for an invoice of 120 with 100 excluding VAT and 20 of VAT: the supplier
     * account is credited 120, while the charge and VAT accounts are debited 100 and 20, so the
     * entry balances at 120.
     */
    private static final List<String> INVOICE_LINES = List.of("FMARTIN CREDIT 120.0", "606100 DEBIT 100.0", "445660 DEBIT 20.0");

    private Application app;
    private AccountingData data;

    @Before
    public void startApp() throws Exception {
        app = TestApplication.build();
        data = new AccountingData(app);
    }

    @After
    public void stopApp() {
        Helpers.stop(app);
    }

    /**
     * Beyond the lines, the first line must carry the generic account 401000, every line the same
     * label, and the entry the fixture's purchases ledger and year2024 period.
     */
    private void assertInvoiceEntry(AccountEntry entry, String label) {
        assertEquals(INVOICE_LINES, lines(entry));
        assertEquals("401000", entry.getLineAccountEntries().get(0).getGenericAccountNumber());
        for (AccountEntryLine line : entry.getLineAccountEntries()) {
            assertEquals(label, line.getLabelLine());
        }
        assertTrue(data.purchases.isEqualsValues(entry.getLedger()));
        assertTrue(data.year2024.isEqualsValues(entry.getFinancialPeriod()));
    }

    @Test
    public void anInvoicesEntriesAreBuiltWithAndWithoutASavedConfigurationThenValidatedSavedAndCounted() throws Exception {
        GeneralAccountingConfigurationDAO configurations = app.injector().instanceOf(GeneralAccountingConfigurationDAO.class);
        // Any saved configuration is deleted first so the first half runs without one; getOne is
        // expected to return null when none exists.
        GeneralAccountingConfiguration saved = configurations.getOne();
        if (saved != null) {
            configurations.delete(saved.getId());
        }
        AccountEntryBuilderService builder = app.injector().instanceOf(AccountEntryBuilderService.class);
        AccountEntryService entries = app.injector().instanceOf(AccountEntryService.class);
        DocumentBean invoice = data.invoice(42, "15/03/2024");

        // Without a configuration the label is expected to be Facture_, then today's date as
        // ddMMyyyy, then the invoice number 42.
        String defaultLabel = "Facture_" + DateTime.now().toString("ddMMyyyy") + "_42";
        List<AccountEntry> built = data.entries(invoice);
        assertEquals(1, built.size());
        assertInvoiceEntry(built.get(0), defaultLabel);
        // Calling build and then generateAccountEntry directly, with null template parts, must
        // give the same entry as the fixture's entries helper.
        assertInvoiceEntry(builder.generateAccountEntry(builder.build(invoice.getId(), invoice.getFlatDocumentIndexes(), data.buyer.getId(),
                data.supplier.getId(), data.parentID, null, USER)).get(0), defaultLabel);
        // Without a configuration no built entry passes the filter.
        assertEquals("no configuration, no valid entry", 0, entries.filterValidAccountEntry(built, data.buyer).size());

        AccountingConfigurationService configurationService = app.injector().instanceOf(AccountingConfigurationService.class);
        GeneralAccountingConfiguration configuration = configurationService.getDefaultConfig();
        // The label format is keyed by the purchases ledger type; THIRDPART_VARIABLE is expected
        // to be replaced by the supplier's name.
        configuration.getFormatLabelEntry().put(data.purchases.getLedgerType(), new LabelLine("Achat <THIRDPART_VARIABLE>"));
        configurationService.save(configuration);
        // The entries are rebuilt after saving the configuration; the earlier list still has the
        // default label.
        built = data.entries(invoice);
        assertInvoiceEntry(built.get(0), "Achat Martin SA");
        assertEquals(1, entries.filterValidAccountEntry(built, data.buyer).size());

        entries.saveAccountsEntries(USER, built.get(0));
        // A saved entry that is not yet in a bundle has an empty bundle ID and counts as
        // unexported for its buyer.
        assertEquals("", built.get(0).getBundleID());
        assertEquals(1, entries.getNbUnexportedEntriesByBuyer(new ObjectId(data.buyer.getId())));
        // -1 marks the buyer as absent from the grouped counts, so a missing row fails the check
        // below instead of passing as 0.
        long counted = -1;
        for (DBCount count : entries.getNbUnexportedEntriesSortByBuyer()) {
            if (data.buyer.getId().equals(count.getId())) {
                counted = count.getNbCount();
            }
        }
        assertEquals(1, counted);
    }

    @Test
    public void aCreditNoteOrNegativeAmountsReverseTheLinesAndTheSuppliersDiscountRateAddsItsLines() throws Exception {
        List<String> reversed = List.of("FMARTIN DEBIT 120.0", "606100 CREDIT 100.0", "445660 CREDIT 20.0");
        DocumentBeanService beans = app.injector().instanceOf(DocumentBeanService.class);
        DocumentBean creditNote = data.invoice(50, "15/03/2024");
        // A TYPEDOC_INDEX with the value Avoir marks the document as a credit note, and the bean
        // is saved before its entries are built.
        creditNote.getFlatDocumentIndexes().addInfos(new VarcharIndexInfo("TYPEDOC_INDEX", 1, "Type", 1, null, new DetectionUnitSource("Avoir"), DocIndexType.VARCHAR, false, null));
        beans.saveDocumentBean(creditNote);
        assertEquals(reversed, lines(data.entries(creditNote).get(0)));
        DocumentBean negative = data.invoice(51, "15/03/2024");
        // All indexes are replaced by negative amounts and a rate of 20; -120, -100 and -20 must
        // give the same reversed lines as the credit note.
        negative.setFlatDocumentIndexes(new FlatDocumentIndexes(new ArrayList<>(List.of(amount("AMOUNT_INCLUDING_VAT_INDEX", "-120,00"),
                amount("AMOUNT_EX_VAT_INDEX", "-100,00"), amount("VAT_AMOUNT_INDEX", "-20,00"), amount("VAT_RATE_INDEX", "20")))));
        beans.saveDocumentBean(negative);
        assertEquals(reversed, lines(data.entries(negative).get(0)));

        // Rate 2 with the flag set on the charge part adds three lines: 2% of 120, 2.4, debited to
        // the supplier; 2% of 100, 2.0, credited; and 2% of 20, 0.4, credited to VAT. The entry
        // therefore still balances.
        data.supplierAccount.setDiscountRate(2);
        TemplateAEPart withDiscount = data.part(data.charge);
        withDiscount.setApplyDiscountRate(true);
        DocumentBean invoice = data.invoice(52, "15/03/2024");
        AccountEntryBuilderService builder = app.injector().instanceOf(AccountEntryBuilderService.class);
        AccountEntry entry = builder.generateAccountEntry(builder.build(invoice.getId(), invoice.getFlatDocumentIndexes(), data.buyer.getId(), data.supplier.getId(),
                data.parentID, List.of(withDiscount), USER)).get(0);
        // The 2.0 discount line has an empty account number, hence the leading space.
        assertEquals(List.of("FMARTIN CREDIT 120.0", "606100 DEBIT 100.0", "445660 DEBIT 20.0", "FMARTIN DEBIT 2.4", " CREDIT 2.0", "445660 CREDIT 0.4"), lines(entry));
        assertTrue(entry.isBalanced());
    }

    @Test
    public void amountsPrintedWithATrailingMinusReverseTheLinesAsALeadingMinusDoes() throws Exception {
        DocumentBean negative = data.invoice(53, "15/03/2024");
        // These are the same amounts as the leading-minus case with the sign after the number, and
        // the reversed lines must match exactly.
        negative.setFlatDocumentIndexes(new FlatDocumentIndexes(new ArrayList<>(List.of(amount("AMOUNT_INCLUDING_VAT_INDEX", "120,00-"),
                amount("AMOUNT_EX_VAT_INDEX", "100,00-"), amount("VAT_AMOUNT_INDEX", "20,00-"), amount("VAT_RATE_INDEX", "20")))));
        app.injector().instanceOf(DocumentBeanService.class).saveDocumentBean(negative);
        assertEquals(List.of("FMARTIN DEBIT 120.0", "606100 CREDIT 100.0", "445660 CREDIT 20.0"), lines(data.entries(negative).get(0)));
    }
}
