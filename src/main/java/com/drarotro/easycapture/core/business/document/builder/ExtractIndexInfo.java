/*
 * Turns the pairs found for a document index into a DocumentIndexInfo and applies transcoding to
 * the value text when the owning third party or buyer reports that transcoding exists.
 * extractNearestIndexInfo keeps only the pairs that have a key. It sorts them by the distance
 * between key and value, narrows them to pairs whose geometry is acceptable when any such pair
 * exists, and picks the best one scored against the first page. Without pages, or without keyed
 * pairs, the first pair is used instead.
 */
package com.drarotro.easycapture.core.business.document.builder;

import com.google.inject.Inject;
import com.drarotro.beehive.model.IOBBeehiveZone;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitSource;
import com.drarotro.easycapture.core.business.flatDetections.IndexInfoSource;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.model.docData.DocIndexes;
import com.drarotro.easycapture.core.model.docData.PairValue;
import com.drarotro.easycapture.core.model.docData.Value;
import com.drarotro.easycapture.core.model.physical.PhysicalUtils;
import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.drarotro.easycapture.core.model.sourceinformation.ISourceInformationPart;
import com.drarotro.easycapture.core.services.template.transcod.TranscodExist;
import com.drarotro.easycapture.core.services.template.transcod.TranscodValueService;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import play.Logger;

public class ExtractIndexInfo {
    private static final Logger.ALogger logger = Logger.of(ExtractIndexInfo.class);

    /**
     * Used only when a value needs transcoding.
     */
    private final TranscodValueService transcodValueService;

    @Inject
    public ExtractIndexInfo(TranscodValueService transcodValueService) {
        this.transcodValueService = transcodValueService;
    }

    /**
     * Takes the first pair in list order. It gives null when there are no pairs.
     */
    private DocumentIndexInfo getIndexInfo(DocIndexes docIndexes) {
        if (docIndexes.getIndexes() != null && !docIndexes.getIndexes().isEmpty()) {
            return this.transformDocIndexesToIndexInfo(docIndexes, docIndexes.getIndexes().get(0));
        }
        return null;
    }

    public DocumentIndexInfo extractNearestIndexInfo(List<ISourceInformationPart> rpages, DocIndexes docIndexes) {
        List<PairValue> indexes = null;
        // When pages are missing, the index list is ignored, so the first pair is returned without
        // any distance scoring.
        if (docIndexes.getIndexes() != null && rpages != null) {
            indexes = docIndexes.getIndexes();
        }

        if (indexes == null) {
            return getIndexInfo(docIndexes);
        }

        // Pairs without a key are dropped because the distance scoring needs both a key rectangle
        // and a value rectangle.
        List<PairValue> filtredIndexes = indexes.stream().filter(p -> p.getKey() != null).collect(Collectors.toList());
        if (!filtredIndexes.isEmpty()) {
            return getNearestIndexInfo(rpages, docIndexes, filtredIndexes);
        }

        // This writes back the same list instance, so the first pair is used when no pair has a
        // key.
        docIndexes.setIndexes(indexes);
        return getIndexInfo(docIndexes);
    }


    private DocumentIndexInfo getNearestIndexInfo(List<ISourceInformationPart> rpages, DocIndexes docIndexes, List<PairValue> filtredIndexes) {
    	try {
    		// If sorting throws IllegalArgumentException, the error is logged and the list is used
    		// in whatever order it has by then.
    		filtredIndexes.sort((info1, info2) -> calculateNearestIndexInfo(info1, info2));
    	} catch(IllegalArgumentException e) {
    		String name = docIndexes != null?docIndexes.getName():"";
    		logger.error("Can't sort value of: " + name);
    	}
        List<PairValue> rightIndexes = null;
        // Geometry filtering narrows the list only when at least one pair passes. Otherwise all
        // keyed pairs stay candidates.
        if (!filtredIndexes.isEmpty()) {
            rightIndexes = filtredIndexes.stream().filter(isAcceptableValue(rpages)).collect(Collectors.toList());
        }
        if (rightIndexes != null && !rightIndexes.isEmpty()) {
            filtredIndexes = rightIndexes;
        }
        if (!filtredIndexes.isEmpty()) {
            // The list is non-empty here and pages are non-null, because this method is reached
            // only when indexes were taken from a non-null page list.
            PairValue elem = getNearestPairValue(filtredIndexes, rpages.get(0));
            if (elem != null) {
                return transformDocIndexesToIndexInfo(docIndexes, elem);
            }
        }
        return null;
    }


    /**
     * Returns 1 when the first pair's key-to-value distance is larger and -1 otherwise, never 0.
     * For example, distances 5 and 3 give 1, so the second pair sorts first. Any exception also
     * gives 1.
     */
    private int calculateNearestIndexInfo(PairValue info1, PairValue info2) {
        try {
            double distanceS1 = PhysicalUtils.distance(info1.getValue().rectangle, info1.getKey().rectangle);
            double distanceS2 = PhysicalUtils.distance(info2.getValue().rectangle, info2.getKey().rectangle);
            return Math.abs(distanceS1) > Math.abs(distanceS2) ? 1 : -1;
        }catch (Exception e) {
            logger.warn("Unable to calculate nearest indexInfo", e);
        }
        return 1;
    }

    /**
     * Scores each pair as its key-to-value distance, as a percentage of the distance from a
     * default Rectangle to the page position, minus the length of its value text. The lowest score
     * wins and ties keep the earlier pair. For example, 10% with "12" scores 8 and 12% with
     * "12345" scores 7, so the second pair wins. A null page gives null.
     */
    private static PairValue getNearestPairValue(List<PairValue> indexes, ISourceInformationPart rPage) {
        PairValue elem = null;
        double distanceElmenPercent = 0;
        if (rPage == null) {
            return elem;
        }
        double distancePage = PhysicalUtils.distance(new Rectangle(), rPage.getPosition());
        for (PairValue e : indexes) {
            if (elem == null) {
                elem = e;
                distanceElmenPercent = PhysicalUtils.distance(elem.getValue().rectangle, elem.getKey().rectangle) * 100 / distancePage;
                continue;
            }
            double distancePairPercent = PhysicalUtils.distance(e.getValue().rectangle, e.getKey().rectangle) * 100 / distancePage;
            if (distancePairPercent - e.getValue().text.length() < distanceElmenPercent - elem.getValue().text.length()) {
                elem = e;
                distanceElmenPercent = PhysicalUtils.distance(elem.getValue().rectangle, elem.getKey().rectangle) * 100 / distancePage;
            }
        }
        return elem;
    }


    /**
     * A pair passes when its key and value rectangles differ and they overlap or contain one
     * another. It also passes when the value starts right of the key's end within 11% of the
     * page's X2, or below the key's end within 2% of the page's Y2. For example, with X2=1000, key
     * end 300 and value start 400, the gap is 10% and the pair passes. A value start of 420 gives
     * 12% and the pair fails.
     */
    private Predicate<PairValue> isAcceptableValue(List<ISourceInformationPart> rpages) {
        return i -> !i.getKey().rectangle.equals(i.getValue().rectangle) && // si marqueur et value = même rectangle
            (i.getKey().rectangle.intersect(i.getValue().rectangle)
                    || i.getValue().rectangle.intersect(i.getKey().rectangle)
                    || i.getKey().rectangle.contains(i.getValue().rectangle)
                    || i.getValue().rectangle.contains(i.getKey().rectangle)
                    || (i.getValue().rectangle.getX1() > i.getKey().rectangle.getX2() && (i.getValue().rectangle.getX1() - i.getKey().rectangle.getX2())*100.0/getPageRectangle(rpages, i).getX2() <= 11)
                    || (i.getValue().rectangle.getY1() > i.getKey().rectangle.getY2() && (i.getValue().rectangle.getY1() - i.getKey().rectangle.getY2())*100.0/getPageRectangle(rpages, i).getY2() <= 2)
            )
            ;
    }

    /**
     * Matches the pair's page number against each part number. When no part matches, a new default
     * Rectangle is returned.
     */
    private IOBBeehiveZone getPageRectangle(List<ISourceInformationPart> rpages, PairValue i) {
        for (ISourceInformationPart page: rpages) {
            if (page.getPartNumber() == i.getNumberPage()) {
                return page.getPosition();
            }
        }
        return new Rectangle();
    }

    public DocumentIndexInfo transformDocIndexesToIndexInfo(DocIndexes pDocIndexes ,PairValue i) {
        if(pDocIndexes == null) {
            return null;
        }

        // A null pair still produces an index info, through buildNullIndexInfo.
        if (i == null) {
            return  pDocIndexes.buildNullIndexInfo();
        }
        DetectionUnitSource markerUnit;
        if(i.marker != null) {
            markerUnit = new DetectionUnitSource(i.marker.text, i.marker.rectangle, i.marker.text);
        } else {
            markerUnit = new DetectionUnitSource();
        }
        DetectionUnitSource valueUnit;
        if (i.value != null) {
            boolean hasTranscodage = false;
            // The third party takes precedence, and the buyer is consulted only when there is no
            // third party. Transcoding is applied when the returned flag is anything other than
            // NOBODY. A null TranscodExist leaves it off.
            if(pDocIndexes.getThirdPart() != null) {
                TranscodExist tE = pDocIndexes.getThirdPart().getExtractorTranscodExist(pDocIndexes.getParentID(), pDocIndexes.getId());
                hasTranscodage = tE != null?tE.getTranscodExist()!= TranscodExist.FLAG_SOURCE.NOBODY:hasTranscodage;
            } else if(pDocIndexes.getBuyer() != null) {
                TranscodExist tE = pDocIndexes.getBuyer().getExtractorTranscodExist(pDocIndexes.getParentID(), pDocIndexes.getId());
                hasTranscodage = tE != null?tE.getTranscodExist()!= TranscodExist.FLAG_SOURCE.NOBODY:hasTranscodage;
            }
            String finalValue = (hasTranscodage)?transcodValueService.applyTranscoding(pDocIndexes, i.value.text):i.value.text;
            // The possibly transcoded text becomes the value, and the raw detected text is kept as
            // the third argument.
            valueUnit = new DetectionUnitSource(finalValue, i.value.rectangle, i.value.text);
        } else {
            valueUnit = new DetectionUnitSource();
        }
        // The result is marked with source DOCUMENT and the pair's page number.
        return pDocIndexes.getExtractor().buildIndexInfo(i.getNumberPage(), IndexInfoSource.DOCUMENT, markerUnit ,valueUnit);
    }

    public List<DocumentIndexInfo> toIndexInfos(DocIndexes pDocIndexes) {
        // Gives an empty mutable list rather than null, so callers can iterate without checking.
        if (pDocIndexes == null || pDocIndexes.getIndexes() == null) {
            return new ArrayList<>();
        }
        // A null element in the list maps to a null-index info rather than being skipped.
        return pDocIndexes.getIndexes().stream().map(i -> transformDocIndexesToIndexInfo(pDocIndexes, i)).collect(Collectors.toList());
    }
}
