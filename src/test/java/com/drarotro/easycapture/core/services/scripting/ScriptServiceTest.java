/*
 * Tests how ScriptService evaluates script index extractors against a document's index values.
 * Before each test an application is started and a document bean in state HOCR_DONE is built for a
 * new buyer. Two index values, an invoice number and a currency, are taken from the invoice
 * template, and ScriptIndexParameters passes these values with that bean to the service. The first
 * test checks which names a script can read and that scripts reaching files or Java classes give
 * null. The second checks the handling of a script that does not compile and the index
 * evaluateScriptedIndex builds.
 */
package com.drarotro.easycapture.core.services.scripting;

import com.drarotro.common.utils.ExtractorsProvider;
import com.drarotro.easycapture.core.TestApplication;
import com.drarotro.easycapture.core.accounting.configuration.ScriptIndexParameters;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.business.document.builder.DocIndexScriptExtractor;
import com.drarotro.easycapture.core.business.flatDetections.index.AIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentState;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.template.CustomType;
import com.drarotro.easycapture.core.template.Template;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import play.Application;
import play.test.Helpers;

import static com.drarotro.easycapture.core.TestParties.newBuyer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class ScriptServiceTest {

    private Application app;
    private ScriptService service;
    private DocumentBean bean;
    private List<AIndexInfo> values;

    @Before
    public void startApp() throws Exception {
        app = TestApplication.build();
        service = app.injector().instanceOf(ScriptService.class);
        Buyer buyer = newBuyer(app, false, "/in/scripts");
        bean = new DocumentBean("scripted.pdf", null, DocumentState.HOCR_DONE);
        bean.setBuyer(buyer);
        Template invoice = new Template(app.injector().instanceOf(ExtractorsProvider.class).provideDocIndexExtractorInvoiceIndexes(), null, "Facture",
                CustomType.THIRDPART, false, false, null, 10);
        // A fresh list each test, read by every ScriptIndexParameters that parameters() builds.
        values = new ArrayList<>(Arrays.asList(value(invoice, "INVOICE_NUMBER_INDEX", "FA-2024-0153"), value(invoice, "DEVISE_INDEX", "EUR")));
    }

    @After
    public void stopApp() {
        Helpers.stop(app);
    }

    /**
     * Builds an index info from the template's extractor of that id, which must be a
     * DocIndexExtractorImpl among the invoice indexes, then overwrites its text.
     */
    private static DocumentIndexInfo value(Template template, String id, String text) {
        DocumentIndexInfo info = template.getExtractorByIdByClass(id, DocIndexExtractorImpl.class).buildIndexInfo();
        info.getValue().setText(text);
        return info;
    }

    private static DocIndexScriptExtractor script(String code) {
        // Every script extractor here has the id REFERENCE_INDEX and type VARCHAR; only the source
        // code changes between calls.
        return new DocIndexScriptExtractor("REFERENCE_INDEX", "Reference", true, false, DocIndexType.VARCHAR, code, null, null, null, null, true);
    }

    private ScriptIndexParameters parameters() {
        return new ScriptIndexParameters(values, 1, null, bean, null, null);
    }

    @Test
    public void aScriptComputesAValueFromTheDocumentsValuesAndOneNamingAForbiddenObjectIsRefused() {
        String code = "var number = getTextFromIndexInfo(getFirstIndexFromID(PARAMETERS, 'INVOICE_NUMBER_INDEX'));\n"
                + "return number.toLowerCase() + ' ' + getTextFromIndexInfo(getFirstIndexFromID(PARAMETERS, 'DEVISE_INDEX'))"
                + " + ' ' + DOCUMENT_STATE + ' ' + FOLDER.name + ' ' + USER.login;";

        // Traced: "FA-2024-0153" is lowercased to "fa-2024-0153", the currency gives "EUR", the
        // bean's state gives "HOCR_DONE", FOLDER.name is the buyer's name, and USER.login is
        // CAPTURE_SYSTEM.
        assertEquals("fa-2024-0153 EUR HOCR_DONE " + bean.getBuyer().getName() + " CAPTURE_SYSTEM", service.evaluateSourceCode(script(code), parameters()));
        // Naming JSE_File makes the evaluation return null instead of the script's "written".
        assertNull(service.evaluateSourceCode(script("JSE_File.write('/tmp/x', PARAMETERS); return 'written';"), parameters()));
        assertNull("the engine reaches no Java class", service.evaluateSourceCode(script("return Java.type('java.lang.Math').max(1, 2);"), parameters()));
    }

    @Test
    public void aScriptThatDoesNotCompileGivesNoValueAndAScriptedIndexTakesTheResultAtItsUnit() {
        DocIndexScriptExtractor broken = script("return (;");
        assertNull(service.evaluateSourceCode(broken, parameters()));
        // The flag is set on the extractor object that was passed in, so the same instance must be
        // checked.
        assertFalse("not compiled again", broken.getIsCompilable());

        // The unit 3 becomes ID_UNIT in the script, so the result is the currency text "EUR", a
        // slash and "3".
        DocumentIndexInfo index = service.evaluateScriptedIndex(script("return getIndexesFromID(PARAMETERS, 'DEVISE_INDEX')[0].value.text + '/' + ID_UNIT;"),
                values, 3, "TRIPLET_GROUP_INDEX", bean, null, null);
        // The result takes the script extractor's id, not the group id "TRIPLET_GROUP_INDEX"
        // passed in.
        assertEquals("REFERENCE_INDEX", index.getId());
        assertEquals(3, index.getIdUnit());
        assertEquals("EUR/3", index.getValue().getText());
    }
}
