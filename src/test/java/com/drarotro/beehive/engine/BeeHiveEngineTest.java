/*
 * Checks how BeeHiveEngine.applyWeightedZone scores templates from keywords found on one line of
 * words. The words helper lays the words out side by side as zoned words, and keyword or
 * TemplateKeywordGroup instances act as the linked values. The rank helper turns both Java lists
 * into Scala iterables before the call. The tests then assert on the returned map from template id
 * to score, and the first test reads the map's key order as the ranking.
 */
package com.drarotro.beehive.engine;

import com.drarotro.beehive.model.IALinkedValue;
import com.drarotro.beehive.model.IZonedWord;
import com.drarotro.easycapture.core.model.part.keyword.Keyword;
import com.drarotro.easycapture.core.model.part.keyword.TemplateKeyword;
import com.drarotro.easycapture.core.model.part.keyword.TemplateKeywordGroup;
import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RWord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import scala.jdk.CollectionConverters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BeeHiveEngineTest {

    private final BeeHiveEngine engine = new BeeHiveEngine();

    @Test
    public void templatesAreRankedByTheirKeywordsFoundAndThoseWithNoneAreLeftOut() {
        // "delivery" has both its keywords in the text, "half" has one of two and "order" its only
        // one, so all three are expected; "Avoir" never appears, so "creditNote" must be missing
        // from the map; the split also makes ":" and "-" words of their own.
        Map<Object, Double> ranking = rank(words("Bon de livraison Transporteur : Martin - Bon de commande"),
                keyword("Bon de livraison", "delivery"), keyword("Transporteur", "delivery"),
                keyword("Bon de livraison", "half"), keyword("Numéro de lot", "half"),
                keyword("Bon de commande", "order"),
                keyword("Avoir", "creditNote"));

        // The score of "order" is not asserted, only that it ranks between delivery at 2.0 and
        // half at 0.5.
        assertEquals(Arrays.asList("delivery", "order", "half"), new ArrayList<>(ranking.keySet()));
        assertEquals(2.0, ranking.get("delivery"), 1e-9);
        assertEquals("one keyword of two found: half its score", 0.5, ranking.get("half"), 1e-9);
    }

    @Test
    public void caseAccentsAndSmallReadingErrorsAreToleratedButNotAnotherWord() {
        // Uppercase "FACTURE" must still match "Facturé" fully, and "LIVRAlSON" has a lowercase l
        // in place of an I, so it must score between 0.8 and 1; "Relance" is absent, which leaves
        // exactly two entries.
        Map<Object, Double> ranking = rank(words("FACTURE N° 12 LIVRAlSON"),
                keyword("Facturé", "invoice"), keyword("Livraison", "delivery"), keyword("Relance", "reminder"));

        assertEquals(1.0, ranking.get("invoice"), 1e-9);
        assertTrue("one letter misread", ranking.get("delivery") > 0.8 && ranking.get("delivery") < 1);
        assertEquals(2, ranking.size());
    }

    @Test
    public void aGroupOfKeywordsIsFoundOnlyWhenAllItsKeywordsAre() {
        // Members of a group get a null template id, because the TemplateKeywordGroup carries the
        // id ("deposit" or "balance") for all of them.
        List<Keyword> found = Arrays.asList(keyword("Facture", null), keyword("Acompte", null));
        List<Keyword> partly = Arrays.asList(keyword("Facture", null), keyword("Solde", null));
        // "Acompte" is expected to be found inside the word "d'acompte"; "Solde" is absent, so the
        // whole "balance" group drops out even though its "Facture" is present.
        Map<Object, Double> ranking = rank(words("Facture d'acompte"),
                new TemplateKeywordGroup("deposit", "invoiceType", found), new TemplateKeywordGroup("balance", "invoiceType", partly));

        assertEquals(Arrays.asList("deposit"), new ArrayList<>(ranking.keySet()));
    }

    private Map<Object, Double> rank(List<IZonedWord> words, IALinkedValue... keywords) {
        return engine.applyWeightedZone(CollectionConverters.IterableHasAsScala(words).asScala(),
                CollectionConverters.IterableHasAsScala(Arrays.asList(keywords)).asScala());
    }

    private static TemplateKeyword keyword(String text, String templateID) {
        // Every single keyword here belongs to the "invoiceType" kind; only its text and template
        // id vary.
        return new TemplateKeyword(text, templateID, "invoiceType", null, false);
    }

    /** The words of a line of text, side by side. */
    private static List<IZonedWord> words(String text) {
        List<IZonedWord> words = new ArrayList<>();
        double x = 0;
        // Each word gets a box 12 units wide per character and 30 high (y from 100 to 130), then a
        // 10-unit gap; for example "Bon de" puts Bon at x 0 to 36 and de at x 46 to 70.
        for (String word : text.split(" ")) {
            words.add(new RWord(new Rectangle(x, 100, x + 12 * word.length(), 130), word));
            x += 12 * word.length() + 10;
        }
        return words;
    }
}
