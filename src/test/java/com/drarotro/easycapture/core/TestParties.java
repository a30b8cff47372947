package com.drarotro.easycapture.core;

import com.drarotro.common.request.OBRequestInfo;
import com.drarotro.common.utils.PROGRESSION_STATUS;
import com.drarotro.common.utils.ProgressionIndicator;
import com.drarotro.easycapture.core.input.InputWay;
import com.drarotro.easycapture.core.input.LocalFolderInputWay;
import com.drarotro.easycapture.core.model.part.AThirdPart;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.corporate.BuyerService;
import com.drarotro.easycapture.core.services.document.DocumentTypeService;
import com.drarotro.easycapture.core.template.DocumentType;

import java.util.ArrayList;
import java.util.Collections;

import org.bson.types.ObjectId;

import play.Application;
import play.inject.BindingKey;

import static org.junit.Assert.assertEquals;

/**
 * What the services' tests share: the user, the seeded invoice type, a new buyer, the end of an actor's job.
 */
public final class TestParties {

    /**
     * Every service call in the tests runs as the system user through this one request.
     */
    public static final OBUser USER = OBUser.getSystemUser();
    public static final OBRequestInfo REQUEST = new OBRequestInfo(USER, "console1");

    private TestParties() {
    }

    /** The document type that the start seeds for (supplier) invoices. */
    public static DocumentType invoiceType(Application app) {
        // The seeded type's id is not known in advance, so the type is looked up by its name. A
        // missing type fails the test with an AssertionError instead of returning null.
        for (DocumentType type : app.injector().instanceOf(DocumentTypeService.class).getAll()) {
            if ("Facture".equals(type.getName())) {
                return type;
            }
        }
        throw new AssertionError("no seeded invoice type");
    }

    /** A new buyer (unique name) of the invoice type, added through BuyerService, read back. */
    public static Buyer newBuyer(Application app, boolean thirdPartSharable, String inputPath) throws Exception {
        // Fresh ObjectIds in the name and the number keep each buyer distinct, since tests share
        // the MongoDB of the JVM. The buyer has the invoice type and reads files from the local
        // folder at inputPath.
        Buyer buyer = new Buyer(null, "Buyer " + new ObjectId(), "N" + new ObjectId(), null, new ArrayList<>(), AThirdPart.STATUS_CORPORATE.ACTIVE,
                thirdPartSharable, new ArrayList<>(Collections.singletonList(invoiceType(app).getId())), null, new ArrayList<>(),
                new ArrayList<InputWay>(Collections.singletonList(new LocalFolderInputWay(inputPath))), new ArrayList<>(), new ArrayList<>(), null, null, null);
        BuyerService buyerService = app.injector().instanceOf(BuyerService.class);
        // addEditBuyer returns the id, and reading it back gives the buyer as stored.
        return buyerService.getBuyerByID(buyerService.addEditBuyer(buyer, REQUEST));
    }

    /** Waits until the job of the named progress indicator ends (the actor terminated it). */
    public static void awaitEnd(Application app, String indicatorName) throws InterruptedException {
        // The indicator is the one bound under the given qualifier name.
        ProgressionIndicator indicator = app.injector().instanceOf(new BindingKey<>(ProgressionIndicator.class).qualifiedWith(indicatorName).asScala());
        // Polls at most 100 × 50 ms, about 5 s. The assertion below then fails a job that has not
        // finished instead of letting it pass.
        for (int i = 0; i < 100 && indicator.getStatus() != PROGRESSION_STATUS.FINISH; i++) {
            Thread.sleep(50);
        }
        assertEquals(PROGRESSION_STATUS.FINISH, indicator.getStatus());
    }
}
