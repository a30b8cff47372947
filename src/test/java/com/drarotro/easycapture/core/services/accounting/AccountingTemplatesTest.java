/*
 * Checks how import and export connector templates are stored and read back, with a fresh app and
 * AccountingData for each test. The test first saves every default import preset. It checks that a
 * database preset's connection string is encrypted in storage but read back in clear. It then
 * saves a Sage import template, which also yields the buyer's export template, and compares the
 * password through each read path. Finally it saves a text export template marked default and
 * checks that both the buyer and the default lookup point to it.
 */
package com.drarotro.easycapture.core.services.accounting;

import com.drarotro.easycapture.core.TestApplication;
import com.drarotro.easycapture.core.accounting.plugins.sage.SageOMConnection;
import com.drarotro.easycapture.core.accounting.template.AccountingConnectorTemplate;
import com.drarotro.easycapture.core.accounting.template.export.AccountingExportTemplate;
import com.drarotro.easycapture.core.accounting.template.export.AccountingExportTemplateTxtCSV;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;
import com.drarotro.easycapture.core.accounting.template.export.sage.AccountingExportTemplateSageOM;
import com.drarotro.easycapture.core.accounting.template.imports.AccountsTemplateImport;
import com.drarotro.easycapture.core.accounting.template.imports.AccountsTemplateImportBDDSQL;
import com.drarotro.easycapture.core.accounting.template.imports.AccountsTemplateImportDefault;
import com.drarotro.easycapture.core.accounting.template.imports.AccountsTemplateImportSageOM;
import com.drarotro.easycapture.core.accounting.template.imports.txtcsv.AccountsTemplateImportTxtCSV;
import com.drarotro.easycapture.core.dao.accounting.AccountTemplateImportDAO;
import com.drarotro.easycapture.core.services.accounting.Aimport.AccountingImportService;
import com.drarotro.easycapture.core.services.accounting.export.AccountingExportService;
import com.drarotro.easycapture.core.services.corporate.BuyerService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import play.Application;
import play.test.Helpers;

import static com.drarotro.easycapture.core.TestParties.USER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class AccountingTemplatesTest {

    private Application app;
    private AccountingData data;

    @Before
    public void startApp() throws Exception {
        // AccountingData saves a buyer here, so the buyer id that the Sage and text templates need
        // exists before each test runs.
        app = TestApplication.build();
        data = new AccountingData(app);
    }

    @After
    public void stopApp() {
        Helpers.stop(app);
    }

    /**
     * Returns the first template that is both of the given class and has the given name, so a
     * same-named template of another type is skipped. It throws AssertionError, failing the test,
     * when none matches.
     */
    private static <T extends AccountingConnectorTemplate> T named(Iterable<? extends AccountingConnectorTemplate> templates, String name, Class<T> type) {
        for (AccountingConnectorTemplate template : templates) {
            if (type.isInstance(template) && name.equals(template.getName())) {
                return type.cast(template);
            }
        }
        throw new AssertionError("no template " + name);
    }

    @Test
    public void importPresetsAreSavedWithTheirSecretsEncryptedAndExportTemplatesAreSavedGeneratedAndRead() {
        AccountingImportService imports = app.injector().instanceOf(AccountingImportService.class);
        List<AccountsTemplateImport> presets = AccountsTemplateImportDefault.getDefaultImportTemplates();
        // Every preset is saved by USER before any lookup; the later reads use the id that the
        // Quadratus preset object carries after its save.
        presets.forEach(preset -> imports.save(preset, USER));
        AccountsTemplateImportBDDSQL quadratus = named(presets, "Quadratus", AccountsTemplateImportBDDSQL.class);
        // Reads through the DAO rather than the service to see the stored form: the crypted flag
        // is set and the clear name is absent from the string.
        AccountsTemplateImportBDDSQL stored = (AccountsTemplateImportBDDSQL) app.injector().instanceOf(AccountTemplateImportDAO.class).getByID(quadratus.getId());
        assertTrue(stored.getCrypted());
        assertFalse(stored.getDefaultConnexionString().contains("Quadratus"));
        // The service read must return the decrypted string, and getByType must return the same
        // clear text.
        AccountsTemplateImportBDDSQL read = (AccountsTemplateImportBDDSQL) imports.getImportTemplateById(quadratus.getId());
        assertTrue(read.getDefaultConnexionString().startsWith("Driver={Microsoft Access Driver (*.mdb)};Dbq=C:\\[PATH_QUADRATUS]\\Quadratus"));
        assertEquals(6, read.getSqlRequests().size());
        assertEquals(read.getDefaultConnexionString(), named(imports.getByType(AccountsTemplateImportBDDSQL.class), "Quadratus", AccountsTemplateImportBDDSQL.class).getDefaultConnexionString());
        AccountsTemplateImportTxtCSV cegid = named(imports.getByType(AccountsTemplateImportTxtCSV.class), "CEGID", AccountsTemplateImportTxtCSV.class);
        // CEGID's first mapping needs at least four columns; the fourth carries the supplier
        // personal account number key.
        assertEquals("PERSONAL_ACCOUNT_SUPPLIER_PERSONAL_ACCOUNT_NUMBER", cegid.getMapping().get(0).getColumns().get(3).getKey());

        AccountingExportService exports = app.injector().instanceOf(AccountingExportService.class);
        AccountsTemplateImportSageOM sage = new AccountsTemplateImportSageOM(null, "Sage 100 OM", false, false, new ArrayList<>(Collections.singletonList(
                new OBPairValue<>("Dossier", new SageOMConnection("C:\\Sage\\compta.mae", "admin", "secret", null)))), false, null);
        // After this save the buyer's export template id is expected to name a generated Sage
        // export carrying the same name and password.
        imports.saveAndCheckExportTemplate(sage, data.buyer.getId(), USER);
        assertEquals("secret", ((AccountsTemplateImportSageOM) imports.getImportTemplateById(sage.getId())).getSageConnections().get(0).getValue().getPassword());
        String generated = app.injector().instanceOf(BuyerService.class).getBuyerByID(data.buyer.getId()).getAccountingExportTemplate();
        AccountingExportTemplateSageOM sageExport = (AccountingExportTemplateSageOM) exports.getByID(generated);
        assertEquals("Sage 100 OM", sageExport.getName());
        assertEquals("secret", sageExport.getSageConnections().get(0).getValue().getPassword());
        assertEquals("secret", named(exports.getByType(AccountingExportTemplateSageOM.class), "Sage 100 OM", AccountingExportTemplateSageOM.class)
                .getSageConnections().get(0).getValue().getPassword());
        // getAll is the only read path whose password is expected to differ from "secret", unlike
        // getByID and getByType above.
        assertNotEquals("secret", ((AccountingExportTemplateSageOM) named(exports.getAll(), "Sage 100 OM", AccountingExportTemplate.class))
                .getSageConnections().get(0).getValue().getPassword());

        // The body is an empty Mustache section over accountEntries, and the name includes the
        // buyer id.
        AccountingExportTemplateTxtCSV text = new AccountingExportTemplateTxtCSV(null, "Texte " + data.buyer.getId(), false, "{{#accountEntries}}{{/accountEntries}}", new ArrayList<>(), "UTF-8", null);
        // It is marked default before saving, so the save links it to the buyer and
        // getDefaultExportTemplate returns it.
        text.setTemplateDefault(true);
        exports.save(text, data.buyer.getId(), USER);
        assertEquals(text.getId(), app.injector().instanceOf(BuyerService.class).getBuyerByID(data.buyer.getId()).getAccountingExportTemplate());
        assertEquals(text.getName(), exports.getDefaultExportTemplate().getName());
        assertEquals(text.getTemplate(), ((AccountingExportTemplateTxtCSV) exports.getByID(text.getId())).getTemplate());
    }
}
