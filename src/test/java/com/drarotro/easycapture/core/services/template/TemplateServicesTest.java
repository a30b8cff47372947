/*
 * Checks two template services. AssociatedTemplateService creates, edits and deletes a buyer
 * template, and each step also reaches the supplier's copy and the transcod values. The test waits
 * for the template actor's "TemplateProgressionIndicator" to end after every step before it checks
 * anything. ThirdPartTemplateService builds one template per third-part type, and a second init
 * must leave it in place. TypeIndexModelService gives five index models, each with its patterns.
 */
package com.drarotro.easycapture.core.services.template;

import com.drarotro.easycapture.core.TestApplication;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.model.part.AThirdPart;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.part.ThirdPartType;
import com.drarotro.easycapture.core.services.corporate.BuyerService;
import com.drarotro.easycapture.core.services.corporate.ThirdPartService;
import com.drarotro.easycapture.core.services.template.transcod.TranscodValueService;
import com.drarotro.easycapture.core.template.CustomType;
import com.drarotro.easycapture.core.template.Template;
import com.drarotro.easycapture.core.template.TemplateDao;
import com.drarotro.easycapture.core.template.ThirdPartTemplate;
import com.drarotro.easycapture.core.template.index.TypeIndexModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.google.common.collect.Iterables;
import org.bson.types.ObjectId;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import play.Application;
import play.test.Helpers;

import static com.drarotro.easycapture.core.TestParties.REQUEST;
import static com.drarotro.easycapture.core.TestParties.USER;
import static com.drarotro.easycapture.core.TestParties.awaitEnd;
import static com.drarotro.easycapture.core.TestParties.invoiceType;
import static com.drarotro.easycapture.core.TestParties.newBuyer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TemplateServicesTest {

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
    public void aBuyersTemplateIsCreatedEditedAndDeletedWithItsThirdPartsCopiesThroughTheTemplateActor() throws Exception {
        AssociatedTemplateService service = app.injector().instanceOf(AssociatedTemplateService.class);
        BuyerService buyerService = app.injector().instanceOf(BuyerService.class);
        Buyer buyer = newBuyer(app, false, "/in/templates");
        // The supplier is saved for this buyer with the invoice type's third-part type, which is
        // what gives it its own copy of the buyer template below.
        ThirdPart supplier = app.injector().instanceOf(ThirdPartService.class).addUpdateThirdPart(new ThirdPart(null, "Martin SA", null,
                invoiceType(app).getThirdPartTypeID(), new ArrayList<>(), "T" + buyer.getId(), null, AThirdPart.STATUS_CORPORATE.ACTIVE, null, false), buyer, USER, null);

        Template transport = new Template(null, invoiceType(app).getId(), "Facture de transport", CustomType.BUYER, false, false, null, 10);
        service.createTemplate(buyer.getId(), transport, REQUEST);
        // The parent ID is read after createTemplate and then keys the transcod lookup, the
        // third-part copy and the deletion.
        String parentID = transport.getParentID();
        // Without this wait, the copy, the transcod values and the detail template could be
        // checked before the actor has made them.
        awaitEnd(app, "TemplateProgressionIndicator");
        TranscodValueService transcods = app.injector().instanceOf(TranscodValueService.class);
        Template generic = app.injector().instanceOf(TemplateDao.class).getDefaultGenericIndexesTemplateByType(invoiceType(app).getId());
        // The generic invoice template must have APPLICATION_SOURCE transcod values, and the new
        // template is expected to get the same number.
        long genericValues = Iterables.size(transcods.getTranscodValues(generic.getParentID(), "APPLICATION_SOURCE"));
        assertTrue(genericValues > 0);
        assertEquals("the new template's transcod values name it", genericValues, Iterables.size(transcods.getTranscodValues(parentID, "APPLICATION_SOURCE")));
        // Two detail templates now, one more than the single one left after the deletion at the
        // end.
        assertEquals(2, buyerService.getBuyerByID(buyer.getId()).getDetailsTemplates().size());
        Template buyerTemplate = service.loadIndexesByBuyer(buyer.getId(), parentID);
        assertEquals("Facture de transport", buyerTemplate.getName());
        Template supplierTemplate = service.loadIndexesByThirdPart(supplier.getId(), parentID);
        assertEquals("Facture de transport", supplierTemplate.getName());
        // The names match but the IDs differ, so the supplier holds a separate template rather
        // than the buyer's.
        assertFalse("the third part has its own copy", supplierTemplate.getId().equals(buyerTemplate.getId()));

        buyerTemplate.setName("Facture de fret");
        // Only the buyer template is edited, yet after the wait the supplier's copy must carry the
        // new name too.
        service.editTemplate(buyer.getId(), buyerTemplate, REQUEST);
        awaitEnd(app, "TemplateProgressionIndicator");
        assertEquals("Facture de fret", service.getTemplateByID(buyerTemplate.getId()).getName());
        assertEquals("Facture de fret", service.getTemplateByID(supplierTemplate.getId()).getName());

        // Deletion is by parent ID and must remove the buyer's detail entry and both templates.
        service.delete(buyer.getId(), Collections.singletonList(parentID), false, REQUEST);
        awaitEnd(app, "TemplateProgressionIndicator");
        assertNull(buyerService.getBuyerByID(buyer.getId()).getDetailTemplateFromParentID(parentID));
        assertNull(service.getTemplateByID(buyerTemplate.getId()));
        assertNull(service.getTemplateByID(supplierTemplate.getId()));
        assertEquals(1, buyerService.getBuyerByID(buyer.getId()).getDetailsTemplates().size());
    }

    @Test
    public void thirdPartTemplatesAreInitialisedOnceByTypeAndIndexModelsAreProvided() {
        ThirdPartTemplateService service = app.injector().instanceOf(ThirdPartTemplateService.class);
        // Random IDs keep these types apart from seeded ones, so init has to create their
        // templates.
        ThirdPartType suppliers = new ThirdPartType(new ObjectId().toHexString(), "Fournisseurs", "SupplierAccount");
        ThirdPartType clients = new ThirdPartType(new ObjectId().toHexString(), "Clients", "ClientAccount");
        service.init(suppliers, clients);
        ThirdPartTemplate supplierTemplate = service.loadByThirdPartType(suppliers.getId());
        // The two types get different extractor sets: VAT_NUMBER_INDEX exists only for suppliers,
        // while clients have KEYWORD_INDEX.
        assertNotNull(supplierTemplate.getExtractorByID("VAT_NUMBER_INDEX"));
        assertNotNull(service.loadByThirdPartType(clients.getId()).getExtractorByID("KEYWORD_INDEX"));
        assertNull(service.loadByThirdPartType(clients.getId()).getExtractorByID("VAT_NUMBER_INDEX"));

        // A second init must keep the first template, checked through its unchanged ID.
        service.init(suppliers, clients);
        assertEquals("a second init keeps the templates", supplierTemplate.getId(), service.loadByThirdPartType(suppliers.getId()).getId());

        List<DocIndexType> types = new ArrayList<>();
        for (TypeIndexModel model : app.injector().instanceOf(TypeIndexModelService.class).getTypeIndexModels()) {
            types.add(model.getType());
            assertTrue(model.getType() + " has its patterns", !model.getRegexManager().getRegexList().isEmpty());
        }
        // List equality also checks order and count: exactly these five types, in this order.
        assertEquals(Arrays.asList(DocIndexType.DATE, DocIndexType.DECIMAL, DocIndexType.NUMERIC, DocIndexType.TEXT, DocIndexType.VARCHAR), types);
    }
}
