/*
 * Checks BuyerService in a started test application: a buyer made with TestParties.newBuyer gets a
 * copy of its document type's generic template, can be found by path and listed, and is refused
 * when another buyer already has its name. Additional information added to one buyer reaches every
 * buyer, and a new buyer takes the generic template's keywords. Removal puts a buyer on standby,
 * after which it no longer shows in lists or path lookups. Each test builds its own application,
 * and names and information ids include a buyer's id so they differ from those of any other buyer.
 */
package com.drarotro.easycapture.core.services.corporate;

import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.easycapture.core.TestApplication;
import com.drarotro.easycapture.core.model.bean.AdditionalInformation;
import com.drarotro.easycapture.core.model.exceptions.OBSimilarObjectException;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.DetailTemplate;
import com.drarotro.easycapture.core.model.part.keyword.TemplateKeyword;
import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.drarotro.easycapture.core.services.keyword.TemplateKeywordService;
import com.drarotro.easycapture.core.services.template.AssociatedTemplateService;
import com.drarotro.easycapture.core.template.Template;
import com.drarotro.easycapture.core.template.TemplateLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import play.Application;
import play.test.Helpers;

import static com.drarotro.easycapture.core.TestParties.REQUEST;
import static com.drarotro.easycapture.core.TestParties.invoiceType;
import static com.drarotro.easycapture.core.TestParties.newBuyer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class BuyerServiceTest {

    private Application app;
    private BuyerService buyerService;

    @Before
    public void startApp() {
        app = TestApplication.build();
        buyerService = app.injector().instanceOf(BuyerService.class);
    }

    @After
    public void stopApp() {
        Helpers.stop(app);
    }

    @Test
    public void aBuyerIsAddedWithItsTypesTemplatesFoundAndRemoved() throws Exception {
        Buyer buyer = newBuyer(app, false, "/in/buyers/acme");
        String type = invoiceType(app).getId();

        // A new buyer starts with exactly one detail template.
        assertEquals(1, buyer.getDetailsTemplates().size());
        DetailTemplate detail = buyer.getDetailsTemplates().get(0);
        Template generic = app.injector().instanceOf(TemplateLoader.class).loadDefaultIndexesGenericTemplateByType(type);
        // The copy keeps the generic template's parent id, and getTemplate finds the buyer's own
        // copy by that parent id.
        assertEquals("its template is a copy of the type's generic one", generic.getParentID(), detail.getParentID());
        Template copy = app.injector().instanceOf(AssociatedTemplateService.class).getTemplateByID(detail.getId());
        assertEquals(type, copy.getDocumentType());
        // The copy is stored with the document type and the extractors of the generic template.
        assertEquals(generic.getExtractorsIDs(), copy.getExtractorsIDs());
        assertEquals(copy.getId(), buyerService.getTemplate(buyer, detail.getParentID()).getId());

        assertEquals(1, buyerService.getBuyerByPath("/in/buyers/acme").size());
        assertEquals(buyer.getId(), buyerService.getBuyerByPath("/in/buyers/acme").get(0).getId());
        List<String> all = new ArrayList<>();
        buyerService.getAllBuyers().forEach(b -> all.add(b.getId()));
        assertTrue(all.contains(buyer.getId()));

        // After removal the buyer is missing from getAllBuyers and from the path lookup.
        buyerService.removeBuyer(buyer);
        all.clear();
        buyerService.getAllBuyers().forEach(b -> all.add(b.getId()));
        assertFalse("a removed buyer is put on standby", all.contains(buyer.getId()));
        assertTrue(buyerService.getBuyerByPath("/in/buyers/acme").isEmpty());
    }

    @Test
    public void anotherBuyerOfTheSameNameIsRefusedAndAnEditKeepsItsTemplates() throws Exception {
        Buyer buyer = newBuyer(app, false, "/in/buyers/same");
        // The id makes the name unique, so only the twin below can clash with it.
        buyer.setName("L'Atelier d'Olonne " + buyer.getId());
        buyerService.addEditBuyer(buyer, REQUEST);
        Buyer twin = newBuyer(app, false, "/in/buyers/twin");
        twin.setName(buyer.getName());
        try {
            // The twin has its own id and path but the same name, and adding it throws
            // OBSimilarObjectException.
            buyerService.addEditBuyer(twin, REQUEST);
            fail("a second buyer of the same name");
        } catch (OBSimilarObjectException expected) {
            // refused
        }

        buyer.setName(buyer.getName() + " renamed");
        // Editing an existing buyer returns its id and keeps its single template instead of
        // copying the generic one again.
        assertEquals(buyer.getId(), buyerService.addEditBuyer(buyer, REQUEST));
        Buyer read = buyerService.getBuyerByID(buyer.getId());
        assertEquals(buyer.getName(), read.getName());
        assertEquals("its templates are not added twice", buyer.getDetailsTemplates().get(0).getId(), read.getDetailsTemplates().get(0).getId());
        assertEquals(1, read.getDetailsTemplates().size());
    }

    @Test
    public void anAdditionalInformationAddedToABuyerGoesToEveryBuyerAndItsRemovalFromTheFirstBuyerToo() throws Exception {
        // the buyer edited is the first of the collection, which a query on a field no buyer holds takes for the other buyer
        app.injector().instanceOf(AppMongoDatabase.class).get("BUYERS_COLLECTION").remove();
        Buyer first = newBuyer(app, false, "/in/buyers/infos");
        Buyer other = newBuyer(app, false, "/in/buyers/infos-other");
        // An information id holding this buyer's id, so no other buyer has it beforehand.
        String info = "INFO_" + first.getId();
        first.getAdditionalInformations().add(new AdditionalInformation(info, "Code site", "44"));
        // Saving the first buyer with the new information copies it to the other buyer too.
        buyerService.addEditBuyer(first, REQUEST);
        assertTrue(hasInformation(other.getId(), info));

        first.getAdditionalInformations().removeIf(i -> i.getId().equals(info));
        // Removing it from the first buyer and saving removes it from both.
        buyerService.addEditBuyer(first, REQUEST);
        assertFalse(hasInformation(first.getId(), info));
        assertFalse(hasInformation(other.getId(), info));
    }

    /**
     * Reads the buyer back through the service and tells whether it holds an information of that
     * id.
     */
    private boolean hasInformation(String buyerID, String info) {
        return buyerService.getBuyerByID(buyerID).getAdditionalInformations().stream().anyMatch(i -> i.getId().equals(info));
    }

    @Test
    public void aNewBuyerTakesTheKeywordsOfTheGenericTemplateItCopies() throws Exception {
        String type = invoiceType(app).getId();
        Template generic = app.injector().instanceOf(TemplateLoader.class).loadDefaultIndexesGenericTemplateByType(type);
        TemplateKeywordService keywords = app.injector().instanceOf(TemplateKeywordService.class);
        // Puts the keyword Facture on the invoice type's generic template before the buyer exists,
        // so the buyer's copy can be checked for it.
        keywords.updateBuyerKeyword("CAPTURE_GENERIC_CONSTANT", generic.getParentID(),
                Collections.singletonList(new TemplateKeyword("Facture", null, type, new Rectangle(0, 0, 50, 10), true)));

        Buyer buyer = newBuyer(app, false, "/in/buyers/keywords");
        List<String> found = new ArrayList<>();
        // Keywords are read by the buyer's own template id, not the generic one's.
        keywords.getKeywordsByTemplateID(buyer.getId(), buyer.getDetailsTemplates().get(0).getId()).forEach(k -> found.add(((TemplateKeyword) k).getKeyword()));
        assertEquals(Collections.singletonList("Facture"), found);
    }
}
