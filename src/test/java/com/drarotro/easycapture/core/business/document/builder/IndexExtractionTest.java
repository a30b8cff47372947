/*
 * Tests that the injected extractor templates read index values from synthetic one-page invoices.
 * A Play application is started once for the whole class, and its TemplateEngine,
 * ExtractorsProvider and the flattened invoice extractors in EXTRACTORS are shared by every test.
 * Each test builds a page with InvoiceHocr.read and runs it through extract, which asks the engine
 * for index infos and keeps the list under key 1. found turns each non-empty result into "text
 * rectangle", and zone rebuilds the same string from InvoiceHocr's 24 px per character geometry.
 * validAmounts then checks which combinations of amount candidates every amount rule accepts.
 */
package com.drarotro.easycapture.core.business.document.builder;

import com.drarotro.common.utils.ExtractorsProvider;
import com.drarotro.easycapture.core.TestApplication;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.drarotro.easycapture.core.model.sourceinformation.ISourceInformationPart;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import play.Application;
import play.test.Helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class IndexExtractionTest {

    private static Application app;
    private static TemplateEngine engine;
    private static ExtractorsProvider provider;
    /**
     * Filled once in startApp and only read afterwards, by extract and validAmounts. The
     * LinkedHashMap keeps the template's order, so the engine receives the extractors in that
     * order.
     */
    private static final Map<String, DocIndexExtractorImpl> EXTRACTORS = new LinkedHashMap<>();

    @BeforeClass
    public static void startApp() {
        app = TestApplication.build();
        engine = app.injector().instanceOf(TemplateEngine.class);
        provider = app.injector().instanceOf(ExtractorsProvider.class);
        // Only the default invoice template is stored here; tests that use another template pass
        // their own map to the two-argument extract instead.
        EXTRACTORS.putAll(byId(provider.provideDocIndexExtractorInvoiceIndexes()));
    }

    @AfterClass
    public static void stopApp() {
        Helpers.stop(app);
    }

    /**
     * Grouped extractors are unwrapped into their implementations, and any other extractor is cast
     * directly, so an extractor of another kind throws ClassCastException. If two implementations
     * share an id, the later one replaces the earlier value but keeps the earlier insertion
     * position.
     */
    private static Map<String, DocIndexExtractorImpl> byId(List<DocIndexExtractor> template) {
        Map<String, DocIndexExtractorImpl> extractors = new LinkedHashMap<>();
        for (DocIndexExtractor extractor : template) {
            List<DocIndexExtractorImpl> impls = extractor instanceof DocIndexGroupedExtractor
                    ? ((DocIndexGroupedExtractor) extractor).getDocIndexExtractorImpls() : List.of((DocIndexExtractorImpl) extractor);
            impls.forEach(impl -> extractors.put(impl.getId(), impl));
        }
        return extractors;
    }

    /** the index values found on a one-page document by a template (the default invoice template by default) */
    private static List<DocumentIndexInfo> extract(Object[][] lines) throws IOException {
        return extract(EXTRACTORS, lines);
    }

    private static List<DocumentIndexInfo> extract(Map<String, DocIndexExtractorImpl> template, Object[][] lines) throws IOException {
        // Only the list under key 1 is returned, because InvoiceHocr writes a single page; if
        // nothing is stored under that key, the result is null.
        Map<Integer, List<DocumentIndexInfo>> infos = engine.getIndexInfos(new ArrayList<>(template.values()), InvoiceHocr.read(lines), null, null, null);
        return infos.get(1);
    }

    /** the values found for an index, each with its zone */
    private static List<String> found(List<DocumentIndexInfo> infos, String indexID) {
        // Empty values are dropped, and the rest keep the engine's order. Because each string
        // includes Rectangle.toString, an assertion fails when either the text or the exact box
        // differs.
        return infos.stream().filter(i -> i.getId().equals(indexID) && !i.valueEmpty())
                .map(i -> i.getValue().getText() + " " + i.getValue().getRectangle()).collect(Collectors.toList());
    }

    private static String zone(String text, int x, int y) {
        // Uses the same geometry as InvoiceHocr, so a word's box can be predicted from the line
        // start plus 24 px per preceding character. Example: zone("FACTURE", 1500, 600) gives the
        // box from 1500,600 to 1668,640, since 7 * 24 = 168.
        return text + " " + new Rectangle(x, y, x + 24 * text.length(), y + 40);
    }

    /** the combinations of the candidate amounts (as the rules format them) that all the amount rules accept */
    private static List<String> validAmounts(List<DocumentIndexInfo> infos) {
        String[] ids = {"AMOUNT_EX_VAT_INDEX", "VAT_RATE_INDEX", "VAT_AMOUNT_INDEX", "AMOUNT_INCLUDING_VAT_INDEX"};
        // Builds the cartesian product in ids order, starting from a single empty combination.
        // Each id extends every combination with every candidate of that id: 2, 1, 1 and 3
        // candidates give 6 combinations. If one id has no candidate, the result is empty.
        List<List<DocumentIndexInfo>> combinations = new ArrayList<>();
        combinations.add(new ArrayList<>());
        for (String id : ids) {
            List<List<DocumentIndexInfo>> next = new ArrayList<>();
            for (List<DocumentIndexInfo> combination : combinations) {
                infos.stream().filter(i -> i.getId().equals(id)).forEach(i -> {
                    List<DocumentIndexInfo> longer = new ArrayList<>(combination);
                    longer.add(i);
                    next.add(longer);
                });
            }
            combinations = next;
        }
        // A combination is kept only if the extractor of each of its members accepts it, with the
        // rule filter letting every rule through. The kept texts are joined with " | " in ids
        // order.
        return combinations.stream()
                .filter(c -> c.stream().allMatch(i -> EXTRACTORS.get(i.getId()).isRuleValid(c, rule -> true)))
                .map(c -> c.stream().map(i -> i.getValue().getText()).collect(Collectors.joining(" | ")))
                .collect(Collectors.toList());
    }

    @Test
    public void theDefaultInvoiceTemplateFindsTheValuesOfAnInvoiceWithItsLabelsOnTheLeft() throws IOException {
        // The labels sit on the left, so each value follows its label on the same line. Example:
        // "FACTURE N° " is 11 characters, so the number starts at 1500 + 11 * 24 = 1764.
        List<DocumentIndexInfo> infos = extract(new Object[][]{
                {150, 200, "ACME Fournitures SARL"},
                {1500, 600, "FACTURE N° FA-2024-0153"},
                {1500, 680, "Date : 12/03/2024"},
                {1500, 760, "Date d'échéance : 11/04/2024"},
                {1500, 2400, "Total HT"}, {2000, 2400, "1 000,00 €"},
                {1500, 2480, "TVA 20,00 %"}, {2000, 2480, "200,00 €"},
                {1500, 2560, "Total TTC"}, {2000, 2560, "1 200,00 €"}});
        assertEquals(List.of(zone("FA-2024-0153", 1764, 600)), found(infos, "INVOICE_NUMBER_INDEX"));
        assertEquals(List.of(zone("FACTURE", 1500, 600)), found(infos, "TYPEDOC_INDEX"));
        assertEquals(List.of(zone("20,00", 1596, 2480)), found(infos, "VAT_RATE_INDEX"));
        // get(0) pins the order of the candidates: the issue date at 1500 + 7 * 24 = 1668 must
        // come first. The other dates are checked with contains because several candidates may be
        // found.
        assertEquals(zone("12/03/2024", 1668, 680), found(infos, "DATE_INDEX").get(0));
        assertTrue(found(infos, "DUE_DATE_INDEX").contains(zone("11/04/2024", 1932, 760)));
        assertTrue(found(infos, "AMOUNT_EX_VAT_INDEX").contains(zone("1 000,00", 2000, 2400)));
        assertTrue(found(infos, "VAT_AMOUNT_INDEX").contains(zone("200,00", 2000, 2480)));
        assertTrue(found(infos, "AMOUNT_INCLUDING_VAT_INDEX").contains(zone("1 200,00", 2000, 2560)));
        // The currency follows "1 000,00 ", which is 9 characters, so it starts at 2000 + 9 * 24 =
        // 2216.
        assertTrue(found(infos, "DEVISE_INDEX").contains(zone("€", 2216, 2400)));
        // Exactly one combination passes: 1000.00 at 20.00 % gives 200.00 of VAT and 1200.00 in
        // total.
        assertEquals(List.of("1000.00 | 20.00 | 200.00 | 1200.00"), validAmounts(infos));
    }

    @Test
    public void theDefaultInvoiceTemplateFindsTheValuesOfAnInvoiceWithItsLabelsAbove() throws IOException {
        // The labels sit on one line and the values on the line below, 60 px lower, under the same
        // x.
        List<DocumentIndexInfo> infos = extract(new Object[][]{
                {150, 150, "Papeterie Martin SAS"},
                {200, 400, "Facture n° 2024/0042"},
                {200, 460, "Le 05/01/2025"},
                {200, 520, "Échéance : 04/02/2025"},
                {300, 2600, "Total HT"}, {900, 2600, "TVA 5,5 %"}, {1500, 2600, "Total TTC"},
                {300, 2660, "2 450,50"}, {900, 2660, "134,78"}, {1500, 2660, "2 585,28 EUR"}});
        assertEquals(List.of(zone("2024/0042", 464, 400)), found(infos, "INVOICE_NUMBER_INDEX"));
        assertEquals(List.of(zone("Facture", 200, 400)), found(infos, "TYPEDOC_INDEX"));
        // The rate follows "TVA " on the label line, so it starts at 900 + 4 * 24 = 996.
        assertEquals(List.of(zone("5,5", 996, 2600)), found(infos, "VAT_RATE_INDEX"));
        assertEquals(zone("05/01/2025", 272, 460), found(infos, "DATE_INDEX").get(0));
        assertTrue(found(infos, "DUE_DATE_INDEX").contains(zone("04/02/2025", 464, 520)));
        assertEquals(List.of(zone("EUR", 1716, 2660)), found(infos, "DEVISE_INDEX"));
        // 2450.50 * 5.5 % = 134.7775, which rounds to 134.78, and 2450.50 + 134.78 = 2585.28. The
        // rate written as "5,5" comes back as 5.50.
        assertEquals(List.of("2450.50 | 5.50 | 134.78 | 2585.28"), validAmounts(infos));
    }

    @Test
    public void theIdentifierTemplatesFindTheSupplierAndTheBuyer() throws IOException {
        // The same header is read by two templates. The supplier's details sit on the left at x =
        // 150, and the other company name is on the right at x = 1200.
        Object[][] header = {
                {150, 200, "ACME Fournitures SARL"},
                {150, 260, "Tél. : 01 23 45 67 89"},
                {150, 320, "Fax 01 23 45 67 80"},
                {150, 380, "TVA intracom. : FR 12 345678901"},
                {150, 440, "SIRET 123 456 789 00012"},
                {150, 500, "contact@acme-fournitures.fr"},
                {1200, 600, "Papeterie Martin SAS"}};
        List<DocumentIndexInfo> supplier = extract(byId(provider.provideDocIndexExtractorSupplierIdentifier()), header);
        // The values start after their labels: "Tél. : " gives 150 + 7 * 24 = 318, "Fax " gives
        // 246, "TVA intracom. : " gives 534 and "SIRET " gives 294. The mail address has no label
        // and starts at 150.
        assertEquals(List.of(zone("01 23 45 67 89", 318, 260)), found(supplier, "PHONE_INDEX"));
        assertEquals(List.of(zone("01 23 45 67 80", 246, 320)), found(supplier, "FAX_INDEX"));
        assertEquals(List.of(zone("FR 12 345678901", 534, 380)), found(supplier, "VAT_NUMBER_INDEX"));
        assertEquals(List.of(zone("123 456 789 00012", 294, 440)), found(supplier, "SIRET_INDEX"));
        assertEquals(List.of(zone("contact@acme-fournitures.fr", 150, 500)), found(supplier, "MAIL_INDEX"));
        // The buyer template reports under the URL_INDEX id, and it must return only the
        // right-hand name, not the left-hand one at x = 150.
        assertEquals("the buyer's name is read in the top right zone only", List.of(zone("Papeterie Martin SAS", 1200, 600)),
                found(extract(byId(provider.provideDocIndexExtractorBuyerIdentifier()), header), "URL_INDEX"));
    }

    @Test
    public void valueExtractorsReadDatesInTheirFormatsAmountsAndInvoiceNumbersButNoDateAsANumber() throws IOException {
        // Calls each extractor's value extractor directly on page 1, bypassing the engine, so the
        // raw candidates are returned before any rule check.
        ISourceInformationPart page = InvoiceHocr.read(new Object[][]{
                {100, 100, "Date : 12 mars 2024"}, {100, 200, "Date : 2024-03-15"}, {100, 300, "Date : 03/25/2024"},
                {100, 400, "1.234,56"}, {100, 500, "Remise - 12,50"}, {100, 600, "Ref 12/03/2024 FA-2024-0153 1 234,56"}}).getPage(1);
        Map<String, List<String>> values = new HashMap<>();
        for (String id : new String[]{"DATE_INDEX", "AMOUNT_EX_VAT_INDEX", "INVOICE_NUMBER_INDEX"}) {
            values.put(id, EXTRACTORS.get(id).getValueExtractor().extract(page, ExtendedZoneSearch.EXTENDED_ZONE_IF_EMPTY_CUSTOM_ZONE)
                    .getValue().stream().map(v -> v.text).collect(Collectors.toList()));
        }
        // The three date formats all come back as dd/MM/yyyy, and comparing sets ignores their
        // order. In "03/25/2024", 25 cannot be a month, so the date is read as 25 March.
        assertEquals(Set.of("12/03/2024", "15/03/2024", "25/03/2024"), new HashSet<>(values.get("DATE_INDEX")));
        // Amounts keep their written separators and come back in page order. The minus sign in
        // "Remise - 12,50" is not part of the value, and the date on the last line is not taken as
        // an amount.
        assertEquals(List.of("1.234,56", "12,50", "1 234,56"), values.get("AMOUNT_EX_VAT_INDEX"));
        assertTrue(values.get("INVOICE_NUMBER_INDEX").contains("FA-2024-0153"));
        // No invoice-number candidate may contain a slash, so the date on the reference line is
        // not read as a number.
        assertTrue(values.get("INVOICE_NUMBER_INDEX").stream().noneMatch(v -> v.contains("/")));
    }
}
