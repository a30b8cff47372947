/*
 * Pairs a detected value with its amount, kept both as the string from DataUtil.parseStringAmount
 * and as a double. The factory turns a list of pairs into detections, skipping any pair whose
 * construction throws NullPointerException.
 */
package com.drarotro.easycapture.core.model.docData;

import com.drarotro.common.utils.DataUtil;

import java.util.ArrayList;
import java.util.List;

public class ParsedDetection {
    public PairValue pair;
    public String stringAmount;
    public double decimalAmount;

    public ParsedDetection(PairValue pair, String stringAmount, double decimalAmount) {
        this.pair = pair;
        this.stringAmount = stringAmount;
        this.decimalAmount = decimalAmount;
    }

    public ParsedDetection(PairValue pair) {
        this.pair = pair;

        // Only the right-hand element's text is parsed for the amount.
        stringAmount = DataUtil.parseStringAmount(pair.getRight().text);

        // A cleaned string that is not numeric throws NumberFormatException, which the factory
        // below does not catch.
        decimalAmount = Double.parseDouble(stringAmount);
    }

    public static List<ParsedDetection> createParsedDetection(List<PairValue> pPairs) {
        List<ParsedDetection> parsedDetections = new ArrayList<>();
        // A null list yields an empty result rather than null.
        if (pPairs != null) {
            for (PairValue pair : pPairs) {
                try {
                    parsedDetections.add(new ParsedDetection(pair));
                } catch (NullPointerException e) {
                    // pairs with missing values are skipped
                }
            }
        }
        return parsedDetections;
    }
}
