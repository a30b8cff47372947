/*
 * Starts a fresh application for each test and checks what the start stores. That covers one type
 * index model per index type, with regexes that read sample values, and the invoice type's indexes
 * to display, in ExtractorsProvider's order. It also covers the transcoded values kept for the
 * parent of the invoice's generic template under the "APPLICATION_SOURCE" source.
 */
package com.drarotro.easycapture.core.business.document.builder;

import com.drarotro.common.utils.ExtractorsProvider;
import com.drarotro.easycapture.core.TestApplication;
import com.drarotro.easycapture.core.TestParties;
import com.drarotro.easycapture.core.business.document.builder.extractor.obregex.AOBRegex;
import com.drarotro.easycapture.core.business.document.builder.extractor.obregex.OBRegexDate;
import com.drarotro.easycapture.core.dao.template.TypeIndexModelDAO;
import com.drarotro.easycapture.core.services.template.transcod.TranscodValueService;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.IndexToDisplay;
import com.drarotro.easycapture.core.template.Template;
import com.drarotro.easycapture.core.template.TemplateDao;
import com.drarotro.easycapture.core.template.index.TypeIndexModel;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import play.Application;
import play.test.Helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DefaultCatalogueTest {

    private Application app;

    @Before
    public void startApp() {
        app = TestApplication.build();
    }

    @After
    public void stopApp() {
        Helpers.stop(app);
    }

    private static boolean reads(TypeIndexModel model, String text) {
        // find matches anywhere in the text, so surrounding words such as "le " or "avoir de" do
        // not stop a read.
        return model.getRegexManager().getRegexList().stream().anyMatch(r -> r.getPatternCompiled().matcher(text).find());
    }

    @Test
    public void theDefaultCatalogueIsStoredAtStartAndReadsValues() {
        Map<String, TypeIndexModel> models = new HashMap<>();
        // Models are keyed by the name of their type, so the key set below shows which types have
        // a model.
        app.injector().instanceOf(TypeIndexModelDAO.class).getAll().forEach(m -> models.put(m.getType().name(), m));
        assertEquals(Set.of("DATE", "DECIMAL", "NUMERIC", "TEXT", "VARCHAR"), models.keySet());
        // The first DATE regex must be an OBRegexDate, or the cast fails, and its format must be
        // dd/MM/yyyy.
        AOBRegex firstDate = models.get("DATE").getRegexManager().getRegexList().get(0);
        assertEquals("dd/MM/yyyy", ((OBRegexDate) firstDate).getFormat());
        assertTrue(reads(models.get("DATE"), "le 12/03/2024"));
        // The DECIMAL model must also read a negative amount with a comma decimal.
        assertTrue(reads(models.get("DECIMAL"), "avoir de -12,50"));
        assertTrue(reads(models.get("NUMERIC"), "42"));

        DocumentType invoice = TestParties.invoiceType(app);
        // Ids are compared as lists, so the stored display order must match the provider's order,
        // not just the same ids.
        assertEquals(ExtractorsProvider.provideIndexToDisplay().stream().map(IndexToDisplay::getId).collect(Collectors.toList()),
                invoice.getIndexesToDisplay().stream().map(IndexToDisplay::getId).collect(Collectors.toList()));

        Template generic = app.injector().instanceOf(TemplateDao.class).getDefaultGenericIndexesTemplateByType(invoice.getId());
        Set<String> transcoded = new TreeSet<>();
        // Transcodings are looked up by the generic template's parent id and gathered as
        // "extractor=value" strings into a set, so their order does not matter.
        app.injector().instanceOf(TranscodValueService.class).getTranscodValues(generic.getParentID(), "APPLICATION_SOURCE")
                .forEach(t -> transcoded.add(t.getIdExtractor() + "=" + t.getTranscodedValue()));
        assertEquals(Set.of("DEVISE_INDEX=EUR", "DEVISE_INDEX=USD", "DEVISE_INDEX=GBP", "TYPEDOC_INDEX=Facture", "TYPEDOC_INDEX=Avoir"), transcoded);
    }
}
