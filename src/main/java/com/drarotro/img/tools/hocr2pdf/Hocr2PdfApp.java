/*
 * Command-line driver that reads a scan image and its hOCR file, both named by file URLs, and
 * writes three PDFs from them with Hocr2Pdf. main fills in fixed input and output URLs and passes
 * them to mainFct. mainFct parses the URLs, loads the hOCR into an RDocument, loads all frames of
 * the image and logs their sizes before converting. Any exception in the run is logged by the
 * outer catch rather than rethrown.
 */
package com.drarotro.img.tools.hocr2pdf;

import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.drarotro.easycapture.core.model.sourceinformation.rdocument.RDocument;
import com.drarotro.easycapture.core.modelTools.rdocument.io.HocrInput;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.imaging.Imaging;
import org.apache.commons.io.FilenameUtils;

import play.Logger;

public class Hocr2PdfApp {

    public static void main(String[] src){
        String IMG_OBTown = "file:///tmp/toHocr/in.tiff";
        String HOCR_OBTown = "file:///tmp/toHocr/in.hocr";

        String OUTPUTPDF="file:///tmp/hocr2pdf.pdf";
        String[] args = new String[] {IMG_OBTown, HOCR_OBTown, OUTPUTPDF};

        mainFct(args);

    }

    private static void mainFct(String[] args) {
        try {
            // Check if first argument is help
            if (args.length < 1 || "--help".equals(args[0]) || "-h".equals(args[0])) {
                Logger.info("Usage: java HocrToPdf INPUTURL.tiff INPUTURL.html OUTPUTURL.pdf\n" +
                        "\n" +
                        "Converts hOCR files into PDF\n" +
                        "\n" +
                        "Example: java com.acoveo.hocrtopdf.HocrToPdf file:///home/username/hocr.html ./output.pdf\n");
                // A missing argument exits with -1, and an explicit help flag exits with 0.
                if (args.length < 1) {
                    System.exit(-1);
                } else {
                    System.exit(0);
                }
            }
            File workingFile = null;
            File imgFile = null;
            File outputFile = null;

            try {
                // Arguments must be absolute file URLs, since new File rejects a URI of any other
                // form. Any failure here, including fewer than three arguments, ends the process
                // with -1.
                URL inputImgFile= new URL(args[0]);
                URL inputHOCRFile = new URL(args[1]);
                workingFile = new File(inputHOCRFile.toURI());
                imgFile = new File(inputImgFile.toURI());
                outputFile = new File(new URL(args[2]).toURI());
            } catch (Exception e){
                Logger.error("First and second parameters have to be a valid URL", e);
                System.exit(-1);
            }

            // The hOCR is read before the image file's existence is checked; a missing image then
            // ends in an IOException that the outer catch logs.
            RDocument rdocument= HocrInput.fromHocrFile( workingFile);
            if ( ! imgFile.exists()) {
                Logger.error("The first parameter is not a valid file.");
                throw new IOException("The first parameter is not a valid file.");
            }

            // Reads every image in the file, so a multi-page TIFF gives one BufferedImage per
            // page, in the order the converters pair them with RPages.
            List<BufferedImage> images = Imaging.getAllBufferedImages(imgFile);
            if (images== null)
                System.exit(-1);

            Logger.info("Image name : "+imgFile);
            int i=0;
            for ( BufferedImage img : images) {
                i++;
                Logger.info(i+" width x height = " + img.getWidth() + " x " + img.getHeight());
            }


            // The derived outputs sit beside the output file: for hocr2pdf.pdf they are
            // hocr2pdf-txtImg.pdf, with text under the image, and hocr2pdf-txt.pdf, with visible
            // text.
            File out1 = new File(outputFile.getParentFile(), FilenameUtils.getBaseName(outputFile.getAbsolutePath())+"-txtImg.pdf");
            OutputStream out = new FileOutputStream(out1);
            Hocr2Pdf.convert(images, rdocument, out);

            out1 = new File(outputFile.getParentFile(), FilenameUtils.getBaseName(outputFile.getAbsolutePath())+"-txt.pdf");
            out = new FileOutputStream(out1);
            Hocr2Pdf.convertOnlyHocr(images, rdocument, out);

            // The output file itself receives the rectangle overlay.
            out = new FileOutputStream(outputFile);

            Map<Integer,List<Rectangle>> redRectangles = new HashMap<Integer,List<Rectangle>>();
            // The rectangles are keyed by 1-based page number, so these appear only on the first
            // page, each pushed out by 20 units. For example, the zero-width green box at x = 1500
            // becomes a 40-unit-wide outline.
            redRectangles.put(1, Arrays.asList(new Rectangle( 10,10,100,100), new Rectangle( 1000,100,1200,200), new Rectangle( 400,400,2000,2000)));
            Map<Integer,List<Rectangle>> greenRectangles = new HashMap<Integer,List<Rectangle>>();
            greenRectangles.put(1, Arrays.asList(new Rectangle( 100,10,200,100), new Rectangle( 1500,100,1500,200), new Rectangle( 45,400,2050,2000)));

            Hocr2Pdf.drawImgAndRectangle(images, rdocument,redRectangles, greenRectangles, out);

        } catch (Exception e) {
            Logger.error("Error in main function ", e);
        }
    }

}
