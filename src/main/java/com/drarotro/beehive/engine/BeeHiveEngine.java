package com.drarotro.beehive.engine;

import com.drarotro.beehive.model.IALinkedValue;
import com.drarotro.beehive.model.IGroupLinkedValue;
import com.drarotro.beehive.model.ILinkedValue;
import com.drarotro.beehive.model.ILinkedValueZone;
import com.drarotro.beehive.model.IOBBeehiveZone;
import com.drarotro.beehive.model.IZonedWord;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import info.debatty.java.stringsimilarity.NormalizedLevenshtein;
import scala.Option;
import scala.jdk.CollectionConverters;

/**
 * Keyword engine: weighs linked values (the keywords of templates) against the words read on a document, each keyword
 * inside its own zone when it has one.
 */
public class BeeHiveEngine {

    /** Lowest similarity between a keyword and the words read for the keyword to be found (OCR errors are tolerated) */
    private static final double MIN_SIMILARITY = 0.8;

    /** Smallest margin around a keyword's zone, in pixels, where its words are still looked for */
    private static final double MIN_ZONE_MARGIN_PX = 20;

    private final NormalizedLevenshtein similarity = new NormalizedLevenshtein();

    @Inject
    public BeeHiveEngine() {
    }

    /**
     * Scores the objects of the keywords ({@link IALinkedValue#getObj()}, e.g. template ids) against the words of a document.
     * <p>
     * A keyword is found when the words read inside its zone (widened by a margin; anywhere when it has no zone) spell it
     * closely enough; it scores its similarity. A group of keywords is found when all of its keywords are, and scores their
     * mean. An object scores the sum of its keywords' scores times the share of its keywords that were found.
     *
     * @param words    the words read on the document, with their zones
     * @param keywords the keywords (single or grouped)
     * @return the objects with at least one keyword found, best score first (iteration order is the ranking)
     */
    public Map<Object, Double> applyWeightedZone(scala.collection.Iterable<IZonedWord> words,
                                                 scala.collection.Iterable<? extends IALinkedValue> keywords) {
        if (words == null || keywords == null) {
            return Collections.emptyMap();
        }
        List<NormalizedWord> documentWords = normalizeWords(words);

        Map<Object, double[]> scores = new LinkedHashMap<>(); // obj -> {sum of scores, nb keywords, nb found}
        for (IALinkedValue keyword : CollectionConverters.IterableHasAsJava(keywords).asJava()) {
            if (keyword == null || keyword.getObj() == null) {
                continue;
            }
            double score = score(keyword, documentWords);
            double[] objScore = scores.computeIfAbsent(keyword.getObj(), o -> new double[3]);
            objScore[0] += score;
            objScore[1]++;
            if (score > 0) {
                objScore[2]++;
            }
        }

        List<Map.Entry<Object, double[]>> found = new ArrayList<>();
        for (Map.Entry<Object, double[]> entry : scores.entrySet()) {
            if (entry.getValue()[2] > 0) {
                found.add(entry);
            }
        }
        found.sort(Comparator.comparingDouble((Map.Entry<Object, double[]> e) -> weight(e.getValue())).reversed()
                           .thenComparing(Comparator.comparingDouble((Map.Entry<Object, double[]> e) -> e.getValue()[2]).reversed()));

        Map<Object, Double> result = new LinkedHashMap<>();
        for (Map.Entry<Object, double[]> entry : found) {
            result.put(entry.getKey(), weight(entry.getValue()));
        }
        return result;
    }

    private static double weight(double[] objScore) {
        return objScore[0] * objScore[2] / objScore[1];
    }

    private double score(IALinkedValue keyword, List<NormalizedWord> documentWords) {
        if (keyword instanceof IGroupLinkedValue) {
            scala.collection.Iterable<ILinkedValue> group = ((IGroupLinkedValue) keyword).getStreamKeywords();
            if (group == null) {
                return 0;
            }
            double sum = 0;
            int count = 0;
            for (ILinkedValue member : CollectionConverters.IterableHasAsJava(group).asJava()) {
                double memberScore = scoreSingle(member, documentWords);
                if (memberScore <= 0) {
                    return 0;
                }
                sum += memberScore;
                count++;
            }
            return count == 0 ? 0 : sum / count;
        }
        return scoreSingle(keyword, documentWords);
    }

    /**
     * @return the best similarity between the keyword and consecutive words of its zone, 0 when below {@link #MIN_SIMILARITY}
     */
    private double scoreSingle(IALinkedValue keyword, List<NormalizedWord> documentWords) {
        List<String> tokens = tokens(textOf(keyword));
        if (tokens.isEmpty()) {
            return 0;
        }
        String expected = String.join("", tokens);

        IOBBeehiveZone zone = null;
        if (keyword instanceof ILinkedValueZone) {
            Option<IOBBeehiveZone> valueZone = ((ILinkedValueZone) keyword).getValueZone();
            if (valueZone != null && valueZone.isDefined()) {
                zone = valueZone.get();
            }
        }

        List<String> candidates = new ArrayList<>();
        for (NormalizedWord word : documentWords) {
            if (zone == null || isInZone(word.zone, zone)) {
                candidates.add(word.text);
            }
        }

        double best = 0;
        int minWindow = Math.max(1, tokens.size() - 1);
        int maxWindow = tokens.size() + 1;
        double maxLengthGap = expected.length() * (1 - MIN_SIMILARITY);
        for (int start = 0; start < candidates.size() && best < 1; start++) {
            StringBuilder read = new StringBuilder();
            for (int size = 1; size <= maxWindow && start + size <= candidates.size(); size++) {
                read.append(candidates.get(start + size - 1));
                if (size < minWindow) {
                    continue;
                }
                if (read.length() - expected.length() > maxLengthGap) {
                    break;
                }
                if (expected.length() - read.length() > maxLengthGap) {
                    continue;
                }
                best = Math.max(best, similarity.similarity(expected, read.toString()));
            }
        }
        return best >= MIN_SIMILARITY ? best : 0;
    }

    /**
     * @return the text of a keyword, null when the linked value holds none
     */
    private static String textOf(IALinkedValue keyword) {
        if (keyword instanceof ILinkedValue) {
            return ((ILinkedValue) keyword).getKeyword();
        }
        return null;
    }

    /**
     * A word is in a zone when its center is inside the zone widened by half its height (at least {@link #MIN_ZONE_MARGIN_PX}).
     */
    private static boolean isInZone(IOBBeehiveZone wordZone, IOBBeehiveZone zone) {
        if (wordZone == null) {
            return false;
        }
        double left = Math.min(zone.getX1(), zone.getX2());
        double right = Math.max(zone.getX1(), zone.getX2());
        double top = Math.min(zone.getY1(), zone.getY2());
        double bottom = Math.max(zone.getY1(), zone.getY2());
        double margin = Math.max(MIN_ZONE_MARGIN_PX, (bottom - top) / 2);

        double x = (wordZone.getX1() + wordZone.getX2()) / 2;
        double y = (wordZone.getY1() + wordZone.getY2()) / 2;
        return x >= left - margin && x <= right + margin && y >= top - margin && y <= bottom + margin;
    }

    private static List<NormalizedWord> normalizeWords(scala.collection.Iterable<IZonedWord> words) {
        List<NormalizedWord> result = new ArrayList<>();
        for (IZonedWord word : CollectionConverters.IterableHasAsJava(words).asJava()) {
            if (word == null) {
                continue;
            }
            for (String token : tokens(word.getWord())) {
                Option<IOBBeehiveZone> zone = word.getZone();
                result.add(new NormalizedWord(token, zone != null && zone.isDefined() ? zone.get() : null));
            }
        }
        return result;
    }

    /**
     * @return the words of a text, lower case, without diacritics nor punctuation
     */
    private static List<String> tokens(String text) {
        List<String> tokens = new ArrayList<>();
        if (text == null) {
            return tokens;
        }
        String plain = Normalizer.normalize(text, Normalizer.Form.NFD)
                .replaceAll("\\p{M}+", "")
                .toLowerCase(Locale.ROOT);
        for (String token : plain.split("\\s+")) {
            String cleaned = token.replaceAll("[^\\p{L}\\p{N}]+", "");
            if (!cleaned.isEmpty()) {
                tokens.add(cleaned);
            }
        }
        return tokens;
    }

    /** A word of the document, normalized, with its zone (null when unknown) */
    private static final class NormalizedWord {
        private final String text;
        private final IOBBeehiveZone zone;

        private NormalizedWord(String text, IOBBeehiveZone zone) {
            this.text = text;
            this.zone = zone;
        }
    }
}
