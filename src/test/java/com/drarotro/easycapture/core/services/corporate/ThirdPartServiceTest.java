/*
 * Checks ThirdPartService for a buyer created before each test: third parties are added with a
 * copy of the buyer's template, found by name prefix and by name similarity, updated through their
 * corporate number and removed. The add helper builds an active third party of the invoice type's
 * third-party type, whose corporate number is the given number followed by the buyer's id.
 */
package com.drarotro.easycapture.core.services.corporate;

import com.drarotro.easycapture.core.TestApplication;
import com.drarotro.easycapture.core.model.Autocomplete;
import com.drarotro.easycapture.core.model.part.AThirdPart;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.ThirdPart;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import play.Application;
import play.test.Helpers;

import static com.drarotro.easycapture.core.TestParties.USER;
import static com.drarotro.easycapture.core.TestParties.invoiceType;
import static com.drarotro.easycapture.core.TestParties.newBuyer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

public class ThirdPartServiceTest {

    private Application app;
    private ThirdPartService thirdPartService;
    private Buyer buyer;

    @Before
    public void startApp() throws Exception {
        app = TestApplication.build();
        thirdPartService = app.injector().instanceOf(ThirdPartService.class);
        buyer = newBuyer(app, true, "/in/thirdparts");
    }

    @After
    public void stopApp() {
        Helpers.stop(app);
    }

    /**
     * The suffix ties the corporate number to this buyer, so passing the same number twice within
     * a test targets the same third party.
     */
    private ThirdPart add(String name, String number) {
        return thirdPartService.addUpdateThirdPart(new ThirdPart(null, name, null, invoiceType(app).getThirdPartTypeID(), new ArrayList<>(),
                number + buyer.getId(), null, AThirdPart.STATUS_CORPORATE.ACTIVE, null, true), buyer, USER, null);
    }

    @Test
    public void thirdPartsAreAddedFoundBySimilarNameUpdatedAndRemoved() throws Exception {
        ThirdPart fournitures = add("ACME Fournitures SARL", "1");
        add("ACME Holding SA", "2");
        ThirdPart bretagne = add("ACME Fournitures Industrielles de Bretagne SAS", "3");
        String parentID = buyer.getDetailsTemplates().get(0).getParentID();

        ThirdPart read = thirdPartService.getThirdPartById(fournitures.getId());
        assertEquals(buyer.getId(), read.getBuyerID());
        assertEquals("it gets its own copy of the buyer's template", parentID, read.getDetailsTemplates().get(0).getParentID());
        // The template is a separate copy with its own id but the buyer's parent id.
        assertNotEquals(buyer.getDetailsTemplates().get(0).getId(), read.getDetailsTemplates().get(0).getId());

        List<String> names = new ArrayList<>();
        // Searching acme f from the start, with a case that differs from the stored names, finds
        // the two Fournitures names and not the Holding.
        thirdPartService.getThirdPartsByAutocomplete(buyer.getId(), "acme f", "10", Autocomplete.SearchMode.START_WITH, read.getPartType())
                .forEach(t -> names.add(t.getName()));
        assertEquals(2, names.size());
        // An empty search returns no third party, even in CONTAIN mode.
        assertEquals(0, ((List<?>) thirdPartService.getThirdPartsByAutocomplete(buyer.getId(), "", "10", Autocomplete.SearchMode.CONTAIN, read.getPartType())).size());

        // Of the two names holding both words, the SARL one is chosen; with only one word in
        // common nothing is returned.
        assertEquals("ACME Fournitures SARL", thirdPartService.getBestSimilarThirdPart("ACME FOURNITURES", parentID, buyer.getId()).getName());
        assertNull("one word of two is not similar enough", thirdPartService.getBestSimilarThirdPart("ACME LOGISTIQUE", parentID, buyer.getId()));

        // Adding with corporate number 1 again updates the first third party rather than adding
        // one.
        ThirdPart renamed = add("ACME Fournitures", "1");
        assertEquals("the same corporate number updates it", fournitures.getId(), renamed.getId());
        assertEquals("ACME Fournitures", thirdPartService.getThirdPartById(fournitures.getId()).getName());

        thirdPartService.removeThirdPart(fournitures.getId(), false);
        assertNull(thirdPartService.getThirdPartById(fournitures.getId()));
        // Once the first is removed, the Bretagne third party is the best match left for the same
        // words.
        assertEquals(bretagne.getId(), thirdPartService.getBestSimilarThirdPart("ACME FOURNITURES", parentID, buyer.getId()).getId());
    }
}
