/*
 * Starts one application for the whole class and keys the invoice index extractors from
 * ExtractorsProvider by id. The tests then feed them DocumentIndexInfo lists built from value
 * texts and boxes. These lists exercise the amount arithmetic rules, the deduction of a missing
 * amount, the default due date, the position rules and a mandatory comparator rule. The static
 * extractor map is filled in @BeforeClass and shared by every test until the application stops
 * after the class.
 */
package com.drarotro.easycapture.core.business.document.builder;

import com.drarotro.common.utils.ExtractorsProvider;
import com.drarotro.easycapture.core.TestApplication;
import com.drarotro.easycapture.core.business.document.builder.rules.element.DecimalIndexElement;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.ExpressionRuleComparator;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.RuleDecimalExpression;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.SearchConstraint;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.ValidationLevel;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitSource;
import com.drarotro.easycapture.core.business.flatDetections.IndexInfoSource;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.drarotro.easycapture.core.template.Template;
import com.drarotro.easycapture.core.template.TemplateLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import play.Application;
import play.test.Helpers;

import static com.drarotro.easycapture.core.TestParties.invoiceType;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AmountRulesTest {

    private static Application app;
    private static Map<String, DocIndexExtractorImpl> extractors = new HashMap<>();

    @BeforeClass
    public static void startApp() {
        app = TestApplication.build();
        ExtractorsProvider provider = app.injector().instanceOf(ExtractorsProvider.class);
        // Only DocIndexExtractorImpl instances are kept, since buildIndexInfo and the rule methods
        // are called on that type.
        for (DocIndexExtractor extractor : provider.provideDocIndexExtractorInvoiceIndexes()) {
            if (extractor instanceof DocIndexExtractorImpl) {
                extractors.put(extractor.getId(), (DocIndexExtractorImpl) extractor);
            }
        }
        // The amount group is added last, so for an id found in both sources its instance replaces
        // the earlier one in the map.
        provider.getAmountGroup().getDocIndexExtractorImpls().forEach(e -> extractors.put(e.getId(), e));
    }

    @AfterClass
    public static void stopApp() {
        Helpers.stop(app);
    }

    /** index id, value, then the value's box x1 y1 (40 px high, 200 px wide) */
    private static List<DocumentIndexInfo> infos(Object... values) {
        List<DocumentIndexInfo> infos = new ArrayList<>();
        // Values are read four at a time (index id, text, x, y); for example "VAT_RATE_INDEX",
        // "20,00", 1600, 2480 gives a box from 1600,2480 to 1800,2520; x and y must be boxed
        // Integers for the cast to work.
        for (int i = 0; i < values.length; i += 4) {
            int x = (int) values[i + 2];
            int y = (int) values[i + 3];
            DetectionUnitSource value = new DetectionUnitSource((String) values[i + 1], new Rectangle(x, y, x + 200, y + 40), (String) values[i + 1]);
            // Every info is on page 1 with source DOCUMENT and an empty DetectionUnitSource beside
            // its value.
            infos.add(extractors.get(values[i]).buildIndexInfo(1, IndexInfoSource.DOCUMENT, new DetectionUnitSource(), value));
        }
        return infos;
    }

    private static boolean valid(String indexID, List<DocumentIndexInfo> infos) {
        // The filter accepts every rule, so all rules of the index are checked.
        return extractors.get(indexID).isRuleValid(infos, rule -> true);
    }

    @Test
    public void amountsThatAddUpAreValidAndOthersAreNot() {
        // Amounts use a space as thousands separator and a comma for decimals; 20 % of 1 000 is
        // 200 and 1 000 + 200 = 1 200, so every one of the four indexes passes.
        List<DocumentIndexInfo> addingUp = infos("AMOUNT_EX_VAT_INDEX", "1 000,00", 2000, 2400, "VAT_RATE_INDEX", "20,00", 1600, 2480,
                "VAT_AMOUNT_INDEX", "200,00", 2000, 2480, "AMOUNT_INCLUDING_VAT_INDEX", "1 200,00", 2000, 2560);
        for (String id : new String[]{"AMOUNT_EX_VAT_INDEX", "VAT_RATE_INDEX", "VAT_AMOUNT_INDEX", "AMOUNT_INCLUDING_VAT_INDEX"}) {
            assertTrue(id, valid(id, addingUp));
        }
        // 1 300 differs from 1 000 + 200, so the total fails.
        List<DocumentIndexInfo> wrongTotal = infos("AMOUNT_EX_VAT_INDEX", "1 000,00", 2000, 2400, "VAT_RATE_INDEX", "20,00", 1600, 2480,
                "VAT_AMOUNT_INDEX", "200,00", 2000, 2480, "AMOUNT_INCLUDING_VAT_INDEX", "1 300,00", 2000, 2560);
        assertFalse(valid("AMOUNT_INCLUDING_VAT_INDEX", wrongTotal));
        // 150 is not 20 % of 1 000 (200), so the VAT amount fails even with no total present.
        List<DocumentIndexInfo> wrongVat = infos("AMOUNT_EX_VAT_INDEX", "1 000,00", 2000, 2400, "VAT_RATE_INDEX", "20,00", 1600, 2480,
                "VAT_AMOUNT_INDEX", "150,00", 2000, 2480);
        assertFalse(valid("VAT_AMOUNT_INDEX", wrongVat));
    }

    @Test
    public void missingAmountsAreDeducedAndTheDueDateDefaultsToThirtyDaysAfterTheDate() {
        List<DocumentIndexInfo> withoutTotal = infos("AMOUNT_EX_VAT_INDEX", "1 000,00", 2000, 2400, "VAT_RATE_INDEX", "20,00", 1600, 2480,
                "VAT_AMOUNT_INDEX", "200,00", 2000, 2480);
        // Deduced amounts come back as Java double text ("1200.0"), not in the document's "1
        // 200,00" form.
        assertEquals("1200.0", extractors.get("AMOUNT_INCLUDING_VAT_INDEX").deduce(withoutTotal));
        assertEquals("200.0", extractors.get("VAT_AMOUNT_INDEX").deduce(infos("AMOUNT_EX_VAT_INDEX", "1 000,00", 2000, 2400, "VAT_RATE_INDEX", "20,00", 1600, 2480)));
        // Without a rate nothing can be deduced, and the result is an empty string rather than
        // null.
        assertEquals("no rate, no VAT", "", extractors.get("VAT_AMOUNT_INDEX").deduce(infos("AMOUNT_EX_VAT_INDEX", "1 000,00", 2000, 2400)));
        // The default due date is DATE_INDEX plus 30 days in the same dd/MM/yyyy form, and it is
        // empty when no date is known.
        assertEquals("11/04/2024", extractors.get("DUE_DATE_INDEX").getDefaultValue(infos("DATE_INDEX", "12/03/2024", 1600, 680)));
        assertEquals("", extractors.get("DUE_DATE_INDEX").getDefaultValue(new ArrayList<>()));
    }

    @Test
    public void positionRulesWantTheSubAmountsInAColumnAndTheTotalApartFromTheAmountExcludingVat() {
        DocIndexExtractorImpl exVat = extractors.get("AMOUNT_EX_VAT_INDEX");
        // Passes when the VAT amount sits in the ex-VAT column (x 2000) just below it, on the
        // rate's row.
        assertTrue(exVat.isRulePositionValid(infos("AMOUNT_EX_VAT_INDEX", "1 000,00", 2000, 2400, "VAT_RATE_INDEX", "20,00", 1600, 2480,
                "VAT_AMOUNT_INDEX", "200,00", 2000, 2480)));
        // Fails with the ex-VAT amount far left at x 200 and the VAT amount elsewhere and above
        // it.
        assertFalse(exVat.isRulePositionValid(infos("AMOUNT_EX_VAT_INDEX", "1 000,00", 200, 2400, "VAT_RATE_INDEX", "20,00", 1600, 2480,
                "VAT_AMOUNT_INDEX", "200,00", 1000, 600)));
        DocIndexExtractorImpl total = extractors.get("AMOUNT_INCLUDING_VAT_INDEX");
        // The total must lie apart from the ex-VAT amount: 160 below passes, while the very same
        // box fails.
        assertTrue(total.isRulePositionValid(infos("AMOUNT_EX_VAT_INDEX", "1 000,00", 2000, 2400, "AMOUNT_INCLUDING_VAT_INDEX", "1 200,00", 2000, 2560)));
        assertFalse(total.isRulePositionValid(infos("AMOUNT_EX_VAT_INDEX", "1 000,00", 2000, 2400, "AMOUNT_INCLUDING_VAT_INDEX", "1 200,00", 2000, 2400)));
    }

    @Test
    public void aMandatoryRuleWithAnOrderingComparatorComparesTheIndexWithTheExpressionTheRightWayRound() {
        Template template = app.injector().instanceOf(TemplateLoader.class).loadDefaultIndexesGenericTemplateByType(invoiceType(app).getId());
        SimpleDocIndexExtractor total = (SimpleDocIndexExtractor) template.getExtractorByID("AMOUNT_INCLUDING_VAT_INDEX");
        // Replaces the total's rules with one Mandatory rule, total greater than or equal to ex
        // VAT, with deduction disabled.
        total.setRuleIndexExpressionList(Collections.singletonList(new RuleDecimalExpression("TTC >= HT", "AMOUNT_INCLUDING_VAT_INDEX",
                Collections.singletonList(new DecimalIndexElement("AMOUNT_EX_VAT_INDEX")), false, ExpressionRuleComparator.GreaterOrEqual,
                ValidationLevel.Mandatory, SearchConstraint.DeductionDisable, 0.03)));
        // 1 200 ≥ 1 000 passes and 800 ≥ 1 000 fails, which shows the total index is the left side
        // of the comparison.
        assertTrue(total.validMandatoryRules(infos("AMOUNT_EX_VAT_INDEX", "1 000,00", 2000, 2400, "AMOUNT_INCLUDING_VAT_INDEX", "1 200,00", 2000, 2560), template));
        assertFalse(total.validMandatoryRules(infos("AMOUNT_EX_VAT_INDEX", "1 000,00", 2000, 2400, "AMOUNT_INCLUDING_VAT_INDEX", "800,00", 2000, 2560), template));
    }
}
