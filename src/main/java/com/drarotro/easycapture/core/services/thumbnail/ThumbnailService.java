/*
 * Renders a PDF into PNG page images and saves each page through the workflow facade under the
 * source file ID and the page index. Before converting, a process-wide registration keyed on the
 * PDF's absolute path stops two calls from converting the same file at once. The finally block
 * releases that key whatever happens, and it also deletes any page images still on disk.
 */
package com.drarotro.easycapture.core.services.thumbnail;

import com.google.inject.Inject;
import com.drarotro.common.SharedVariables;
import com.drarotro.common.tools.pictures.PictConvertEngine;
import com.drarotro.common.tools.pictures.PictConvertEngineImpl;
import com.drarotro.common.utils.IOBConfiguration;
import com.drarotro.easycapture.core.facade.bean.GeneralWorkflowFacade;

import java.io.File;
import java.util.List;

import play.Logger;

public class ThumbnailService {
    private static final Logger.ALogger logger = Logger.of(ThumbnailService.class);

    private final IOBConfiguration configuration;
    private final float imgDPI;
    private final GeneralWorkflowFacade facadeDocBean;

    @Inject
    public ThumbnailService(IOBConfiguration pConf, GeneralWorkflowFacade pFacadeDocBean) {
        this.configuration = pConf;
        this.facadeDocBean = pFacadeDocBean;
        // Falls back to 200 DPI when the key is absent, and the same value is used for every
        // conversion.
        this.imgDPI = pConf.getFloat("tools.pdfToImage.tiffDpi", 200f);
    }

    public boolean generatePreviews(File pPdf, int pNbPage, String pSourceFileID) {
        // Returns false without converting when the path is already registered, so the caller can
        // tell a skipped run from a processed one.
        if (!SharedVariables.getInstance().tryToRegisterFileProcessingToThumbnail(pPdf.getAbsolutePath())) {
            return false;
        }

        List<File> pngPages = null;

        try {
            PictConvertEngine pictConverter = new PictConvertEngineImpl(configuration);
            pngPages = pictConverter.convertCustom(pPdf, "png", imgDPI, true);
            // The loop runs up to pNbPage rather than over the converter's list, so the caller's
            // page count decides how many images are saved. Page indexes start at 0.
            for (int page = 0; page < pNbPage; page++) {
                if (pngPages != null && pngPages.get(page) != null) {
                    facadeDocBean.saveImg(pngPages.get(page), pSourceFileID, page);
                    // Each page file is deleted once it is saved, and the finally block removes
                    // any left over, such as those remaining after an error.
                    pngPages.get(page).delete();
                }
            }
        } catch (Exception | OutOfMemoryError e) {
            logger.error("Error in Image File Conversion: ", e);

            // Because OutOfMemoryError is caught as well, the cleanup and unregistering still run
            // after a very large render.
            if(e instanceof OutOfMemoryError) {
                logger.info("To avoid this error, you can increase your JVM xms and xmx options");
            }
        } finally {
            System.gc();
            if(pngPages != null) {
                pngPages.forEach(p -> {if(p.exists()) p.delete();});
                pngPages.clear();
            }
            SharedVariables.getInstance().unRegisterFileProcessingToThumbnail(pPdf.getAbsolutePath());
            // Once past the registration check, the method returns true after cleanup, including
            // when conversion failed and the error was only logged.
            return true;
        }
    }
}
