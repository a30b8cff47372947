/*
 * Round-trip tests for BuyerDAO and ThirdPartDAO, with a fresh application for each test. Each
 * test saves a fully populated object, reads it back by id, and checks its fields, nested lists
 * and value subtypes. assertStoredAgainUnchanged then saves the object that was read and compares
 * the raw stored document, as a map, before and after that save. A field that was lost or altered
 * on the way back would therefore change the stored document and fail the test.
 */
package com.drarotro.easycapture.core.dao.corporate;

import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.easycapture.core.TestApplication;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.FinancialPeriod;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.Ledger;
import com.drarotro.easycapture.core.model.bean.AdditionalInformation;
import com.drarotro.easycapture.core.model.part.AThirdPart;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.DetailTemplate;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.part.value.AValueInfo;
import com.drarotro.easycapture.core.model.part.value.DetectedValueInfo;
import com.drarotro.easycapture.core.model.part.value.KeywordValueInfo;
import com.drarotro.easycapture.core.model.part.value.ValueInfo;
import com.drarotro.easycapture.core.services.template.transcod.TranscodExist;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import org.bson.types.ObjectId;
import org.jongo.MongoCollection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import play.Application;
import play.test.Helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PartyStorageTest {

    private Application app;
    /**
     * Gives raw access to the collections by name, so stored documents can be compared without
     * going through the DAOs.
     */
    private AppMongoDatabase database;

    @Before
    public void startApp() {
        app = TestApplication.build();
        database = app.injector().instanceOf(AppMongoDatabase.class);
    }

    @After
    public void stopApp() {
        Helpers.stop(app);
    }

    @Test
    public void aBuyerIsStoredAndReadBackWithNothingLost() {
        BuyerDAO buyerDAO = app.injector().instanceOf(BuyerDAO.class);
        // GregorianCalendar months start at 0: 0 is January and 11 is December, so the period
        // covers the whole year.
        Date january = new GregorianCalendar(2024, 0, 1).getTime();
        Date december = new GregorianCalendar(2024, 11, 31).getTime();
        // The id is passed as null, and buyer.getId() is used after saving, so saveBuyer is
        // expected to set the id on this same object.
        Buyer buyer = new Buyer(null, "ACME Holding", "12345678900012", null,
                new ArrayList<>(Collections.singletonList(new ValueInfo("address", "1 rue de la Paix", "1 rue de la Paix"))),
                AThirdPart.STATUS_CORPORATE.ACTIVE, true, new ArrayList<>(Collections.singletonList("invoiceType")),
                new ArrayList<>(Collections.singletonList(new DetailTemplate("template1", "generic1",
                        new ArrayList<>(Collections.singletonList(new TranscodExist("INVOICE_NUMBER", TranscodExist.FLAG_SOURCE.ME, TranscodExist.FLAG_SOURCE.NOBODY)))))),
                new ArrayList<>(Collections.singletonList(new AdditionalInformation("costCenter", "Centre de coût", "CC-42"))),
                new ArrayList<>(),
                new ArrayList<>(Arrays.asList(new Ledger("Achats", "AC", "purchaseType", true), new Ledger("Achats 2", "AC2", "purchaseType", false))),
                new ArrayList<>(Collections.singletonList(new FinancialPeriod(january, december, true))),
                null, null, "exportTemplate1");
        buyerDAO.saveBuyer(buyer);

        Buyer read = buyerDAO.getByID(buyer.getId());
        assertEquals("ACME Holding", read.getName());
        // Both ledgers have the purchase type, but only "AC" is flagged true, so it must come back
        // as the default.
        assertEquals("AC", read.getDefaultLedger("purchaseType").getCode());
        assertEquals(2, read.getLedgers().size());
        // Month 5 is June, which falls inside the single period, so that period's start date is
        // returned.
        assertEquals(january, read.getFinancialPeriod(new GregorianCalendar(2024, 5, 1).getTime()).getStartDate());
        assertEquals("CC-42", read.getAdditionalInformations().get(0).getValue());
        assertEquals("template1", read.getTemplateID("generic1"));
        // The transcoding flag is found through the generic template id and the index name it was
        // saved under.
        assertEquals(TranscodExist.FLAG_SOURCE.ME, read.getExtractorTranscodExist("generic1", "INVOICE_NUMBER").getTranscodExist());
        assertEquals("exportTemplate1", read.getAccountingExportTemplate());
        assertEquals("1 rue de la Paix", read.getValues().get(0).getValue());
        // The stored element must come back as the concrete ValueInfo, not just as the declared
        // AValueInfo.
        assertTrue(read.getValues().get(0) instanceof ValueInfo);
        // Comparing the raw documents catches fields that the getters above do not check.
        assertStoredAgainUnchanged(database.get("BUYERS_COLLECTION"), buyer.getId(), () -> buyerDAO.saveBuyer(read));
    }

    @Test
    public void aThirdPartIsStoredAndReadBackWithNothingLost() {
        ThirdPartDAO thirdPartDAO = app.injector().instanceOf(ThirdPartDAO.class);
        // One list holds three different AValueInfo subtypes. The checks after the read require
        // each element to come back as its own subtype and in the same order.
        List<AValueInfo> values = new ArrayList<>(Arrays.asList(
                new ValueInfo("SIRET", "123 456 789 00012", "12345678900012"),
                new DetectedValueInfo("VAT_NUMBER", "FR12345678901"),
                new KeywordValueInfo("keywords")));
        ThirdPart thirdPart = new ThirdPart(null, "ACME Fournitures SARL", new ArrayList<>(), "supplierType", values,
                "12345678900012", new ArrayList<>(), AThirdPart.STATUS_CORPORATE.ACTIVE, new ObjectId().toHexString(), true);
        thirdPartDAO.saveThirdPart(thirdPart);

        ThirdPart read = thirdPartDAO.getThirdPartByID(thirdPart.getId());
        assertEquals("ACME Fournitures SARL", read.getName());
        assertEquals(3, read.getValues().size());
        assertTrue(read.getValues().get(0) instanceof ValueInfo);
        assertTrue(read.getValues().get(1) instanceof DetectedValueInfo);
        assertTrue(read.getValues().get(2) instanceof KeywordValueInfo);
        assertEquals("FR12345678901", read.getValues().get(1).getValue());
        assertStoredAgainUnchanged(database.get("THIRDPART_COLLECTION"), thirdPart.getId(), () -> thirdPartDAO.saveThirdPart(read));
    }

    /** Saves the object read back and checks that the stored document did not change. */
    private static void assertStoredAgainUnchanged(MongoCollection collection, String id, Runnable saveReadObject) {
        // The stored document is read before the second save so the two snapshots can be compared.
        // Map equality ignores key order but not values. The id must be a valid ObjectId hex
        // string, or new ObjectId throws.
        Map<?, ?> stored = collection.findOne(new ObjectId(id)).as(Map.class);
        saveReadObject.run();
        assertEquals(stored, collection.findOne(new ObjectId(id)).as(Map.class));
    }
}
