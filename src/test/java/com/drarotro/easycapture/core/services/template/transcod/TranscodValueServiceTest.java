/*
 * Checks how TranscodValueService turns read text into transcoded values for the generic invoice
 * template. Three cases are covered: the seeded application source, a buyer's transcodings made by
 * createTranscodFor, and a third part's own value with an override. Each assertion reads the
 * generic template from TemplateDao, fills its transcodings for one source and context, then takes
 * one extractor. applyTranscoding maps a text through that extractor under the template's parent
 * ID.
 */
package com.drarotro.easycapture.core.services.template.transcod;

import com.drarotro.easycapture.core.TestApplication;
import com.drarotro.easycapture.core.TestParties;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.business.document.builder.transcoder.ATranscodValue;
import com.drarotro.easycapture.core.business.document.builder.transcoder.TranscodAccountLink;
import com.drarotro.easycapture.core.business.document.builder.transcoder.TranscodTransport;
import com.drarotro.easycapture.core.business.document.builder.transcoder.TranscodValueVarchar;
import com.drarotro.easycapture.core.business.document.builder.transcoder.override.OverrideTranscodValue;
import com.drarotro.easycapture.core.dao.corporate.BuyerDAO;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAO;
import com.drarotro.easycapture.core.model.part.AThirdPart;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.template.Template;
import com.drarotro.easycapture.core.template.TemplateDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import play.Application;
import play.test.Helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class TranscodValueServiceTest {

    private Application app;
    private TranscodValueService service;
    private String invoiceType;

    @Before
    public void startApp() {
        app = TestApplication.build();
        service = app.injector().instanceOf(TranscodValueService.class);
        invoiceType = TestParties.invoiceType(app).getId();
    }

    @After
    public void stopApp() {
        Helpers.stop(app);
    }

    /** the seeded generic invoice template, freshly read, with the transcodings of a source filled in */
    private DocIndexExtractorImpl currencyExtractor(String idSource, ATranscodValue.CONTEXT_SOURCE context) {
        return extractor("DEVISE_INDEX", idSource, context);
    }

    private DocIndexExtractorImpl extractor(String indexID, String idSource, ATranscodValue.CONTEXT_SOURCE context) {
        // The template is read again on each call and filled for the requested source only, before
        // the extractor is taken.
        Template template = app.injector().instanceOf(TemplateDao.class).getDefaultGenericIndexesTemplateByType(invoiceType);
        service.fillTranscodOnTemplate(template, idSource, context);
        return template.getExtractorByIdByClass(indexID, DocIndexExtractorImpl.class);
    }

    @Test
    public void theSeededDocumentTypeTranscodingTypesACreditNoteTitledFactureDAvoirAsACreditNote() {
        DocIndexExtractorImpl typeDoc = extractor("TYPEDOC_INDEX", "APPLICATION_SOURCE", ATranscodValue.CONTEXT_SOURCE.APPLICATION);
        String parentID = app.injector().instanceOf(TemplateDao.class).getDefaultGenericIndexesTemplateByType(invoiceType).getParentID();
        // The longer title "FACTURE D'AVOIR" must give "Avoir", while plain "FACTURE" gives
        // "Facture".
        assertEquals("Avoir", service.applyTranscoding("FACTURE D'AVOIR", typeDoc, parentID));
        assertEquals("Facture", service.applyTranscoding("FACTURE", typeDoc, parentID));
    }

    @Test
    public void readValuesAreTranscodedForABuyerAndAThirdPartsOwnTranscodingAndOverrideWin() {
        Buyer buyer = new Buyer(null, "Transcod Buyer", null, null, new ArrayList<>(), AThirdPart.STATUS_CORPORATE.ACTIVE, false,
                new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), null, null, null);
        // Saving through the DAO is expected to set the buyer's ID, which createTranscodFor and
        // the third part use next.
        app.injector().instanceOf(BuyerDAO.class).saveBuyer(buyer);
        ThirdPart thirdPart = new ThirdPart(null, "Transcod Supplier", new ArrayList<>(), null, new ArrayList<>(), null,
                new ArrayList<>(), AThirdPart.STATUS_CORPORATE.ACTIVE, buyer.getId(), false);
        app.injector().instanceOf(ThirdPartDAO.class).saveThirdPart(thirdPart);
        Template generic = app.injector().instanceOf(TemplateDao.class).getDefaultGenericIndexesTemplateByType(invoiceType);
        String parentID = generic.getParentID();

        // Gives the buyer its transcodings from the generic template. Once they are filled in the
        // buyer context, "€" gives "EUR" and "dollars" gives "USD".
        service.createTranscodFor(generic, buyer.getId());
        DocIndexExtractorImpl forBuyer = currencyExtractor(buyer.getId(), ATranscodValue.CONTEXT_SOURCE.BUYER);
        assertEquals("EUR", service.applyTranscoding("€", forBuyer, parentID));
        assertEquals("USD", service.applyTranscoding("dollars", forBuyer, parentID));
        // A text with no transcoding gives an empty string, not the text as read.
        assertEquals("no free value for a currency", "", service.applyTranscoding("yens", forBuyer, parentID));

        // A value limited to this third part's ID, which the assertion below expects to turn "€"
        // into "EURO".
        service.save(new TranscodValueVarchar(null, "DEVISE_INDEX", parentID, "EURO", "€", Collections.singletonList(thirdPart.getId()), null));
        // Attaches an override to the "EURO" value of this third part, linked to the amount
        // including VAT index.
        service.saveOverride(new OverrideTranscodValue(null, "EURO", "DEVISE_INDEX", parentID, Collections.singletonList(thirdPart.getId()), null,
                new TranscodAccountLink(null, "AMOUNT_INCLUDING_VAT_INDEX", null)));
        DocIndexExtractorImpl forThirdPart = currencyExtractor(thirdPart.getId(), ATranscodValue.CONTEXT_SOURCE.THIRDPART);
        // In the third-part context, its own "EURO" wins over the buyer's "EUR".
        assertEquals("EURO", service.applyTranscoding("€", forThirdPart, parentID));
        List<TranscodTransport> transports = forThirdPart.getValueTranscoder().getTranscodTransports();
        // A single transport carries the override, while the buyer's extractor, filled earlier,
        // must have none.
        assertEquals(1, transports.size());
        assertNotNull(transports.get(0).getOverrideTranscodValue());
        assertNull("the buyer keeps its own", forBuyer.getValueTranscoder().getTranscodTransports().get(0).getOverrideTranscodValue());
    }
}
