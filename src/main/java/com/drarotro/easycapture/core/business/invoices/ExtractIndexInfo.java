/*
 * Chooses one key/value pair among the candidates held by a DocIndexes and wraps it as an
 * FrIndexInfo with source DOCUMENT. Unless the indexes are CUSTOMIZED, it first keeps only the
 * candidates on one side of a horizontal limit line, given as a percentage of page height. Pairs
 * that have a key are then sorted by key-to-value gap and narrowed to values lying on or close to
 * their key, and the pair with the longest key text wins. When no candidate has a key, the
 * position-filtered list is written back into the DocIndexes and its first element is used
 * instead.
 */
package com.drarotro.easycapture.core.business.invoices;

import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.business.flatDetections.INDEX_INFO_SOURCE;
import com.drarotro.easycapture.core.model.docData.DocIndexes;
import com.drarotro.easycapture.core.model.docData.PairValue;
import com.drarotro.easycapture.core.model.docData.Value;
import com.drarotro.easycapture.core.model.rdocument.RPage;
import com.drarotro.easycapture.core.template.Template;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import play.Logger;

public class ExtractIndexInfo {
    /**
     * Falls back to the first pair in the list and returns null when the list is null or empty.
     */
    private static FrIndexInfo getIndexInfo(DocIndexes docIndexes, Template template) {
        FrIndexInfo indexInfo = null;
        if (docIndexes.getIndexes() != null && docIndexes.getIndexes().size() > 0) {
            PairValue elem = docIndexes.getIndexes().get(0);
            indexInfo = new FrIndexInfo(docIndexes.getId(), docIndexes.getIndexNameByTemplate(template), ((Value) elem.getValue()).text,
                    elem.getNumberPage(), elem.marker, elem.value, template.getIndexTypeByID(docIndexes.getId()), INDEX_INFO_SOURCE.DOCUMENT);
        }

        return indexInfo;
    }


    /**
     * A null rpages or a null index list leaves Indexes null, and the method goes straight to the
     * first-element fallback.
     */
    public static FrIndexInfo extractNearestIndexInfo(List<RPage> rpages, DocIndexes docIndexes, Template template) {
        List<PairValue> Indexes = null;

        if (docIndexes.getIndexes() != null && rpages != null) {
            if (docIndexes.state != DocIndexExtractor.STATE.CUSTOMIZED) {
                Stream<PairValue> sIndexes = docIndexes.getIndexes().stream().filter(i -> (i != null) && (i.getValue() != null)
                        && (((Value) i.getValue()).rectangle != null)
                        && (rpages.get(i.getIndexOfPage()) != null)
                        && (rpages.get(i.getIndexOfPage()).getRectangle() != null));

                // The limit is limitY percent of the page's Y2. With limitY 40 and page Y2 1000,
                // BEFORE keeps values with Y1 under 400, any other position keeps Y1 over 400, and
                // exactly 400 is dropped either way.
                if (docIndexes.limitPosition == DocIndexExtractorImpl.LIMIT_POSITION.BEFORE)
                    Indexes = sIndexes.filter(i -> ((((Value) i.getValue()).rectangle.getY1())) < ((docIndexes.limitY * rpages.get(i.getIndexOfPage()).getRectangle().getY2()) / 100.0)
                    ).collect(Collectors.toList());
                else {
                    Indexes = sIndexes.filter(i -> ((((Value) i.getValue()).rectangle.getY1())) > ((docIndexes.limitY * rpages.get(i.getIndexOfPage()).getRectangle().getY2()) / 100.0)
                    ).collect(Collectors.toList());

                }
            } else Indexes = docIndexes.getIndexes();
        }
        if (Indexes != null) {
            List<PairValue> filtredIndexes = Indexes.stream().filter(p -> p.getKey() != null).collect(Collectors.toList());
            if (filtredIndexes != null && filtredIndexes.size() > 0)
                Indexes = filtredIndexes;
            else {
                // This replaces the list held by the DocIndexes, so callers see the
                // position-filtered candidates afterwards. An empty list here makes the result
                // null.
                docIndexes.setIndexes(Indexes);
                return getIndexInfo(docIndexes, template);
            }
            FrIndexInfo indexInfo = null;
            // sort by distance between key and value (horizontal if value is to the right, vertical otherwise)
            Collections.sort(Indexes, (s1, s2) -> {
                double D1;
                double D2;
                try {
                    if (((Value) s1.getValue()).rectangle.getX1() > ((Value) s1.getKey()).rectangle.getX2())
                        D1 = (((Value) s1.getValue()).rectangle.getX1()  - ((Value) s1.getKey()).rectangle.getX2());
                    else D1 = (((Value) s1.getValue()).rectangle.getY1()- ((Value) s1.getKey()).rectangle.getY2());

                    if (((Value) s2.getValue()).rectangle.getX1() > ((Value) s2.getKey()).rectangle.getX2())
                        D2 = ((Value) s2.getValue()).rectangle.getX1()  - ((Value) s2.getKey()).rectangle.getX2();
                    else D2 = (((Value) s2.getValue()).rectangle.getY1() - ((Value) s2.getKey()).rectangle.getY2());
                } catch (Exception e1) {
                    // A pair whose rectangles cannot be read is logged and reported as larger than
                    // the other pair, which pushes it later in the sort.
                    Logger.warn("Unable to calculate nearest indexInfo", e1);
                    return 1;
                }
                // Both gaps are truncated to int before subtracting, so 30.9 and 30.1 compare as
                // equal. A negative vertical gap, where the value starts above the key's bottom
                // edge, sorts ahead of positive ones.
                return (int) D1 - (int) D2;
            });
            // keep pairs whose value lies on the key, or close to its right, or close below it
            List<PairValue> rightIndexes = null;

            // Closeness is measured against the page. A right-hand gap may be at most 11% of page
            // width X2: on a 2000-wide page a gap of 200 (10%) passes and a gap of 240 (12%)
            // fails. A gap below the key may be at most 2% of page height Y2.
            if (Indexes.size() > 0)
                rightIndexes = Indexes.stream().filter(i -> i.getValue() != null && ((Value) i.getValue()).rectangle != null && ((Value) i.getKey()).rectangle != null && ((((Value) i.getValue()).rectangle.getX1() == ((Value) i.getKey()).rectangle.getX1()) &&
                        (((Value) i.getValue()).rectangle.getX2() == ((Value) i.getKey()).rectangle.getX2()) &&
                        (((Value) i.getValue()).rectangle.getY1() == ((Value) i.getKey()).rectangle.getY1()) &&
                        (((Value) i.getValue()).rectangle.getY2() == ((Value) i.getKey()).rectangle.getY2()) || (
                        (((Value) i.getValue()).rectangle.getX1() > ((Value) i.getKey()).rectangle.getX2()) &&
                                ((((((Value) i.getValue()).rectangle.getX1()) - ((Value) i.getKey()).rectangle.getX2()) * 100.0) / rpages.get(i.getIndexOfPage()).getRectangle().getX2()) <= 11.0) ||
                        (((Value) i.getValue()).rectangle.getY1() > ((Value) i.getKey()).rectangle.getY2() &&
                                ((((((Value) i.getValue()).rectangle.getY1()) - ((Value) i.getKey()).rectangle.getY2()) * 100.0) / rpages.get(i.getIndexOfPage()).getRectangle().getY2()) <= 2.0))
                ).collect(Collectors.toList());

            // If no pair is close enough, the whole sorted list stays in play instead of returning
            // nothing.
            if (rightIndexes != null && rightIndexes.size() > 0)
                Indexes = rightIndexes;

            if (Indexes.size() > 0) {
                PairValue elem = null;
                // Keeps the pair with the longest key text. On equal key length, a strictly longer
                // value text replaces the pick, so when both lengths tie the earliest (nearest)
                // pair from the sort stays. Given keys "Total" and "Total due", "Total due" is
                // chosen.
                for (PairValue e : Indexes) {
                    if (elem != null && ((Value) e.getKey()).text.length() <= ((Value) elem.getKey()).text.length()) {
                        if (((Value) e.getKey()).text.length() == ((Value) elem.getKey()).text.length() &&
                                ((Value) e.getValue()).text.length() > ((Value) elem.getValue()).text.length())
                            elem = e;
                    } else
                        elem = e;
                }

                indexInfo =
                        new FrIndexInfo(docIndexes.getId(), docIndexes.getIndexNameByTemplate(template), ((Value) elem.getValue()).text,
                                elem.getNumberPage(), elem.marker, elem.value, template.getIndexTypeByID(docIndexes.id), INDEX_INFO_SOURCE.DOCUMENT);
            }
            return indexInfo;


        } else {
            return getIndexInfo(docIndexes, template);
        }
    }
}
