/*
 * Checks the two page-grouping builders against pages that the injected ImageInput reads from the
 * two-page DrawnInvoice PDF. DocBuilderIdentity is expected to keep all pages in one RDocument
 * whose rectangle equals DrawnInvoice.PAGE. DocBuilderOnePagePerDoc is expected to wrap each page
 * in its own RDocument. The Play application is built in startApp and stopped in stopApp, so the
 * injector is only used between those two calls.
 */
package com.drarotro.easycapture.core.modelTools.rdocument.implBuilder;

import com.drarotro.easycapture.core.TestApplication;
import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RDocument;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RPage;
import com.drarotro.easycapture.core.modelTools.rdocument.DrawnInvoice;
import com.drarotro.easycapture.core.modelTools.rdocument.io.ImageInput;

import java.io.IOException;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import play.Application;
import play.test.Helpers;

import static org.junit.Assert.assertEquals;

public class DocBuilderTest {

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
    public void recognizedPagesMakeOneDocumentOrOneDocumentPerPage() throws IOException {
        // The seed document gets a null bean ID and a page count of 0; the test only reads back
        // the pages that apply fills in.
        RDocument scanned = app.injector().instanceOf(ImageInput.class).apply(DrawnInvoice.pdf(), new RDocument(new Rectangle(), null, 0));
        List<RPage> pages = scanned.getElement();

        List<RDocument> whole = new DocBuilderIdentity().apply(pages);
        assertEquals(1, whole.size());
        assertEquals(DrawnInvoice.PAGE, whole.get(0).getRectangle());
        assertEquals(2, whole.get(0).getElement().size());
        // Page order must be kept: index 0 of the merged document must hold the words of the
        // fixture's first page.
        for (int page = 0; page < 2; page++) {
            DrawnInvoice.assertWords(page, whole.get(0).getElement().get(page).getWords());
        }

        List<RDocument> perPage = new DocBuilderOnePagePerDoc().apply(pages);
        assertEquals(2, perPage.size());
        // Document i must hold exactly one page, the i-th scanned one, so a reordered or merged
        // result fails here.
        for (int page = 0; page < 2; page++) {
            assertEquals(1, perPage.get(page).getElement().size());
            DrawnInvoice.assertWords(page, perPage.get(page).getElement().get(0).getWords());
        }
    }
}
