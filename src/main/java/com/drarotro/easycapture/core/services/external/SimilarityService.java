/*
 * Scores how alike two strings are, from 0 to 1, as one minus the Levenshtein edit distance
 * divided by the longer length.
 */
package com.drarotro.easycapture.core.services.external;

import com.google.inject.Inject;

import info.debatty.java.stringsimilarity.Levenshtein;

public class SimilarityService {

    private Levenshtein levenshtein = new Levenshtein();

    @Inject
    public SimilarityService() {
    }

    public double calculateTextSimilarity(String pSource, String pTextToCompare) {
        // Null input, or two empty strings, scores 0; this also avoids dividing by a zero length.
        if (pSource == null || pTextToCompare == null || (pSource.isEmpty() && pTextToCompare.isEmpty())) {
            return 0;
        }
        double maxLength = Math.max(pSource.length(), pTextToCompare.length());
        double levensteinDistance = levenshtein.distance(pSource, pTextToCompare);
        // For example, "kitten" against "sitting" has distance 3 and a longer length of 7, giving
        // 1 - 3/7 ≈ 0.571.
        return 1 - (levensteinDistance / maxLength);
    }
}
