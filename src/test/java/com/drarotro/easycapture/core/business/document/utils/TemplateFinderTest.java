/*
 * Tests how TemplateFinder chooses a template for a buyer's document, with a fresh application for
 * each test. The test makes the invoice type the default, creates a buyer, and adds a "Bon de
 * livraison" buyer template with a keyword. It then builds one-page documents from positioned
 * words and checks which template apply returns. find puts all the words on one line inside one
 * paragraph, area and page of the fixed PAGE size, and stores the document on a bean of the buyer
 * before calling the finder.
 */
package com.drarotro.easycapture.core.business.document.utils;

import com.drarotro.easycapture.core.TestApplication;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.keyword.TemplateKeyword;
import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RCArea;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RDocument;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RLine;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RPage;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RParagraph;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RWord;
import com.drarotro.easycapture.core.services.General.AppInformationService;
import com.drarotro.easycapture.core.services.corporate.BuyerService;
import com.drarotro.easycapture.core.services.keyword.TemplateKeywordService;
import com.drarotro.easycapture.core.services.template.AssociatedTemplateService;
import com.drarotro.easycapture.core.template.CustomType;
import com.drarotro.easycapture.core.template.Template;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import play.Application;
import play.test.Helpers;

import static com.drarotro.easycapture.core.TestParties.REQUEST;
import static com.drarotro.easycapture.core.TestParties.awaitEnd;
import static com.drarotro.easycapture.core.TestParties.invoiceType;
import static com.drarotro.easycapture.core.TestParties.newBuyer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class TemplateFinderTest {

    /**
     * The same box is used for the page, area, paragraph and line, so only the word boxes carry
     * positions.
     */
    private static final Rectangle PAGE = new Rectangle(0, 0, 1000, 1400);

    private Application app;

    @Before
    public void startApp() {
        app = TestApplication.build();
    }

    @After
    public void stopApp() {
        Helpers.stop(app);
    }

    @Test
    public void theBuyersTemplateWhoseKeywordsTheDocumentHoldsIsChosenElseTheDefaultTypesOne() throws Exception {
        String type = invoiceType(app).getId();
        // The default type decides the fallback, which is expected to be the buyer's copy of this
        // type's generic template.
        app.injector().instanceOf(AppInformationService.class).changeDefaultDocType(type);
        Buyer buyer = newBuyer(app, false, "/in/finder");
        // The first details template of the new buyer is taken as that generic copy.
        String genericCopy = buyer.getDetailsTemplates().get(0).getId();
        Template deliveryNote = new Template(null, type, "Bon de livraison", CustomType.BUYER, false, false, null, 10);
        app.injector().instanceOf(AssociatedTemplateService.class).createTemplate(buyer.getId(), deliveryNote, REQUEST);
        // Template creation must finish before its keyword is updated and before any lookup;
        // otherwise the template may not exist yet.
        awaitEnd(app, "TemplateProgressionIndicator");
        // The keyword is tied to the zone 0,0 to 50,10. The assertions below expect it to match
        // the three uppercase words "BON DE LIVRAISON".
        app.injector().instanceOf(TemplateKeywordService.class).updateBuyerKeyword(buyer.getId(), deliveryNote.getParentID(),
                new ArrayList<>(Collections.singletonList(new TemplateKeyword("Bon de livraison", null, type, new Rectangle(0, 0, 50, 10), false))));
        TemplateFinder finder = app.injector().instanceOf(TemplateFinder.class);

        Template found = find(finder, buyer, word(100, 50, "BON"), word(180, 50, "DE"), word(230, 50, "LIVRAISON"), word(100, 700, "Total"));
        // The expected id is read from the buyer reloaded from storage, which maps the created
        // template's parent id to the buyer's own template id.
        assertEquals("the buyer's own delivery note template",
                app.injector().instanceOf(BuyerService.class).getBuyerByID(buyer.getId()).getTemplateID(deliveryNote.getParentID()), found.getId());
        assertEquals("no keyword: the buyer's copy of the default type's generic template", genericCopy,
                find(finder, buyer, word(100, 50, "FACTURE"), word(100, 700, "Total")).getId());
        // The same words moved down to y = 1300 must not match, so the finder falls back to the
        // generic copy.
        assertEquals("the keyword out of its zone is not found", genericCopy,
                find(finder, buyer, word(100, 1300, "BON"), word(180, 1300, "DE"), word(230, 1300, "LIVRAISON")).getId());
        // Without a buyer, apply returns null.
        assertNull("no buyer, no template", find(finder, null, word(100, 50, "BON")));
    }

    /** Chooses the template of a one-page document of these words, held by a bean of the buyer as after the OCR. */
    private static Template find(TemplateFinder finder, Buyer buyer, RWord... words) {
        List<RWord> line = new ArrayList<>();
        Collections.addAll(line, words);
        // All the words share one line, so their order on the line is the order the arguments were
        // given.
        RParagraph paragraph = new RParagraph(PAGE, Collections.singletonList(new RLine(PAGE, line)));
        RPage page = new RPage(1, PAGE, Collections.singletonList(new RCArea(PAGE, Collections.singletonList(paragraph))), null, 0);
        RDocument document = new RDocument(PAGE, Collections.singletonList(page));
        DocumentBean bean = new DocumentBean();
        bean.setBuyer(buyer);
        bean.setRdocument(document);
        return finder.apply(document, bean);
    }

    private static RWord word(double x, double y, String text) {
        // Each character is 15 px wide and each word 30 px high. Example: "LIVRAISON" at x = 230
        // spans to 230 + 9 * 15 = 365.
        return new RWord(new Rectangle(x, y, x + 15 * text.length(), y + 30), text);
    }
}
