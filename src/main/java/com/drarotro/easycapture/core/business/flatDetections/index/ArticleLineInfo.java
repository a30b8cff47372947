/*
 * Groups the index records of one article line and forwards work to them: setting the line's unit
 * number, trimming, formatting and filling from capture all walk the child list. Lookups by id and
 * type read that list, while updateIndexInfo and completeIndexInfosFromTemplate replace or add
 * entries. Geometry helpers use only DocumentIndexInfo children whose value has a rectangle and
 * non-empty text, and from them derive an average centre, an average spread, a count of values
 * aligned with their marker, and the nearest value before or after a zone. The first three results
 * are cached in fields that serialization ignores.
 */
package com.drarotro.easycapture.core.business.flatDetections.index;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.business.document.builder.DocIndexArticleLine;
import com.drarotro.easycapture.core.business.document.builder.sorter.ArticleDirection;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnit;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.model.physical.IOBZone;
import com.drarotro.easycapture.core.model.physical.RectangleUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type")
public class ArticleLineInfo extends AIndexInfo {

    /**
     * Sentinel for "not yet computed" in the two cached averages; any real result replaces it,
     * including the -1 returned when nothing can be measured.
     */
    private static final double INITIAL_VALUE = -42;
    private List<IndexInfo> indexInfos;

    //cache information to decide if a line article are on the same column or not
    @JsonIgnore
    private double averagePosition = INITIAL_VALUE;
    @JsonIgnore
    private double averageGap = INITIAL_VALUE;
    /**
     * -1 means the count has not been made yet; a computed count is zero or more, so it is worked
     * out only once.
     */
    @JsonIgnore
    private int nbAlignedValueWithMarker = -1;

    /**
     * super stores idUnit first, so setIndexInfos can then copy that unit number onto every child.
     */
    @JsonCreator
    public ArticleLineInfo(@JsonProperty("id") String id,
                           @JsonProperty("idUnit") int idUnit, @JsonProperty("name") String name,
                           @JsonProperty("numPage") int numPage,
                           @JsonProperty("docIndexType") DocIndexType docIndexType,
                           @JsonProperty("lockValue") boolean lockValue,
                           @JsonProperty("indexInfos") List<IndexInfo> pIndexInfos) {
        super(id, idUnit, name, numPage, docIndexType, lockValue, "ArticleLineInfo");
        this.setIndexInfos(pIndexInfos);
    }

    public List<IndexInfo> getIndexInfos() {
        return indexInfos;
    }

    @JsonIgnore
    public List<DocumentIndexInfo> getDocumentIndexInfos() {
        return ListOperationUtils.filterAndCastList(this.indexInfos, DocumentIndexInfo.class);
    }

    /**
     * Replacing the list copies the line's unit number onto each new child; the cached averages
     * and alignment count are left as they are.
     */
    public void setIndexInfos(List<IndexInfo> indexInfos) {
        this.indexInfos = indexInfos;
        this.resetIndexIDUnit();
    }

    private void resetIndexIDUnit() {
        if (indexInfos != null) {
            indexInfos.forEach(i -> i.setIdUnit(this.getIdUnit()));
        }
    }

    /**
     * Keeps every child on the same unit number as the line whenever the line's number changes.
     */
    @Override
    public void setIdUnit(int idCount) {
        super.setIdUnit(idCount);
        this.resetIndexIDUnit();
    }

    @Override
    public void trimValue() {
        if (this.indexInfos == null)
            return;
        this.indexInfos.forEach(AIndexInfo::trimValue);
    }

    @Override
    public void fillTextPropositionByCapture() {
        // A locked line leaves all its children untouched, whatever their own lock flags.
        if (indexInfos == null || this.getLockValue())
            return;
        this.indexInfos.forEach(AIndexInfo::fillTextPropositionByCapture);
    }

    @Override
    public void formatIndex() {
        if (indexInfos != null) {
            this.indexInfos.forEach(AIndexInfo::formatIndex);
        }
    }

    public IndexInfo getIndexInfoByID(String id) {
        if (this.indexInfos == null || id == null)
            return null;
        for (IndexInfo info : indexInfos) {
            if (info.getId().equals(id)) {
                return info;
            }
        }
        return null;
    }

    public DocumentIndexInfo getIndexDocumentIndexInfoByID(String id) {
        if (this.indexInfos == null || id == null)
            return null;
        for (IndexInfo info : indexInfos) {
            if (info.getId().equals(id) && info instanceof DocumentIndexInfo) {
                return (DocumentIndexInfo) info;
            }
        }
        return null;
    }

    @JsonIgnore
    private double indexInfoAveragePosition(ArticleDirection pArticleDirection) {
        List<DocumentIndexInfo> filtredIndexInfos = this.getNonEmptyIndexInfoValue();
        return !filtredIndexInfos.isEmpty() ? filtredIndexInfos.stream().map(i -> i.getValue().getRectangle().getCenter()).mapToDouble(i -> pArticleDirection == ArticleDirection.Horizontal ? i.getX() : i.getY()).sum() / filtredIndexInfos.size() : -1;
    }

    @JsonIgnore
    private double indexInfoAverageGap(ArticleDirection pArticleDirection) {
        if (this.getAveragePosition(pArticleDirection) > 0) {
            List<DocumentIndexInfo> filtredIndexInfos = this.getNonEmptyIndexInfoValue();
            return !filtredIndexInfos.isEmpty() ? filtredIndexInfos.stream().map(i -> i.getValue().getRectangle().getCenter()).mapToDouble(i -> pArticleDirection == ArticleDirection.Horizontal ? i.getX() : i.getY()).map(i -> (double) Math.abs(i - this.getAveragePosition(pArticleDirection))).sum() / filtredIndexInfos.size() : -1;
        } else
            return -1;
    }

    @JsonIgnore
    private List<DocumentIndexInfo> getNonEmptyIndexInfoValue() {
        if (indexInfos != null) {
            return ListOperationUtils
                    .filterAndCastList(indexInfos.stream(), DocumentIndexInfo.class)
                    .filter(i -> i.getValue() != null && i.getValue().getRectangle() != null && i.getValue().getText() != null && !i.getValue().getText().isEmpty())
                    .collect(Collectors.toList());
        } else {
            return new ArrayList<>();
        }
    }

    @JsonIgnore
    public double getAveragePosition(ArticleDirection pArticleDirection) {
        if (DataUtil.almostEqual(averagePosition, INITIAL_VALUE, 0.1)) {
            averagePosition = this.indexInfoAveragePosition(pArticleDirection);
        }
        return averagePosition;
    }

    @JsonIgnore
    public double getAverageGap(ArticleDirection pArticleDirection) {
        if (DataUtil.almostEqual(averageGap, INITIAL_VALUE, 0.1)) {
            averageGap = this.indexInfoAverageGap(pArticleDirection);
        }
        return averageGap;
    }

    @JsonIgnore
    public int getNbAlignedValueWithMarker() {
        if (nbAlignedValueWithMarker < 0) {
            nbAlignedValueWithMarker = 0;
            for (DocumentIndexInfo idx : this.getNonEmptyIndexInfoValue()) {
                if (idx.getMarker() != null && idx.getValue() != null && RectangleUtils.isAlmostAligned(idx.getMarker().getRectangle(), idx.getValue().getRectangle())) {
                    nbAlignedValueWithMarker++;
                }
            }
        }
        return nbAlignedValueWithMarker;
    }

    /**
     * Null is ignored; the child takes the line's unit number before it is appended, and the list
     * is created on first use.
     */
    public void addIndexInfo(IndexInfo indexInfo) {

        if (indexInfo != null) {
            if (this.indexInfos == null) {
                this.indexInfos = new ArrayList<>();
            }
            indexInfo.setIdUnit(this.getIdUnit());
            this.indexInfos.add(indexInfo);
        }
    }

    /**
     * Unlike formatIndex, this calls formatValue only on usable document values and skips every
     * other child.
     */
    public void formatIndexInfo() {
        if (this.indexInfos != null) {
            this.getNonEmptyIndexInfoValue().forEach(DocumentIndexInfo::formatValue);
        }
    }

    /**
     * get the first element position by the direction ceiled to origin
     *
     * @param pArticleDirection horizontal ou vertical
     * @return the first element position
     */
    public double getFirstIndexByDirection(ArticleDirection pArticleDirection) {
        // Smallest left edge X1 (Horizontal) or top edge Y1 (otherwise) among usable values, e.g.
        // X1 of 50 and 30 gives 30; no list or no usable value gives 0.
        if (this.indexInfos == null)
            return 0;
        return this.getNonEmptyIndexInfoValue().stream().map(DocumentIndexInfo::getValue).filter(Objects::nonNull).map(DetectionUnit::getRectangle).filter(Objects::nonNull).mapToDouble(r -> pArticleDirection == ArticleDirection.Horizontal ? r.getX1() : r.getY1()).min().orElse(0D);
    }

    /**
     * get the unit just before the rectangle according to the direction
     *
     * @param rectangle         the rectangle
     * @param pArticleDirection horizontal ou vertical
     * @return the unit before
     */
    public DocumentIndexInfo getBeforeIndexInfo(IOBZone rectangle, ArticleDirection pArticleDirection) {
        if (rectangle == null || this.indexInfos == null)
            return null;
        // In Horizontal mode a candidate must end (Y2) before the zone starts (Y1), and the
        // largest Y2 wins: for zone Y1 = 100 and values ending at 40, 90 and 120, the one ending
        // at 90 is returned. Vertical does the same on X; any other direction returns null.
        DocumentIndexInfo result = null;
        for (DocumentIndexInfo i : this.getNonEmptyIndexInfoValue()) {
            IOBZone iV = i.getValue().getRectangle();
            // on cherche pour chaque valeur la valeur juste avant soit en Y si l'axe est Horizontal soit en X si l'axe est Vertical
            if (pArticleDirection == ArticleDirection.Horizontal) {
                if (iV.getY2() < rectangle.getY1() && (result == null || iV.getY2() > result.getValue().getRectangle().getY2())) {
                    result = i;
                }
            } else if (pArticleDirection == ArticleDirection.Vertical) {
                if (iV.getX2() < rectangle.getX1() && (result == null || iV.getX2() > result.getValue().getRectangle().getX2())) {
                    result = i;
                }
            }

        }
        return result;
    }

    /**
     * get the unit just after the rectangle according to the direction
     *
     * @param rectangle         the rectangle
     * @param pArticleDirection horizontal ou vertical
     * @return the unit after
     */
    public DocumentIndexInfo getAfterIndexInfo(IOBZone rectangle, ArticleDirection pArticleDirection) {
        if (rectangle == null || this.indexInfos == null)
            return null;
        // Mirror of getBeforeIndexInfo: a candidate must start (Y1 or X1) after the zone ends, and
        // the smallest start wins, e.g. zone Y2 = 100 with values starting at 150, 110 and 90
        // returns the one at 110.
        DocumentIndexInfo result = null;
        for (DocumentIndexInfo i : this.getNonEmptyIndexInfoValue()) {
            IOBZone iV = i.getValue().getRectangle();
            // on cherche pour chaque valeur la valeur juste après soit en Y si l'axe est Horizontal soit en X si l'axe est Vertical
            if (pArticleDirection == ArticleDirection.Horizontal) {
                if (iV.getY1() > rectangle.getY2() && (result == null || iV.getY1() < result.getValue().getRectangle().getY1())) {
                    result = i;
                }
            } else if (pArticleDirection == ArticleDirection.Vertical) {
                if (iV.getX1() > rectangle.getX2() && (result == null || iV.getX1() < result.getValue().getRectangle().getX1())) {
                    result = i;
                }
            }

        }
        return result;
    }

    @Override
    public String toString() {

        if (indexInfos == null)
            return "empty Article Line";

        // Prints the cache fields as they stand, so -42 marks an average not yet computed and -1
        // an alignment count not yet made.
        return "ArticleLineInfo{" +
                "averagePosition=" + averagePosition +
                ", averageGap=" + averageGap +
                ", nbAlignedValueWithMarker=" + nbAlignedValueWithMarker +
                ", indexInfos=" + String.join(";", indexInfos.stream().map(Object::toString).collect(Collectors.toList())) +
                '}';
    }

    /**
     * Based on the list of IndexInfos (that can be null), returns all IndexInfos that match the id
     *
     * @param pID ID of IndexInfos we'd like to extract
     * @return list of extracted IndexInfos
     */
    public List<IndexInfo> getIndexInfosByID(String pID) {
        // Compares with pID.equals, so children with a null id simply don't match; the result for
        // a null list or id is Collections.emptyList, which can't be modified.
        if (this.indexInfos == null || pID == null)
            return Collections.emptyList();
        List<IndexInfo> resultIndexInfos = new ArrayList<>();
        for (IndexInfo info : indexInfos) {
            if (pID.equals(info.getId()))
                resultIndexInfos.add(info);
        }
        return resultIndexInfos;
    }

    public List<DocumentIndexInfo> getDocumentIndexInfosByID(String pID) {
        if (this.indexInfos == null || pID == null)
            return Collections.emptyList();
        List<DocumentIndexInfo> resultIndexInfos = new ArrayList<>();
        for (IndexInfo info : indexInfos) {
            if (pID.equals(info.getId()) && info instanceof DocumentIndexInfo)
                resultIndexInfos.add((DocumentIndexInfo)info);
        }
        return resultIndexInfos;
    }

    /**
     * Returns the children with this id that are instances of pClass, cast to it; pID must be
     * non-null whenever the list holds children, since pID.equals is called on it.
     */
    public <T extends IndexInfo> List<T> getIndexInfosFromAllByID(String pID, Class<T> pClass) {
        List<T> result = new ArrayList<>();
        if (this.indexInfos == null)
            return result;
        for (IndexInfo infoLine : this.getIndexInfos()) {
            if (pID.equals(infoLine.getId()) && pClass.isInstance(infoLine)) {
                result.add(pClass.cast(infoLine));
            }
        }
        return result;
    }

    /**
     * Removes the first child with the same id and appends the new one at the end, so the
     * children's order changes; unlike addIndexInfo, the line's unit number isn't copied onto it.
     */
    public void updateIndexInfo(IndexInfo indexInfo) {
        if (indexInfo == null)
            return;
        if (this.indexInfos == null) {
            this.indexInfos = new ArrayList<>();
        }
        IndexInfo oldInfo = this.getIndexInfoByID(indexInfo.getId());
        if (oldInfo != null) {
            this.indexInfos.remove(oldInfo);
        }
        this.indexInfos.add(indexInfo);
    }

    /**
     * For each template extractor whose id isn't present yet, builds its record and adds it
     * through addIndexInfo, which sets the unit number and drops null results; if two extractors
     * share an id, only the first is added because the second lookup then finds it.
     */
    public void completeIndexInfosFromTemplate(DocIndexArticleLine articleLine) {
        if (articleLine == null || articleLine.getDocIndexExtractorImpls() == null)
            return;
        if (this.indexInfos == null) {
            this.indexInfos = new ArrayList<>();
        }
        articleLine.getDocIndexExtractorImpls().forEach(i -> {
            if (this.getIndexInfoByID(i.getId()) == null) {
                this.addIndexInfo(i.buildIndexInfo());
            }
        });
    }
}
