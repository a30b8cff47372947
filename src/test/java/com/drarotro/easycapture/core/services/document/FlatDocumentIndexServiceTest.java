/*
 * Checks how FlatDocumentIndexService completes a set of read index values against an invoice
 * Template. Before each test a Play application is built, the service comes from its injector, and
 * a new Template is built from the invoice index extractors, so a change made to an extractor in
 * one test does not reach the next. The index helper makes one document-sourced value for an
 * extractor and unit. The values helper renders the result as a sorted "id:unit=text" string, so
 * the assertions do not depend on the order the service returns.
 */
package com.drarotro.easycapture.core.services.document;

import com.drarotro.common.utils.ExtractorsProvider;
import com.drarotro.easycapture.core.TestApplication;
import com.drarotro.easycapture.core.business.document.builder.SimpleDocIndexExtractor;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.business.flatDetections.IndexInfoSource;
import com.drarotro.easycapture.core.business.flatDetections.index.AIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;
import com.drarotro.easycapture.core.template.CustomType;
import com.drarotro.easycapture.core.template.Template;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import play.Application;
import play.test.Helpers;

import static org.junit.Assert.assertEquals;

public class FlatDocumentIndexServiceTest {

    private Application app;
    private FlatDocumentIndexService service;
    private Template template;

    @Before
    public void startApp() {
        app = TestApplication.build();
        service = app.injector().instanceOf(FlatDocumentIndexService.class);
        template = new Template(app.injector().instanceOf(ExtractorsProvider.class).provideDocIndexExtractorInvoiceIndexes(), null, "Facture",
                CustomType.THIRDPART, false, false, null, 10);
    }

    @After
    public void stopApp() {
        Helpers.stop(app);
    }

    private DocumentIndexInfo index(String id, int idUnit, String text) {
        // The extractor must be a SimpleDocIndexExtractor, so buildIndexInfo gives a new
        // DocumentIndexInfo whose text, source and unit are then set here.
        DocumentIndexInfo info = template.getExtractorByIdByClass(id, SimpleDocIndexExtractor.class).buildIndexInfo();
        info.getValue().setText(text);
        info.setSource(IndexInfoSource.DOCUMENT);
        info.setIdUnit(idUnit);
        return info;
    }

    /** "id:unit=text" of each index value, sorted */
    private static String values(FlatDocumentIndexes indexes) {
        // The TreeMap sorts keys as strings, so the rendering is stable. Two infos with the same
        // id and unit would collapse to the last one, which is why the first test also checks the
        // list size.
        TreeMap<String, String> values = new TreeMap<>();
        for (AIndexInfo info : indexes.getIndexInfos()) {
            // The cast assumes every info is a DocumentIndexInfo; any other AIndexInfo would throw
            // a ClassCastException.
            values.put(info.getId() + ":" + info.getIdUnit(), ((DocumentIndexInfo) info).getValue().getText());
        }
        return values.toString();
    }

    @Test
    public void theFoundValuesAreCompletedWithAnEmptyValueOfEachActiveIndexAndOfEachUnitOfTheAmountGroup() {
        // Only two values are found: the invoice number at unit 1 and a VAT rate at unit 2. The
        // unit 2 value is what brings the second units of the amount indexes into the expected
        // result.
        List<IndexInfo> found = new ArrayList<>(Arrays.asList(index("INVOICE_NUMBER_INDEX", 1, "FA-2024-0153"), index("VAT_RATE_INDEX", 2, "5.50")));

        FlatDocumentIndexes indexes = service.buildFlatDocumentDetection(found, null, template);

        // Expected: nine indexes at unit 1, plus unit 2 for AMOUNT_EX_VAT, VAT_AMOUNT and
        // VAT_RATE. AMOUNT_INCLUDING_VAT gets no unit 2.
        assertEquals("{AMOUNT_EX_VAT_INDEX:1=, AMOUNT_EX_VAT_INDEX:2=, AMOUNT_INCLUDING_VAT_INDEX:1=, DATE_INDEX:1=, DEVISE_INDEX:1=, DUE_DATE_INDEX:1=, "
                + "INVOICE_NUMBER_INDEX:1=FA-2024-0153, TYPEDOC_INDEX:1=, VAT_AMOUNT_INDEX:1=, VAT_AMOUNT_INDEX:2=, VAT_RATE_INDEX:1=, VAT_RATE_INDEX:2=5.50}",
                values(indexes));
        // 9 + 3 = 12 keys in the string. A matching size shows that no duplicate id and unit pair
        // was hidden by the map.
        assertEquals(12, indexes.getIndexInfos().size());
    }

    @Test
    public void aMissingIndexTakesBackItsPreviousValueAndAnInactiveIndexIsNotAdded() {
        FlatDocumentIndexes previous = new FlatDocumentIndexes();
        // The previous detection holds a date, a VAT amount at unit 2 and a USD currency.
        previous.addAllInfos(Arrays.asList(index("DATE_INDEX", 1, "12/03/2024"), index("VAT_AMOUNT_INDEX", 2, "11.00"), index("DEVISE_INDEX", 1, "USD")));
        // Mutates the shared template, which is rebuilt before the next test, so DUE_DATE_INDEX
        // must be missing from the result.
        template.getExtractorByID("DUE_DATE_INDEX").setIsActivated(false);
        FlatDocumentIndexes indexes = new FlatDocumentIndexes();
        indexes.addAllInfos(Arrays.asList(index("DEVISE_INDEX", 1, "EUR"), index("VAT_RATE_INDEX", 2, "20.00")));

        service.addMissingAndManualFields(template, indexes, previous);

        // DATE and VAT_AMOUNT:2 come back from the previous values, DEVISE keeps the current EUR
        // over the previous USD, and DUE_DATE is absent, leaving 11 entries.
        assertEquals("{AMOUNT_EX_VAT_INDEX:1=, AMOUNT_EX_VAT_INDEX:2=, AMOUNT_INCLUDING_VAT_INDEX:1=, DATE_INDEX:1=12/03/2024, DEVISE_INDEX:1=EUR, "
                + "INVOICE_NUMBER_INDEX:1=, TYPEDOC_INDEX:1=, VAT_AMOUNT_INDEX:1=, VAT_AMOUNT_INDEX:2=11.00, VAT_RATE_INDEX:1=, VAT_RATE_INDEX:2=20.00}",
                values(indexes));
    }
}
