/*
 * Covers two services against the shared data. The first is ledger types: deleting one must also
 * remove the buyer's ledgers of that type. The second is the general accounting configuration. It
 * is served from defaults until saved and must remain a single stored record after repeated saves.
 */
package com.drarotro.easycapture.core.services.accounting;

import com.drarotro.easycapture.core.TestApplication;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.Ledger;
import com.drarotro.easycapture.core.accounting.configuration.AccountingTypeConfig;
import com.drarotro.easycapture.core.accounting.configuration.GeneralAccountingConfiguration;
import com.drarotro.easycapture.core.dao.accounting.GeneralAccountingConfigurationDAO;
import com.drarotro.easycapture.core.model.accounting.LedgerType;
import com.drarotro.easycapture.core.services.corporate.BuyerService;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import play.Application;
import play.test.Helpers;

import static com.drarotro.easycapture.core.TestParties.USER;
import static com.drarotro.easycapture.core.TestParties.invoiceType;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LedgerTypeAndConfigurationTest {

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
     * Renders each type as "id name" so a rename can be checked by exact match, for example the id
     * followed by " Banques".
     */
    private List<String> names(LedgerTypeService types) {
        List<String> names = new ArrayList<>();
        types.getAll().forEach(type -> names.add(type.getId() + " " + type.getName()));
        return names;
    }

    @Test
    public void ledgerTypesAreSavedListedAndDeletedWithTheBuyersLedgersOfThatType() throws Exception {
        LedgerTypeService types = app.injector().instanceOf(LedgerTypeService.class);
        LedgerType bank = new LedgerType(null, "Banque", true, LedgerType.LEDGERTYPE.BANK);
        types.save(bank, USER);
        bank.setName("Banques");
        // Saving the same object again after the rename must update rather than add: the new name
        // must appear under the same id and the old one must be gone.
        types.save(bank, USER);
        assertTrue(names(types).contains(bank.getId() + " Banques"));
        assertFalse(names(types).contains(bank.getId() + " Banque"));

        BuyerService buyers = app.injector().instanceOf(BuyerService.class);
        data.buyer.getLedgers().add(new Ledger("Banque Populaire", "BP", bank.getId(), false));
        buyers.editBuyer(data.buyer);
        // The buyer already holds the purchase ledger from AccountingData, so adding one bank
        // ledger makes 2.
        assertEquals(2, buyers.getBuyerByID(data.buyer.getId()).getLedgers().size());
        types.delete(bank.getId(), USER);
        assertFalse(names(types).contains(bank.getId() + " Banques"));
        List<Ledger> ledgers = buyers.getBuyerByID(data.buyer.getId()).getLedgers();
        assertEquals(1, ledgers.size());
        // Deleting the type must also drop the BP ledger from the stored buyer, leaving one ledger
        // equal by value to purchases.
        assertTrue(data.purchases.isEqualsValues(ledgers.get(0)));
    }

    @Test
    public void theAccountingConfigurationIsDefaultedThenSavedOnceWithItsDefaultColumns() {
        GeneralAccountingConfigurationDAO configurations = app.injector().instanceOf(GeneralAccountingConfigurationDAO.class);
        GeneralAccountingConfiguration saved = configurations.getOne();
        if (saved != null) {
            // Removes any stored configuration first, so getConfig starts from null whatever was
            // stored when the test began.
            configurations.delete(saved.getId());
        }
        AccountingConfigurationService service = app.injector().instanceOf(AccountingConfigurationService.class);
        assertNull(service.getConfig());

        GeneralAccountingConfiguration configuration = service.getDefaultConfig();
        // The defaults map label formats by ledger type, so the lookup uses the purchase ledger's
        // type id.
        assertEquals("Facture_<CURRENT_DATE_VARIABLE>_<ID_INVOICE_VARIABLE>", configuration.getFormatLabelEntry().get(data.purchases.getLedgerType()).getLabel());
        assertEquals(30, configuration.getMaxLabelEntryLenght());
        AccountingTypeConfig invoices = configuration.getConfigFromDocType(invoiceType(app).getId());
        assertEquals("DATE_INDEX", invoices.getFinancialPeriodBinding());
        assertEquals("Avoir", invoices.getSwitchEntryLine().get(0).getValue());
        // The default has no display columns; after saving, both the service and the DAO must read
        // back 5 for invoices.
        assertNull(invoices.getColumnsToDisplay());

        service.save(configuration);
        GeneralAccountingConfiguration second = service.getDefaultConfig();
        second.setMaxLabelEntryLenght(35);
        // getDefaultConfig is called again after the first save and its result saved too; a count
        // of 1 shows the second save replaces the first, and its 35 is what getConfig returns.
        service.save(second);
        assertEquals(1, configurations.count());
        GeneralAccountingConfiguration read = service.getConfig();
        assertEquals(35, read.getMaxLabelEntryLenght());
        assertEquals(5, read.getConfigFromDocType(invoiceType(app).getId()).getColumnsToDisplay().getColumnToDisplays().size());
        assertEquals(5, configurations.getOne().getConfigFromDocType(invoiceType(app).getId()).getColumnsToDisplay().getColumnToDisplays().size());
    }
}
