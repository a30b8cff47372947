/*
 * Drives BundleService end to end in a started test application: saved invoice entries are
 * gathered into bundles per financial period, exported through the template saved for the buyer,
 * then marked exported or failed, and deleted. AccountingData supplies the buyer, periods, ledger
 * and invoices. Each test saves entries through AccountEntryService, finds their bundles with
 * getCurrentBundles and reads bundles back by state with the stored helper. Exports are checked
 * from the returned file, whose name and content type follow the template's compact option, and
 * from the state the bundle is stored in afterwards. The second test follows an entry modified
 * before and after its bundle's export.
 */
package com.drarotro.easycapture.core.services.accounting.bundle;

import com.drarotro.easycapture.core.TestApplication;
import com.drarotro.easycapture.core.accounting.bundle.AccountEntryBundle;
import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.accounting.plugins.sage.SageOMConnection;
import com.drarotro.easycapture.core.accounting.template.export.AccountingExportTemplateTxtCSV;
import com.drarotro.easycapture.core.accounting.template.export.CompactExport;
import com.drarotro.easycapture.core.accounting.template.export.ExportVariableDate;
import com.drarotro.easycapture.core.accounting.template.export.ExportVariableNumber;
import com.drarotro.easycapture.core.accounting.template.export.ExportVariableString;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;
import com.drarotro.easycapture.core.accounting.template.export.sage.AccountingExportTemplateSageOM;
import com.drarotro.easycapture.core.model.exceptions.OBException;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.services.accounting.AccountEntryService;
import com.drarotro.easycapture.core.services.accounting.AccountingData;
import com.drarotro.easycapture.core.services.accounting.export.AccountingExportService;
import com.drarotro.easycapture.core.services.accounting.export.ExportedBundle;
import com.drarotro.easycapture.core.services.accounting.export.ExportedBundleFile;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.bson.types.ObjectId;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import play.Application;
import play.test.Helpers;

import static com.drarotro.easycapture.core.TestParties.USER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class BundleServiceTest {

    private Application app;
    private AccountingData data;
    private BundleService bundles;

    @Before
    public void startApp() throws Exception {
        // A new application per test; the services below come from its injector, so they are
        // fetched only after it is built.
        app = TestApplication.build();
        data = new AccountingData(app);
        bundles = app.injector().instanceOf(BundleService.class);
    }

    @After
    public void stopApp() {
        Helpers.stop(app);
    }

    /**
     * Builds the first entry of invoice number with the given date and saves it as USER, after
     * which the test expects it in a current bundle for its period; the entry is returned for its
     * id.
     */
    private AccountEntry saved(long number, String date) throws Exception {
        AccountEntry entry = data.entries(data.invoice(number, date)).get(0);
        app.injector().instanceOf(AccountEntryService.class).saveAccountsEntries(USER, entry);
        return entry;
    }

    /**
     * Looks a bundle up by id among the buyer's bundles in the given state and returns null when
     * it is not there, so null also shows that the bundle left that state or was deleted.
     */
    private AccountEntryBundle stored(String bundleID, AccountEntryBundle.STATE state) {
        for (AccountEntryBundle bundle : bundles.getBundles(data.buyer.getId(), "_", "_", null, null, state)) {
            if (bundle.getId().equals(bundleID)) {
                return bundle;
            }
        }
        return null;
    }

    /**
     * Flags every entry of the bundle for export before it is handed to export; a failed export
     * clears these flags, so a retry must select again.
     */
    private static AccountEntryBundle selected(AccountEntryBundle bundle) {
        bundle.getListAccountEntries().forEach(entry -> entry.setExport(true));
        return bundle;
    }

    @Test
    public void bundlesOfTwoPeriodsAreExportedAsTextAsZipWithThePdfsOrLeftToSageThenMarkedAndDeleted() throws Exception {
        AccountEntry march2024 = saved(42, "15/03/2024");
        AccountEntry november2023 = saved(43, "20/11/2023");
        // With no period or ledger filter both bundles come back, the later period's one second.
        List<AccountEntryBundle> current = bundles.getCurrentBundles(data.buyer.getId(), null, null);
        assertEquals(2, current.size());
        assertTrue(data.year2024.isEqualsValues(current.get(1).getFinancialPeriod()));
        assertEquals(march2024.getId(), current.get(1).getListAccountEntries().get(0).getId());
        // Filtering on the earlier year and the purchases ledger leaves only the other invoice's
        // bundle.
        List<AccountEntryBundle> of2023 = bundles.getCurrentBundles(data.buyer.getId(), data.year2023, data.purchases);
        assertEquals(1, of2023.size());
        assertEquals(november2023.getId(), of2023.get(0).getListAccountEntries().get(0).getId());

        AccountingExportService exports = app.injector().instanceOf(AccountingExportService.class);
        // One semicolon-separated row per entry line: ledger code, entry date as ddMMyy, the
        // personal account code on a third-party line or the account number otherwise, then debit
        // and credit with two decimals.
        AccountingExportTemplateTxtCSV csv = new AccountingExportTemplateTxtCSV(null, "CSV", false, "{{#accountEntries}}{{J}};{{D}};{{A}};{{DEB}};{{CRE}}\n{{/accountEntries}}",
                Arrays.asList(new ExportVariableString("1", "J", "LEDGER_CODE", null), new ExportVariableDate("2", "D", "ENTRY_DATE_VARIABLE", "ddMMyy", null),
                        new ExportVariableString("3", "A", "PERSONALACCOUNT_OR_ACCOUNT_VARIABLE", null), new ExportVariableNumber("4", "DEB", "DEBIT_VARIABLE", 2, null),
                        new ExportVariableNumber("5", "CRE", "CREDIT_VARIABLE", 2, null)), "UTF-8", null);
        exports.save(csv, data.buyer.getId(), USER);
        // Exports with number 1, base name export and extension csv; with no compact option the
        // result is the text file itself.
        ExportedBundleFile text = (ExportedBundleFile) bundles.export(selected(current.get(1)), USER, 1, "export", "csv");
        assertTrue(text.isExported());
        assertEquals("export.csv", text.getFileName());
        // The supplier line shows its personal code with 120 as credit and an empty debit, the two
        // debit lines leave credit empty, amounts use a decimal comma, and rows end with CRLF
        // though the template writes a bare newline.
        assertEquals("HA;150324;FMARTIN;;120,00\r\nHA;150324;606100;100,00;\r\nHA;150324;445660;20,00;\r\n",
                new String(text.getFile().readAllBytes(), StandardCharsets.UTF_8));
        String exported = text.getBundle().getId();
        // The export stores the bundle as WAITING until the outcome is reported.
        assertEquals(1, stored(exported, AccountEntryBundle.STATE.WAITING).getListAccountEntries().size());
        // Reporting success moves it to EXPORTED, after which neither the bundle nor its entry may
        // be deleted: deleteBundle answers false and deleteAccountEntries throws.
        assertTrue(bundles.exportBundleSuccess(exported, USER));
        assertTrue(stored(exported, AccountEntryBundle.STATE.EXPORTED).getAlreadyExport());
        assertFalse("an exported bundle stays", bundles.deleteBundle(stored(exported, AccountEntryBundle.STATE.EXPORTED), USER, false));
        try {
            bundles.deleteAccountEntries(Collections.singletonList(march2024.getId()), USER, Log.ACTION.DELETE, false);
            fail("an exported entry stays");
        } catch (OBException expected) {
        }

        // Saving the template again with ZIP_WITH_PDF_FILE makes the next export a zip holding the
        // text file and the entry's PDF.
        csv.setCompactExportOption(CompactExport.ZIP_WITH_PDF_FILE);
        exports.save(csv, data.buyer.getId(), USER);
        ExportedBundleFile zip = (ExportedBundleFile) bundles.export(selected(of2023.get(0)), USER, 1, "export", "csv");
        assertEquals("export.zip", zip.getFileName());
        assertEquals("application/zip", zip.getContentType());
        Map<String, String> zipped = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(zip.getFile())) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                // ISO-8859-1 maps every byte to one char, so the PDF bytes survive the String and
                // its header can be checked.
                zipped.put(entry.getName(), new String(in.readAllBytes(), StandardCharsets.ISO_8859_1));
            }
        }
        assertEquals("HA;201123;FMARTIN;;120,00\r\nHA;201123;606100;100,00;\r\nHA;201123;445660;20,00;\r\n", zipped.get("export.csv"));
        // The PDF is named after invoice number 43.
        assertTrue(zipped.get("43.pdf").startsWith("%PDF"));
        assertEquals(2, zipped.size());
        String failed = zip.getBundle().getId();
        // Reporting the failure stores the bundle as EXPORT_FAILED and clears its entries' export
        // flags, which is why the retry below calls selected again.
        assertTrue(bundles.exportBundleFailed(failed, USER));
        AccountEntryBundle retried = stored(failed, AccountEntryBundle.STATE.EXPORT_FAILED);
        assertFalse(retried.getListAccountEntries().get(0).isExport());

        // AccountingExportTemplateSageOM exports through its connection rather than returning a
        // file.
        exports.save(new AccountingExportTemplateSageOM(null, "Sage", false, false, Collections.singletonList(new OBPairValue<>("Dossier",
                new SageOMConnection("C:\\Sage\\compta.mae", "admin", "secret", null)))), data.buyer.getId(), USER);
        ExportedBundle sage = bundles.export(selected(retried), USER, 1, "export", "csv");
        assertFalse("the Sage client writes the file", sage instanceof ExportedBundleFile);
        assertTrue(sage.isExported());
        // An export alone does not change the stored state: the bundle stays EXPORT_FAILED until
        // an outcome is reported.
        assertEquals(AccountEntryBundle.STATE.EXPORT_FAILED, stored(failed, AccountEntryBundle.STATE.EXPORT_FAILED).getState());

        // A bundle never reported as exported can be deleted, and no longer shows in its state
        // afterwards.
        assertTrue(bundles.deleteBundle(stored(failed, AccountEntryBundle.STATE.EXPORT_FAILED), USER, false));
        assertNull(stored(failed, AccountEntryBundle.STATE.EXPORT_FAILED));
        // A fresh unexported entry can be deleted directly; afterwards the buyer has no unexported
        // entry and no current bundle left.
        AccountEntry unbundled = saved(44, "02/04/2024");
        assertTrue(bundles.deleteAccountEntries(Collections.singletonList(unbundled.getId()), USER, Log.ACTION.DELETE, false));
        AccountEntryService entries = app.injector().instanceOf(AccountEntryService.class);
        assertEquals(0, entries.getNbUnexportedEntriesByBuyer(new ObjectId(data.buyer.getId())));
        assertTrue(bundles.getCurrentBundles(data.buyer.getId(), null, null).isEmpty());
    }

    @Test
    public void anEntryModifiedInAWaitingBundleStaysInItAndOneModifiedAfterExportGoesIntoANewBundleLeavingTheExportedOne() throws Exception {
        saved(42, "15/03/2024");
        AccountEntryService entries = app.injector().instanceOf(AccountEntryService.class);
        // An empty template with no variables is enough to put the bundle in WAITING; the export
        // is passed a null extension.
        app.injector().instanceOf(AccountingExportService.class).save(new AccountingExportTemplateTxtCSV(null, "Vide", false, "", Collections.emptyList(), null, null),
                data.buyer.getId(), USER);
        AccountEntryBundle waiting = bundles.export(selected(bundles.getCurrentBundles(data.buyer.getId(), null, null).get(0)), USER, 1, "export", null).getBundle();
        AccountEntry entry = waiting.getListAccountEntries().get(0);
        // The label is changed and saved while the bundle is still WAITING, so the same entry is
        // updated in place inside that bundle.
        entry.getLineAccountEntries().get(0).setLabelLine("corrigée");
        entries.saveAccountsEntries(USER, entry);
        AccountEntryBundle read = stored(waiting.getId(), AccountEntryBundle.STATE.WAITING);
        assertEquals(1, read.getListAccountEntries().size());
        assertEquals("corrigée", read.getListAccountEntries().get(0).getLineAccountEntries().get(0).getLabelLine());

        // After success is reported, saving the entry again yields a new entry whose source is the
        // exported one's id, unflagged, in a new WAITING bundle pointing back to the exported
        // bundle.
        assertTrue(bundles.exportBundleSuccess(waiting.getId(), USER));
        String exportedID = entry.getId();
        entry.getLineAccountEntries().get(0).setLabelLine("après export");
        entries.saveAccountsEntries(USER, entry);
        assertEquals(exportedID, entry.getAccountEntrySourceIfModified());
        assertFalse(entry.isExport());
        AccountEntryBundle next = stored(entry.getBundleID(), AccountEntryBundle.STATE.WAITING);
        assertEquals(waiting.getId(), next.getAccountEntryBundleSourceIfModified());
        assertEquals("après export", next.getListAccountEntries().get(0).getLineAccountEntries().get(0).getLabelLine());
        // The exported bundle keeps the label it was exported with.
        assertEquals("corrigée", stored(waiting.getId(), AccountEntryBundle.STATE.EXPORTED).getListAccountEntries().get(0).getLineAccountEntries().get(0).getLabelLine());
        // Only the modified copy counts as unexported.
        assertEquals(1, entries.getNbUnexportedEntriesByBuyer(new ObjectId(data.buyer.getId())));
    }
}
