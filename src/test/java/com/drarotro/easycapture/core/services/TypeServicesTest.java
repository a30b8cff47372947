/*
 * Covers the save and delete paths of DocumentTypeService and ThirdPartTypeService. Each test
 * saves a type and checks what saving is expected to create, a generic template or a third-party
 * template. It then attaches something that depends on the type and deletes the type. Deletion is
 * expected to finish asynchronously, so awaitEnd waits on the named progression indicator before
 * the cascade is checked. ids lets both tests find a type in getAll by its ID.
 */
package com.drarotro.easycapture.core.services;

import com.drarotro.common.utils.ProgressionIndicator;
import com.drarotro.easycapture.core.TestApplication;
import com.drarotro.easycapture.core.model.part.AThirdPart;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.part.ThirdPartType;
import com.drarotro.easycapture.core.services.corporate.BuyerService;
import com.drarotro.easycapture.core.services.corporate.ThirdPartService;
import com.drarotro.easycapture.core.services.corporate.ThirdPartTypeService;
import com.drarotro.easycapture.core.services.document.DocumentTypeService;
import com.drarotro.easycapture.core.services.template.AssociatedTemplateService;
import com.drarotro.easycapture.core.services.template.ThirdPartTemplateService;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.Template;
import com.drarotro.easycapture.core.template.TemplateLoader;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import play.Application;
import play.inject.BindingKey;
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

public class TypeServicesTest {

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
    public void aDocumentTypeIsSavedWithItsGenericTemplateThenDeletedWithItsTemplatesThroughItsActor() throws Exception {
        DocumentTypeService service = app.injector().instanceOf(DocumentTypeService.class);
        // The ID is null here; save is expected to assign it, since notes.getId() is read right
        // after.
        DocumentType notes = new DocumentType(null, "Note de frais", invoiceType(app).getThirdPartTypeID(), null, null);
        service.save(notes, USER);
        assertTrue(ids(service.getAll()).contains(notes.getId()));
        // The generic template is looked up by the new type's ID and must carry the type's name.
        Template generic = app.injector().instanceOf(TemplateLoader.class).loadDefaultIndexesGenericTemplateByType(notes.getId());
        assertEquals("Note de frais", generic.getName());

        Buyer buyer = newBuyer(app, false, "/in/types");
        // With the type in the buyer's list, addEditBuyer is expected to give the buyer its own
        // template ID for the generic template, read back below.
        buyer.getDocTypes().add(notes.getId());
        BuyerService buyerService = app.injector().instanceOf(BuyerService.class);
        buyerService.addEditBuyer(buyer, REQUEST);
        String buyerCopy = buyerService.getBuyerByID(buyer.getId()).getTemplateID(generic.getId());
        assertNotNull(buyerCopy);

        service.delete(notes.getId(), REQUEST);
        // The checks below only hold once the delete has finished; awaitEnd blocks on the
        // indicator bound under this name.
        awaitEnd(app, "DocTypeProgressionIndicator");
        // The same qualified binding is fetched to confirm the indicator reached its end: the
        // current item equals the maximum.
        ProgressionIndicator indicator = app.injector().instanceOf(new BindingKey<>(ProgressionIndicator.class).qualifiedWith("DocTypeProgressionIndicator").asScala());
        assertEquals(indicator.getMaxItems(), indicator.getCurrentItem());
        assertFalse(ids(service.getAll()).contains(notes.getId()));
        assertNull(app.injector().instanceOf(TemplateLoader.class).loadDefaultIndexesGenericTemplateByType(notes.getId()));
        // Deleting the type must also remove it from the buyer's list of document types.
        assertFalse(buyerService.getBuyerByID(buyer.getId()).getDocTypes().contains(notes.getId()));
        // The buyer's own template copy must be removed as well, not only the generic template.
        assertNull(app.injector().instanceOf(AssociatedTemplateService.class).getTemplateByID(buyerCopy));
    }

    @Test
    public void aThirdPartTypeIsSavedWithItsTemplateThenDeletedWithItsThirdPartsThroughItsActor() throws Exception {
        ThirdPartTypeService service = app.injector().instanceOf(ThirdPartTypeService.class);
        ThirdPartType carriers = new ThirdPartType(null, "Transporteurs", "SupplierAccount");
        service.save(carriers, USER);
        assertTrue(ids(service.getAll()).contains(carriers.getId()));
        ThirdPartTemplateService templates = app.injector().instanceOf(ThirdPartTemplateService.class);
        assertNotNull(templates.loadByThirdPartType(carriers.getId()));

        Buyer buyer = newBuyer(app, false, "/in/carriers");
        ThirdPartService thirdPartService = app.injector().instanceOf(ThirdPartService.class);
        // The sixth argument is C followed by the buyer ID, which ties it to this run's buyer; the
        // third part is active and has the new type's ID.
        ThirdPart carrier = thirdPartService.addUpdateThirdPart(new ThirdPart(null, "Transports Martin", null, carriers.getId(), new ArrayList<>(),
                "C" + buyer.getId(), null, AThirdPart.STATUS_CORPORATE.ACTIVE, null, false), buyer, USER, null);
        assertNotNull(thirdPartService.getThirdPartById(carrier.getId()));

        service.delete(carriers.getId(), REQUEST);
        awaitEnd(app, "ThirdPartTypeProgressionIndicator");
        // getByID must return null after the delete, in addition to the type being absent from
        // getAll.
        assertNull(service.getByID(carriers.getId()));
        assertFalse(ids(service.getAll()).contains(carriers.getId()));
        // The third-party template of the type must be removed with it.
        assertNull(templates.loadByThirdPartType(carriers.getId()));
        // The third part of the deleted type must be removed too.
        assertNull(thirdPartService.getThirdPartById(carrier.getId()));
    }

    /**
     * Accepts either kind of type list; any element that is not a DocumentType is cast to
     * ThirdPartType, so any other element type throws ClassCastException.
     */
    private static List<String> ids(Iterable<?> types) {
        List<String> ids = new ArrayList<>();
        types.forEach(type -> ids.add(type instanceof DocumentType ? ((DocumentType) type).getId() : ((ThirdPartType) type).getId()));
        return ids;
    }
}
