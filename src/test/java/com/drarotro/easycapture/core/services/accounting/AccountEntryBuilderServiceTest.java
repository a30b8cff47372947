package com.drarotro.easycapture.core.services.accounting;

import com.drarotro.common.db.DBCount;
import com.drarotro.easycapture.core.TestApplication;
import com.drarotro.easycapture.core.accounting.configuration.GeneralAccountingConfiguration;
import com.drarotro.easycapture.core.accounting.configuration.LabelLine;
import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.accounting.entries.AccountEntryLine;
import com.drarotro.easycapture.core.dao.accounting.GeneralAccountingConfigurationDAO;
import com.drarotro.easycapture.core.model.bean.DocumentBean;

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
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AccountEntryBuilderServiceTest {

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

    /** The lines as "account/general account meaning amount label". */
    static List<String> lines(AccountEntry entry) {
        List<String> lines = new ArrayList<>();
        for (AccountEntryLine line : entry.getLineAccountEntries()) {
            lines.add(line.getAccountNumber() + "/" + line.getGenericAccountNumber() + " " + line.getMeaning() + " " + line.getAmount() + " " + line.getLabelLine());
        }
        return lines;
    }

    static void assertInvoiceEntry(AccountingData data, AccountEntry entry, String label) {
        assertEquals(List.of("FMARTIN/401000 CREDIT 120.0 " + label, "606100/null DEBIT 100.0 " + label, "445660/null DEBIT 20.0 " + label), lines(entry));
        assertTrue(entry.isBalanced());
        assertTrue(data.purchases.isEqualsValues(entry.getLedger()));
        assertTrue(data.year2024.isEqualsValues(entry.getFinancialPeriod()));
    }

    @Test
    public void anInvoicesEntriesAreBuiltWithAndWithoutASavedConfigurationThenValidatedSavedAndCounted() throws Exception {
        GeneralAccountingConfigurationDAO configurations = app.injector().instanceOf(GeneralAccountingConfigurationDAO.class);
        GeneralAccountingConfiguration saved = configurations.getOne();
        if (saved != null) {
            configurations.delete(saved.getId());
        }
        AccountEntryBuilderService builder = app.injector().instanceOf(AccountEntryBuilderService.class);
        AccountEntryService entries = app.injector().instanceOf(AccountEntryService.class);
        DocumentBean invoice = data.invoice(42, "15/03/2024");

        String defaultLabel = "Facture_" + DateTime.now().toString("ddMMyyyy") + "_42";
        List<AccountEntry> built = data.entries(invoice);
        assertEquals(1, built.size());
        assertInvoiceEntry(data, built.get(0), defaultLabel);
        assertInvoiceEntry(data, builder.generateAccountEntry(builder.build(invoice.getId(), invoice.getFlatDocumentIndexes(), data.buyer.getId(),
                data.supplier.getId(), data.parentID, null, USER)).get(0), defaultLabel);
        assertEquals("no configuration, no valid entry", 0, entries.filterValidAccountEntry(built, data.buyer).size());

        AccountingConfigurationService configurationService = app.injector().instanceOf(AccountingConfigurationService.class);
        GeneralAccountingConfiguration configuration = configurationService.getDefaultConfig();
        configuration.getFormatLabelEntry().put(data.purchases.getLedgerType(), new LabelLine("Achat <THIRDPART_VARIABLE>"));
        configurationService.save(configuration);
        built = data.entries(invoice);
        assertInvoiceEntry(data, built.get(0), "Achat Martin SA");
        assertEquals(1, entries.filterValidAccountEntry(built, data.buyer).size());

        entries.saveAccountsEntries(USER, built.get(0));
        assertEquals("", built.get(0).getBundleID());
        assertEquals(1, entries.getNbUnexportedEntriesByBuyer(new ObjectId(data.buyer.getId())));
        long counted = -1;
        for (DBCount count : entries.getNbUnexportedEntriesSortByBuyer()) {
            if (data.buyer.getId().equals(count.getId())) {
                counted = count.getNbCount();
            }
        }
        assertEquals(1, counted);
    }
}
