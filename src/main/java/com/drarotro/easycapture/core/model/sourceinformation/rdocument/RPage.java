/*
 * Models one page of a recognized document as a list of content areas, each holding paragraphs,
 * lines and words, and exposes that tree flattened for text access and search. text() joins the
 * area texts, getLines() walks areas and paragraphs once and caches the lines, and getWords()
 * expands those cached lines into words on every call. searchText() scans that word sequence for
 * runs of consecutive words that match a multi-word query, and reports each run with its page
 * number and merged bounding box. When the page is read as a source-information part, the page
 * number is its part number and the page rectangle is its position.
 */
package com.drarotro.easycapture.core.model.sourceinformation.rdocument;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitPaginated;
import com.drarotro.easycapture.core.model.physical.IOBZone;
import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.drarotro.easycapture.core.model.sourceinformation.ISourceInformationPart;
import com.drarotro.easycapture.core.model.sourceinformation.ISourceInformationValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.jongo.marshall.jackson.oid.MongoId;
import org.jongo.marshall.jackson.oid.MongoObjectId;

/**
 * Represents the physical content of a page along with its
 * surrounding texture.
 *
 */
public class RPage extends RContainerList<RCArea> implements ISourceInformationPart{


    /**
     * Copied into every DetectionUnitPaginated that searchText builds, and returned as the part
     * number.
     */
    public  int numPage;


    public String beanID;

    /**
     * Jongo maps this as the Mongo document id, stored as an ObjectId and seen here as a string;
     * no setter or constructor parameter in this class assigns it.
     */
    @MongoObjectId
    @MongoId
    private String id;


    /** Important to tell what are the properties of the
     * input information.
     * @param numPage is the index of the page
     */
    @JsonCreator
    public RPage(@JsonProperty("numPage") int numPage, @JsonProperty("rectangle") Rectangle prectangle
                 , @JsonProperty("elements") List<RCArea> pelements, @JsonProperty("imagePath") String imagePath, @JsonProperty("imageOffset") int imageOffset) {

        // The rectangle and area list go to the container base, and the image fields are set here;
        // imagePath is final, so this constructor is the only place that assigns it.
        super(prectangle, pelements);
        this.numPage = numPage;
        this.imagePath = imagePath;
        this.imageOffset = imageOffset;
    }

    public final String imagePath;

    public int imageOffset;

    @Override
    public boolean isDocument() {
        return false;
    }

    @Override
    public boolean isPage() {
        return true;
    }

    @Override
    public boolean isCArea() {
        return false;
    }

    @Override
    public boolean isParagraph() {
        return false;
    }

    @Override
    public boolean isLine() {
        return false;
    }

    @Override
    public boolean isWord() {
        return false;
    }

    @Override
    public String text() {

        // Area texts are separated by a single newline, and a page with no areas gives an empty
        // string.
        return getElement().stream()
                .map(RCArea -> RCArea.text())
                .collect(Collectors.joining("\n"));

    }

    /**
     * Null means the cache is not built yet; nothing in this class resets it, so it holds the
     * lines that were present at the first getLines call.
     */
    private List<RLine>linesCache = null;

    /*To improve performance -> Retreive All lines in small time*/
    public List<RLine> getLines(){


        if(linesCache != null){
            return this.linesCache;
        }

        // The cache list itself is handed to callers, so adding to or removing from the returned
        // list changes what later calls and readSourceInformationValues see.
        linesCache = new LinkedList<>();

        // Lines come out area by area, then paragraph by paragraph, in the order each container
        // stores its elements.
        for (RCArea rCArea : getElement()){

            for (RParagraph p : rCArea.getElement()){

                linesCache.addAll(p.getElement());


            }
        }

        return linesCache;

    }

    public List<RWord> getWords() {

        // A fresh list is built on every call from the cached lines, so each call walks all the
        // lines again.
        List<RWord> RWords = new LinkedList<>();
        List<RLine> Lines  = getLines();

        for(RLine line : Lines){

            RWords.addAll(line.getElement());
        }

        return RWords;
    }

    public String getId() {
        return id;
    }

    public  String getBeanID() {
        return beanID;
    }

    public void setBeanID(String beanID) {
        this.beanID = beanID;
    }

    /**
     * Return the index of the page
     */
    public int getNumPage() {
        return numPage;
    }

    public void setNumPage(int _numPage) {


        this.numPage = _numPage;
    }

    public List<DetectionUnitPaginated> searchText(String _text){
        if (_text==null || _text.isEmpty()) {
            return Collections.emptyList();
        } else {
            // The query and the page words both have diacritics removed and are lowercased, and
            // the query is split at each whitespace character, so "Total Amount" gives the terms
            // "total" and "amount".
            final String[] textToFinds = DataUtil.removeDiacritics(_text).toLowerCase().split("\\s");
            if (textToFinds.length == 0) {
                return Collections.emptyList();
            } else {
                List<DetectionUnitPaginated> detectionUnits = new ArrayList<DetectionUnitPaginated>();

                // Each word index i is tried as the start of a match, and term j must be contained
                // in word i+j; containment rather than equality is tested, so "total" matches a
                // word "Totals:".
                for (int i = 0; i < getWords().size(); i++) {

                    final List<RWord> foundWords = new ArrayList<>();
                    for (int j = 0; j < textToFinds.length; j++) {
                        // not enough words left on the page for the remaining search terms
                        if (i + j >= getWords().size()) {
                            break;
                        }
                        final RWord documentText = this.getWords().get(i + j);
                        final String textToFind = textToFinds[j];
                        // A word with null text ends the run, as does any term not found in its
                        // word, so a match needs every term to hit consecutive words.
                        if (documentText.text() != null && DataUtil.removeDiacritics(documentText.text()).toLowerCase().contains(textToFind)) {
                            foundWords.add(documentText);
                        } else {
                            break;
                        }
                    }

                    // Only runs as long as the query become results. Their texts are joined with
                    // single spaces and their rectangles merged into one bounding box, so words at
                    // (10,5)-(40,15) and (45,6)-(90,16) give (10,5)-(90,16).
                    if (foundWords.size() == textToFinds.length) {
                        detectionUnits.add(new DetectionUnitPaginated(foundWords.stream()
                                .map(RWord::text)
                                .reduce((r1, r2) -> r1 + " " + r2)
                                .orElse(""), foundWords.stream()
                                .map(RWord::getRectangle)
                                .reduce((r1, r2) -> new Rectangle(
                                        Math.min(r1.getX1(), r2.getX1())
                                        , Math.min(r1.getY1(), r2.getY1())
                                        , Math.max(r1.getX2(), r2.getX2())
                                        , Math.max(r1.getY2(), r2.getY2())))
                                .orElse(new Rectangle()),this.numPage));
                    }
                }
                return detectionUnits;
            }
        }
    }

    @Override
    @JsonIgnore
    public int getPartNumber() {
        return this.numPage;
    }

    @Override
    @JsonIgnore
    public IOBZone getPosition() {
        return getRectangle();
    }

    @Override
    public void readSourceInformationValues(final Consumer<ISourceInformationValue> pConsumer) {
        if(pConsumer!=null) {
            // The values handed out are lines, not words or areas, taken from the same cache as
            // getLines; a null consumer makes this do nothing.
            getLines().forEach(pConsumer);
        }
    }


}
