/*
 * Checks the two keyword services against a Play application built fresh for each test. The
 * template keyword test writes two lists for the same buyer template, then reads them back by
 * template ID. The second list must replace the first and lose its blank keyword. The third-part
 * test saves keywords for one third part under two buyers and keeps only the shareable keywords of
 * one type.
 */
package com.drarotro.easycapture.core.services.keyword;

import com.drarotro.easycapture.core.TestApplication;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.DetailTemplate;
import com.drarotro.easycapture.core.model.part.keyword.TemplateKeyword;
import com.drarotro.easycapture.core.model.part.keyword.ThirdPartKeyword;
import com.drarotro.easycapture.core.model.part.keyword.interfaces.ITemplateKeyword;
import com.drarotro.easycapture.core.model.part.keyword.interfaces.IThirdPartKeyword;
import com.drarotro.easycapture.core.model.physical.Rectangle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bson.types.ObjectId;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import play.Application;
import play.test.Helpers;

import static com.drarotro.easycapture.core.TestParties.invoiceType;
import static com.drarotro.easycapture.core.TestParties.newBuyer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class KeywordServicesTest {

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
    public void aBuyersTemplateKeywordsAreReplacedAndReadByTemplate() throws Exception {
        TemplateKeywordService service = app.injector().instanceOf(TemplateKeywordService.class);
        // newBuyer is called with false here; in the second test, only the keywords of the buyer
        // made with true are expected to be shared.
        Buyer buyer = newBuyer(app, false, "/in/keywords");
        DetailTemplate detail = buyer.getDetailsTemplates().get(0);
        String type = invoiceType(app).getId();

        // Keywords are written under the detail's parent ID but read back under the detail's own
        // ID, and the keyword's template ID is expected to be that detail ID.
        service.updateBuyerKeyword(buyer.getId(), detail.getParentID(),
                Collections.singletonList(new TemplateKeyword("Bon de livraison", null, type, new Rectangle(0, 0, 50, 10), true)));
        // The second call carries a blank keyword with no zone. It is expected to be dropped,
        // leaving one keyword.
        service.updateBuyerKeyword(buyer.getId(), detail.getParentID(), new ArrayList<>(List.of(
                new TemplateKeyword("Facture", null, type, new Rectangle(0, 0, 50, 10), true), new TemplateKeyword("", null, type, null, false))));

        List<ITemplateKeyword> keywords = new ArrayList<>();
        service.getKeywordsByTemplateID(buyer.getId(), detail.getId()).forEach(keywords::add);
        assertEquals("the new list replaces the old one, without its empty keyword", 1, keywords.size());
        TemplateKeyword keyword = (TemplateKeyword) keywords.get(0);
        assertEquals("Facture", keyword.getKeyword());
        assertEquals("the keyword points at the buyer's template", detail.getId(), keyword.getTemplateID());
        assertEquals(new Rectangle(0, 0, 50, 10), keyword.getConcreteZone());
        assertTrue(keyword.getFavorite());
    }

    @Test
    public void onlyTheKeywordsOfShareableBuyersAndOfTheTypeAreShared() throws Exception {
        ThirdPartKeywordService service = app.injector().instanceOf(ThirdPartKeywordService.class);
        // Third-part keywords use the invoice type's third-part type ID, not the type ID used for
        // template keywords.
        String type = invoiceType(app).getThirdPartTypeID();
        // A random third-part ID keeps this test's keywords apart from any others that
        // getAllShareableKeywords returns, since the loop below filters on it.
        String thirdPartID = new ObjectId().toHexString();
        service.updateKeyword(newBuyer(app, true, "/in/shared").getId(), thirdPartID,
                new ArrayList<>(List.of(new ThirdPartKeyword("ACME", null, type, null, false), new ThirdPartKeyword("Carrier", null, "otherType", null, false))));
        service.updateKeyword(newBuyer(app, false, "/in/private").getId(), thirdPartID,
                new ArrayList<>(List.of(new ThirdPartKeyword("Private", null, type, null, false))));

        List<String> shared = new ArrayList<>();
        // The shareable keywords cover every third part, so only those of this test's third part
        // are collected.
        for (IThirdPartKeyword keyword : service.getAllShareableKeywords(type)) {
            if (thirdPartID.equals(keyword.getThirdPartID())) {
                shared.add(((ThirdPartKeyword) keyword).getKeyword());
            }
        }
        // Only "ACME" remains: "Carrier" has another type, and "Private" belongs to the buyer made
        // with false.
        assertEquals(Collections.singletonList("ACME"), shared);
    }
}
