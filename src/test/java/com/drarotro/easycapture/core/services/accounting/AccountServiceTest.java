/*
 * Tests AccountService on the chart of accounts of the AccountingData buyer. editAccounts returns
 * null on success or an error code, and the tests check its effects on third parties, templates,
 * saved entries and exported bundles. The first test feeds a corrected entry to
 * changeTemplateAccountEntries and expects the next invoice to use the corrected account once the
 * supplier's template is saved. The second covers refusal of a duplicate, creating a supplier from
 * a SupplierAccount, renumbering, autocomplete search, collective accounts and deletion. The third
 * checks renumbering across split lines, and a change of personal account number inside an
 * exported bundle.
 */
package com.drarotro.easycapture.core.services.accounting;

import com.drarotro.easycapture.core.TestApplication;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.accounts.SimpleAccount;
import com.drarotro.easycapture.core.accounting.accounts.ordered.BindingAccount;
import com.drarotro.easycapture.core.accounting.accounts.personal.SupplierAccount;
import com.drarotro.easycapture.core.accounting.bundle.AccountEntryBundle;
import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.accounting.entries.AccountEntryLine;
import com.drarotro.easycapture.core.accounting.entries.Meaning;
import com.drarotro.easycapture.core.accounting.entries.TemplateAEPart;
import com.drarotro.easycapture.core.accounting.entries.TemplateAccountEntry;
import com.drarotro.easycapture.core.accounting.template.export.AccountingExportTemplateTxtCSV;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryDAO;
import com.drarotro.easycapture.core.model.Autocomplete;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.services.accounting.bundle.BundleService;
import com.drarotro.easycapture.core.services.accounting.export.AccountingExportService;
import com.drarotro.easycapture.core.services.corporate.ThirdPartService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import play.Application;
import play.test.Helpers;

import static com.drarotro.easycapture.core.TestParties.USER;
import static com.drarotro.easycapture.core.services.accounting.AccountingData.ACCOUNTANT;
import static com.drarotro.easycapture.core.services.accounting.AccountingData.lines;
import static com.drarotro.easycapture.core.TestParties.invoiceType;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AccountServiceTest {

    private Application app;
    private AccountingData data;
    private AccountService accounts;
    private ThirdPartService thirdParts;

    @Before
    public void startApp() throws Exception {
        app = TestApplication.build();
        data = new AccountingData(app);
        accounts = app.injector().instanceOf(AccountService.class);
        thirdParts = app.injector().instanceOf(ThirdPartService.class);
    }

    @After
    public void stopApp() {
        Helpers.stop(app);
    }

    /**
     * Keeps the order returned by the service, so assertions on the numbers also check the order
     * of the results.
     */
    private List<String> numbers(Iterable<? extends Account> found) {
        List<String> numbers = new ArrayList<>();
        found.forEach(account -> numbers.add(account.getAccountNumber()));
        return numbers;
    }

    @Test
    public void correctedEntriesTeachTheSuppliersTemplateAndTheNextInvoiceIsBuiltOnTheCorrectedAccount() throws Exception {
        // 622600 must exist in the chart before a corrected line can point to it.
        assertNull(accounts.editAccounts(Collections.singletonList(data.simpleAccount("622600", "Honoraires")), false, ACCOUNTANT, false));
        AccountEntry built = data.entries(data.invoice(42, "15/03/2024")).get(0);
        // The correction is made on a copy, so built keeps its original lines; the pair of built
        // and corrected is what the learning call receives.
        AccountEntry corrected = new AccountEntry(built);
        // Line index 1 is the charge line, 606100, in the line order of a built invoice entry.
        corrected.getLineAccountEntries().get(1).setAccountNumber("622600");

        DocumentBean invoice = data.invoice(43, "16/03/2024");
        TemplateAccountEntry learnt = accounts.changeTemplateAccountEntries(data.supplier.getDefaultAccountTemplate(),
                Collections.singletonList(new OBPairValue<>(built, corrected)), data.buyer.getId(), invoice.getFlatDocumentIndexes(), invoiceType(app).getId());
        // Learning is expected to update the existing template part, keeping the part ID that
        // built refers to.
        assertEquals(1, learnt.getTemplateAEParts().size());
        assertEquals(learnt.getTemplateAEParts().get(0).getId(), built.getTemplateAEPartID());
        ThirdPart supplier = thirdParts.getThirdPartById(data.supplier.getId());
        // The learnt template is set on the supplier and saved before the next invoice's entry is
        // built.
        supplier.replaceOrAddTemplateAccountEntry(learnt);
        thirdParts.saveThirdPart(supplier);

        assertEquals(List.of("FMARTIN CREDIT 120.0", "622600 DEBIT 100.0", "445660 DEBIT 20.0"), lines(data.entries(invoice).get(0)));
    }

    @Test
    public void theChartOfAccountsRefusesDuplicatesCreatesSuppliersRenumbersFindsAndDeletesAccounts() throws Exception {
        // 606100 already exists in the fixture chart, so editAccounts returns this error code.
        assertEquals("ERROR_ACCOUNT_ALREADY_EXIST", accounts.editAccounts(Collections.singletonList(data.simpleAccount("606100", "Achats divers")), false, ACCOUNTANT, false));

        SupplierAccount durand = new SupplierAccount(null, "401000", "Durand SARL", data.buyer.getId(), Account.STATUS_ACCOUNT.ACTIVE, null, false, "FDURAND", null, false, 0);
        // With true as the second argument, saving this supplier account is expected to create a
        // third part that has the account's name and personal number.
        assertNull(accounts.editAccounts(Collections.singletonList(durand), true, ACCOUNTANT, false));
        ThirdPart created = thirdParts.getThirdPartsByBuyerIdAndPersonalAccountNumber(data.buyer.getId(), "FDURAND").iterator().next();
        assertEquals("Durand SARL", created.getName());
        // The new supplier's default template must credit the supplier account, as its first
        // ordered account, with the amount including VAT.
        TemplateAEPart defaultPart = created.getDefaultAccountTemplate().getTemplateAEParts().get(0);
        BindingAccount credited = (BindingAccount) defaultPart.getListAccountOrdered().get(0);
        assertEquals("FDURAND", ((SupplierAccount) credited.getAccount()).getPersonalAccountNumber());
        assertEquals(Meaning.CREDIT, credited.getMeaning());
        assertEquals("AMOUNT_INCLUDING_VAT_INDEX", credited.getIndexAccounts().get(0).getIndexID());

        AccountEntry entry = data.entries(data.invoice(42, "15/03/2024")).get(0);
        app.injector().instanceOf(AccountEntryService.class).saveAccountsEntries(USER, entry);
        // An EXACT search with the _ filter finds the charge account by its number; changing the
        // number and sending the account back renumbers it.
        SimpleAccount charge = (SimpleAccount) accounts.getAccountsByAutocomplete(data.buyer.getId(), "606100", 10, 0, Autocomplete.SearchMode.EXACT, "_").iterator().next();
        charge.setAccountNumber("606110");
        assertNull(accounts.editAccounts(Collections.singletonList(charge), false, ACCOUNTANT, false));
        // Renumbering must reach the saved entry, the supplier's template part and entries built
        // afterwards.
        assertEquals("606110", app.injector().instanceOf(AccountEntryDAO.class).getByID(entry.getId()).getLineAccountEntries().get(1).getAccountNumber());
        assertEquals("606110", thirdParts.getThirdPartById(data.supplier.getId()).getDefaultAccountTemplate().getTemplateAEParts().get(0)
                .getListAccountOrdered().get(1).getAccount().getAccountNumber());
        assertEquals("606110 DEBIT 100.0", lines(data.entries(data.invoice(43, "16/03/2024")).get(0)).get(1));

        // With * and a limit of 0 every account of the buyer is expected, in this order; 401000
        // appears twice.
        assertEquals(List.of("401000", "401000", "445660", "606110"), numbers(accounts.getAccountsByAutocomplete(data.buyer.getId(), "*", 0, 0, Autocomplete.SearchMode.CONTAIN, "_")));
        // A CONTAIN search for text that is not part of any number still finds 606110, so the
        // search matches more than account numbers.
        assertEquals(List.of("606110"), numbers(accounts.getAccountsByAutocomplete(data.buyer.getId(), "fourn", 10, 0, Autocomplete.SearchMode.CONTAIN, "_")));
        // START_WITH with the SupplierAccount filter matches the new supplier's personal number
        // and returns its account number 401000.
        assertEquals(List.of("401000"), numbers(accounts.getAccountsByAutocomplete(data.buyer.getId(), "FDU", 10, 0, Autocomplete.SearchMode.START_WITH, "SupplierAccount")));
        // An empty search term returns nothing, unlike *.
        assertTrue(numbers(accounts.getAccountsByAutocomplete(data.buyer.getId(), "", 10, 0, Autocomplete.SearchMode.CONTAIN, "_")).isEmpty());

        // There is no collective account until a simple account numbered 401000 is added and
        // refreshCollectiveAccount is called.
        assertTrue(numbers(accounts.getCollectiveAccounts(data.buyer.getId())).isEmpty());
        assertNull(accounts.editAccounts(Collections.singletonList(data.simpleAccount("401000", "Fournisseurs")), false, ACCOUNTANT, false));
        accounts.refreshCollectiveAccount(data.buyer.getId());
        assertEquals(List.of("401000"), numbers(accounts.getCollectiveAccounts(data.buyer.getId())));

        // Deleting the account also removes it from the supplier's template part, which drops from
        // three ordered accounts to two.
        accounts.deleteAccount(charge.getId());
        assertTrue(numbers(accounts.getAccountsByAutocomplete(data.buyer.getId(), "606", 10, 0, Autocomplete.SearchMode.START_WITH, "_")).isEmpty());
        assertEquals(2, thirdParts.getThirdPartById(data.supplier.getId()).getDefaultAccountTemplate().getTemplateAEParts().get(0).getListAccountOrdered().size());
    }

    @Test
    public void renumberingAnAccountChangesEachOfItsLinesAndLeavesTheLinesOnTheSuppliersCollectiveAccount() throws Exception {
        AccountEntryService entries = app.injector().instanceOf(AccountEntryService.class);
        AccountEntry split = data.entries(data.invoice(42, "15/03/2024")).get(0);
        AccountEntryLine charge = split.getLineAccountEntries().get(1);
        // The charge line is split into 60 and 40, so renumbering must reach every line on the
        // account, not only the first one.
        charge.setAmount(60.0);
        AccountEntryLine rest = new AccountEntryLine(charge);
        rest.setAmount(40.0);
        split.getLineAccountEntries().add(rest);
        entries.saveAccountsEntries(USER, split);
        SimpleAccount renumbered = (SimpleAccount) accounts.getAccountsByAutocomplete(data.buyer.getId(), "606100", 10, 0, Autocomplete.SearchMode.EXACT, "_").iterator().next();
        renumbered.setAccountNumber("606110");
        assertNull(accounts.editAccounts(Collections.singletonList(renumbered), false, ACCOUNTANT, false));
        // The appended line stays last, so the order is supplier, charge, VAT, then the 40 part.
        assertEquals(List.of("FMARTIN CREDIT 120.0", "606110 DEBIT 60.0", "445660 DEBIT 20.0", "606110 DEBIT 40.0"),
                lines(app.injector().instanceOf(AccountEntryDAO.class).getByID(split.getId())));

        AccountEntry onCollective = data.entries(data.invoice(43, "16/03/2024")).get(0);
        // This entry's supplier line is moved onto 401000, so it must keep that number when the
        // personal number changes below.
        onCollective.getLineAccountEntries().get(0).setAccountNumber("401000");
        entries.saveAccountsEntries(USER, onCollective);
        // An empty text export template is saved for the buyer before the bundle is exported.
        app.injector().instanceOf(AccountingExportService.class).save(new AccountingExportTemplateTxtCSV(null, "Vide", false, "", Collections.emptyList(), null, null),
                data.buyer.getId(), USER);
        BundleService bundles = app.injector().instanceOf(BundleService.class);
        AccountEntryBundle current = bundles.getCurrentBundles(data.buyer.getId(), null, null).get(0);
        // Every entry of the current bundle is flagged for export.
        current.getListAccountEntries().forEach(entry -> entry.setExport(true));
        // The exported bundle's ID is kept so it can be found again among the bundles in the
        // WAITING state.
        String bundleID = bundles.export(current, USER, 1, "export", null).getBundle().getId();
        SupplierAccount martin = (SupplierAccount) accounts.getAccountsByAutocomplete(data.buyer.getId(), "FMARTIN", 10, 0, Autocomplete.SearchMode.START_WITH, "SupplierAccount").iterator().next();
        // Changing the personal number is expected to rewrite supplier lines even inside the
        // exported bundle, while the line on 401000 keeps its number.
        martin.setPersonalAccountNumber("FMARTIN2");
        assertNull(accounts.editAccounts(Collections.singletonList(martin), false, ACCOUNTANT, false));
        List<String> supplierLines = new ArrayList<>();
        for (AccountEntryBundle bundle : bundles.getBundles(data.buyer.getId(), "_", "_", null, null, AccountEntryBundle.STATE.WAITING)) {
            if (bundle.getId().equals(bundleID)) {
                bundle.getListAccountEntries().forEach(entry -> supplierLines.add(lines(entry).get(0)));
            }
        }
        // These are the first lines of the bundle's two entries: the first shows the new personal
        // number, the second still shows 401000.
        assertEquals(List.of("FMARTIN2 CREDIT 120.0", "401000 CREDIT 120.0"), supplierLines);
    }
}
