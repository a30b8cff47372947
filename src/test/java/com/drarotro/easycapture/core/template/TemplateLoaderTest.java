/*
 * Tests TemplateLoader on four points: seeding of reference collections at start, the create, edit
 * and delete cycle of generic index templates, the id given to an index added to a group, and
 * setting an index zone on a third party's template. Each test builds a fresh application and
 * stops it afterwards. The seeding test also drops the seeded collections and restarts twice,
 * first to seed them again and then to see that a second start changes no count. The zone tests
 * create a buyer and a third party, set a zone through TemplateLoader, and read the result back
 * through AssociatedTemplateService.
 */
package com.drarotro.easycapture.core.template;

import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.common.utils.ExtractorsProvider;
import com.drarotro.easycapture.core.TestApplication;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.business.document.builder.DocIndexGroupedExtractor;
import com.drarotro.easycapture.core.business.document.builder.ExtractorZoneType;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.model.part.AThirdPart;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.drarotro.easycapture.core.services.corporate.BuyerService;
import com.drarotro.easycapture.core.services.corporate.ThirdPartService;
import com.drarotro.easycapture.core.services.template.AssociatedTemplateService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import play.Application;
import play.test.Helpers;

import static com.drarotro.easycapture.core.TestParties.USER;
import static com.drarotro.easycapture.core.TestParties.invoiceType;
import static com.drarotro.easycapture.core.TestParties.newBuyer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class TemplateLoaderTest {

    /**
     * The collections seeded at start, in the order counts() reports them, so two count lists
     * compare entry by entry.
     */
    private static final List<String> SEEDED = Arrays.asList("DOCUMENT_TYPE_COLLECTION", "THIRDPART_TYPE_COLLECTION", "LEDGER_TYPE_COLLECTION",
            "GENERIC_INDEXES_TEMPLATE", "GENERIC_BUYER_TEMPLATE", "GENERIC_THIRD_PART_TEMPLATE");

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
    public void theStartSeedsAnEmptyDatabaseOnce() {
        // Dropping these collections and restarting makes the next build seed an empty database.
        SEEDED.forEach(collection -> app.injector().instanceOf(AppMongoDatabase.class).get(collection).drop());
        Helpers.stop(app);
        app = TestApplication.build();
        AppMongoDatabase database = app.injector().instanceOf(AppMongoDatabase.class);

        // names() keeps the order in which find() returns documents, so each assertion also fixes
        // the order.
        assertEquals(Arrays.asList("Facture", "Facture de vente", ""), names(database, "DOCUMENT_TYPE_COLLECTION"));
        assertEquals(Arrays.asList("Fournisseurs", "Clients"), names(database, "THIRDPART_TYPE_COLLECTION"));
        assertEquals(Arrays.asList("Achats", "Ventes"), names(database, "LEDGER_TYPE_COLLECTION"));
        assertEquals(Arrays.asList("Facture fournisseur", "Facture client"), names(database, "GENERIC_INDEXES_TEMPLATE"));
        // Third party and buyer templates are checked by count only.
        assertEquals(2, database.get("GENERIC_THIRD_PART_TEMPLATE").count());
        assertEquals(1, database.get("GENERIC_BUYER_TEMPLATE").count());
        Template invoiceTemplate = app.injector().instanceOf(TemplateLoader.class).loadDefaultIndexesGenericTemplateByType(invoiceType(app).getId());
        assertNotNull(invoiceTemplate.getExtractorByID("INVOICE_NUMBER_INDEX"));
        // Counts taken after the first seeding, to compare with those after another start.
        List<Long> counts = counts(database);

        Helpers.stop(app);
        app = TestApplication.build();
        assertEquals("a second start adds nothing", counts, counts(app.injector().instanceOf(AppMongoDatabase.class)));
    }

    private static List<Long> counts(AppMongoDatabase database) {
        return SEEDED.stream().map(collection -> database.get(collection).count()).collect(Collectors.toList());
    }

    private static List<String> names(AppMongoDatabase database, String collection) {
        List<String> names = new ArrayList<>();
        // The projection keeps only the name field, and each document is mapped onto Named.
        database.get(collection).find().projection("{name: 1}").as(Named.class).forEach(named -> names.add(named.name));
        return names;
    }

    /**
     * Public static class with a public field, the shape that as(Named.class) fills.
     */
    public static class Named {
        public String name;
    }

    @Test
    public void indexTemplatesAreCreatedEditedAndDeletedButTheDefaultOneStays() {
        TemplateLoader loader = app.injector().instanceOf(TemplateLoader.class);
        String type = invoiceType(app).getId();
        Template generic = loader.loadDefaultIndexesGenericTemplateByType(type);

        // Created with no extractors of its own; createIndexTemplate copies the default template's
        // indexes into it, as the next asserts show.
        Template created = new Template(null, type, "Avoir", CustomType.THIRDPART, false, false, null, 10);
        // Returns 1 when the template is saved and 0 when its document type is unknown, as with
        // "unknownType" below.
        assertEquals(1, loader.createIndexTemplate(created));
        // A newly created template is its own parent.
        assertEquals(created.getId(), created.getParentID());
        assertEquals("it starts from the default template's indexes", generic.getExtractorsIDs(), created.getExtractorsIDs());
        assertEquals(0, loader.createIndexTemplate(new Template(null, "unknownType", "none", CustomType.THIRDPART, false, false, null, 10)));

        created.setIsDefault(true);
        // Saving it as default makes it the template returned as the type's default.
        loader.editIndexTemplate(created);
        assertEquals(created.getId(), loader.loadDefaultIndexesGenericTemplateByType(type).getId());
        // While it is the default, deleteIndexTemplate refuses and returns 0.
        assertEquals("the default one cannot be deleted", 0, loader.deleteIndexTemplate(created.getId()));

        // Saving the generic template as it was loaded, when it was the default, makes it the
        // default again, so the deletion below succeeds.
        loader.editIndexTemplate(generic);
        assertEquals(1, loader.deleteIndexTemplate(created.getId()));
        assertEquals(generic.getId(), loader.loadDefaultIndexesGenericTemplateByType(type).getId());
        // findById scans getGenericTemplates and returns null when no template has that id.
        assertNull(findById(loader, created.getId()));
    }

    @Test
    public void aNewIndexInAGroupTakesAnIdMadeOfItsNameAndTheGroupsId() {
        Template template = new Template(app.injector().instanceOf(ExtractorsProvider.class).provideDocIndexExtractorInvoiceIndexes(), null, "Facture",
                CustomType.THIRDPART, false, false, null, 10);
        // The first grouped extractor of the invoice indexes.
        DocIndexGroupedExtractor group = template.getExtractorByClass(DocIndexGroupedExtractor.class).get(0);
        DocIndexExtractorImpl index = new DocIndexExtractorImpl(null, "Remise", DocIndexType.DECIMAL, false);
        // The index is added to the group before arrangeValueOfNewIndex runs, and the id it gets
        // carries that group's id.
        group.addIndex(index);

        index.arrangeValueOfNewIndex(template);
        // Traced: the name "Remise" becomes "REMISE", then an underscore, then the group's id.
        assertEquals("REMISE_" + group.getId(), index.getId());
    }

    private static Template findById(TemplateLoader loader, String id) {
        for (Template template : loader.getGenericTemplates()) {
            if (template.getId().equals(id)) {
                return template;
            }
        }
        return null;
    }

    @Test
    public void anIndexZoneIsSetFromAnAreaOnTheThirdPartsTemplate() throws Exception {
        Buyer buyer = newBuyer(app, false, "/in/zone");
        ThirdPart thirdPart = app.injector().instanceOf(ThirdPartService.class).addUpdateThirdPart(new ThirdPart(null, "Zone SARL", null,
                invoiceType(app).getThirdPartTypeID(), new ArrayList<>(), "Z" + buyer.getId(), null, AThirdPart.STATUS_CORPORATE.ACTIVE, null, false), buyer, USER, null);
        // The parent id of the buyer's first details template selects which template the zone
        // applies to.
        String parentID = buyer.getDetailsTemplates().get(0).getParentID();

        // "MarkerAndValue" touches both extractors of the index. The value extractor gets the zone
        // parsed from "10,20.5,300,80" as Rectangle(10, 20.5, 300, 80), and the marker extractor
        // gets the zone type ZoneFixe.
        app.injector().instanceOf(TemplateLoader.class).SetIndexZoneParamsForIndex(thirdPart.getId(), parentID, "INVOICE_NUMBER_INDEX",
                "10,20.5,300,80", ExtractorZoneType.ZoneFixe, "MarkerAndValue", USER);

        AssociatedTemplateService templates = app.injector().instanceOf(AssociatedTemplateService.class);
        DocIndexExtractorImpl index = (DocIndexExtractorImpl) templates.loadIndexesByThirdPart(thirdPart.getId(), parentID).getExtractorByID("INVOICE_NUMBER_INDEX");
        assertEquals(new Rectangle(10, 20.5, 300, 80), index.getValueExtractor().getZoneInfo().zone);
        assertEquals(ExtractorZoneType.ZoneFixe, index.getMarkerExtractor().getZoneInfo().zoneType);
        DocIndexExtractorImpl buyerIndex = (DocIndexExtractorImpl) templates.loadIndexesByBuyer(buyer, parentID).getExtractorByID("INVOICE_NUMBER_INDEX");
        // The zone is set only on the third party's template; the buyer's value extractor still
        // has no zone info.
        assertNull("the buyer's template is left as it was", buyerIndex.getValueExtractor().getZoneInfo());
    }

    @Test
    public void aZoneSetForAThirdPartWithoutItsOwnCopyOfTheTemplateIsKeptOnTheCopyMadeForIt() throws Exception {
        Buyer buyer = newBuyer(app, false, "/in/zone-later");
        ThirdPart thirdPart = app.injector().instanceOf(ThirdPartService.class).addUpdateThirdPart(new ThirdPart(null, "Later SARL", null,
                invoiceType(app).getThirdPartTypeID(), new ArrayList<>(), "L" + buyer.getId(), null, AThirdPart.STATUS_CORPORATE.ACTIVE, null, false), buyer, USER, null);
        TemplateLoader loader = app.injector().instanceOf(TemplateLoader.class);
        Template creditNote = new Template(null, invoiceType(app).getId(), "Avoir", CustomType.THIRDPART, false, false, null, 10);
        // A new credit-note template that no third party has its own copy of yet.
        loader.createIndexTemplate(creditNote);
        BuyerService buyers = app.injector().instanceOf(BuyerService.class);
        buyers.addTemplateToBuyer(buyer, creditNote);
        // editBuyer stores the buyer with the added template, so its parent id is known when the
        // zone is set.
        buyers.editBuyer(buyer);

        loader.SetIndexZoneParamsForIndex(thirdPart.getId(), creditNote.getParentID(), "INVOICE_NUMBER_INDEX",
                "10,20.5,300,80", ExtractorZoneType.ZoneFixe, "MarkerAndValue", USER);

        // Loading the third party's indexes for that parent returns the copy that keeps the zone
        // set before it.
        DocIndexExtractorImpl index = (DocIndexExtractorImpl) app.injector().instanceOf(AssociatedTemplateService.class)
                .loadIndexesByThirdPart(thirdPart.getId(), creditNote.getParentID()).getExtractorByID("INVOICE_NUMBER_INDEX");
        assertEquals(new Rectangle(10, 20.5, 300, 80), index.getValueExtractor().getZoneInfo().zone);
    }
}
