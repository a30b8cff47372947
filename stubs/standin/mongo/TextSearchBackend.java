/*
 * STAND-IN for MongoDB's text search, which the memory backend of de.bwaldvogel:mongo-java-server does not serve:
 * an aggregation whose first $match holds a $text clause (at its top or in its $and) on a collection with a text index.
 * The words of the indexed fields (lower case, no accents; no stemming nor stop words) are matched against the words of
 * $search; each matched word scores as in MongoDB (frequency and share of the field's words). The $text clause becomes a
 * condition on the matched _id and every {$meta: "textScore"} of the later stages ($project, $addFields, $sort) the
 * document's score; the rest is run by the memory backend.
 */
package standin.mongo;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import de.bwaldvogel.mongo.MongoCollection;
import de.bwaldvogel.mongo.backend.CursorRegistry;
import de.bwaldvogel.mongo.backend.DatabaseResolver;
import de.bwaldvogel.mongo.backend.Utils;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.backend.memory.MemoryDatabase;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.ErrorCode;
import de.bwaldvogel.mongo.exception.MongoServerError;
import de.bwaldvogel.mongo.oplog.Oplog;
import io.netty.channel.Channel;

public class TextSearchBackend extends MemoryBackend {

    private static final String SCORE_FIELD = "__textScore";

    @Override
    public MemoryDatabase openOrCreateDatabase(String databaseName) {
        return new TextSearchDatabase(databaseName, getCursorRegistry());
    }

    private static class TextSearchDatabase extends MemoryDatabase {

        TextSearchDatabase(String databaseName, CursorRegistry cursorRegistry) {
            super(databaseName, cursorRegistry);
        }

        @Override
        @SuppressWarnings("unchecked")
        public Document handleCommand(Channel channel, String command, Document query, DatabaseResolver resolver, Oplog oplog) {
            if ("aggregate".equalsIgnoreCase(command) && query.get("pipeline") instanceof List) {
                List<Object> pipeline = (List<Object>) query.get("pipeline");
                Object first = pipeline.isEmpty() ? null : pipeline.get(0);
                Document holder = first instanceof Document ? textClauseHolder(((Document) first).get("$match")) : null;
                if (holder != null) {
                    Map<Object, Double> scores = scores(String.valueOf(query.get("aggregate")), (Document) holder.remove("$text"));
                    Document rest = new Document(holder);
                    holder.clear();
                    holder.put("$and", Arrays.asList(rest, new Document("_id", new Document("$in", new ArrayList<>(scores.keySet())))));
                    query.put("pipeline", withScores(pipeline, scores));
                }
            }
            return super.handleCommand(channel, command, query, resolver, oplog);
        }

        /**
         * @return the filter holding a $text clause: the filter itself or one of its $and, null if none
         */
        private static Document textClauseHolder(Object filter) {
            if (!(filter instanceof Document)) {
                return null;
            }
            Document match = (Document) filter;
            if (match.get("$text") instanceof Document) {
                return match;
            }
            if (match.get("$and") instanceof List) {
                for (Object clause : (List<?>) match.get("$and")) {
                    if (clause instanceof Document && ((Document) clause).get("$text") instanceof Document) {
                        return (Document) clause;
                    }
                }
            }
            return null;
        }

        /**
         * @return the score of each document whose text-indexed fields hold a word of the search, by _id
         */
        private Map<Object, Double> scores(String collectionName, Document search) {
            List<String> fields = new ArrayList<>();
            MongoCollection<?> indexes = resolveCollection("system.indexes", false);
            if (indexes != null) {
                indexes.handleQueryAsStream(new Document("ns", getDatabaseName() + "." + collectionName))
                        .forEach(index -> ((Document) index.get("key")).forEach((field, type) -> {
                            if ("text".equals(type)) {
                                fields.add(field);
                            }
                        }));
            }
            if (fields.isEmpty()) {
                throw new MongoServerError(ErrorCode.IndexNotFound, "text index required for $text query");
            }
            Set<String> searched = new HashSet<>(words(String.valueOf(search.get("$search"))));
            Map<Object, Double> scores = new LinkedHashMap<>();
            MongoCollection<?> collection = resolveCollection(collectionName, false);
            if (collection != null) {
                collection.queryAllAsStream().forEach(document -> {
                    double score = 0;
                    for (String field : fields) {
                        Object value = Utils.getSubdocumentValue(document, field);
                        for (Object text : value instanceof List ? (List<?>) value : Arrays.asList(value)) {
                            score += text instanceof String ? score((String) text, searched) : 0;
                        }
                    }
                    if (score > 0) {
                        scores.put(document.get("_id"), score);
                    }
                });
            }
            return scores;
        }

        /**
         * MongoDB's score of a field: each searched word scores its frequency (1, then 1/2, 1/4... for its repeats) times
         * (0.5 + 0.5 x its share of the field's words).
         */
        private static double score(String text, Set<String> searched) {
            List<String> words = words(text);
            Map<String, double[]> found = new LinkedHashMap<>(); // word -> {frequency, count, exponent}
            for (String word : words) {
                if (searched.contains(word)) {
                    double[] data = found.computeIfAbsent(word, w -> new double[3]);
                    data[2] = data[2] == 0 ? 1 : data[2] * 2;
                    data[0] += 1 / data[2];
                    data[1]++;
                }
            }
            double score = 0;
            for (double[] data : found.values()) {
                score += data[0] * (0.5 * data[1] / words.size() + 0.5);
            }
            return score;
        }

        private static List<String> words(String text) {
            String plain = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}+", "").toLowerCase(Locale.ROOT);
            List<String> words = new ArrayList<>();
            for (String word : plain.split("[^\\p{L}\\p{N}]+")) {
                if (!word.isEmpty()) {
                    words.add(word);
                }
            }
            return words;
        }

        /**
         * @return the pipeline where {$meta: "textScore"} is the document's score (a $sort on it goes through a hidden field)
         */
        private static List<Object> withScores(List<Object> pipeline, Map<Object, Double> scores) {
            Document score = new Document("$arrayElemAt", Arrays.asList(new Document("$literal", new ArrayList<>(scores.values())),
                    new Document("$indexOfArray", Arrays.asList(new Document("$literal", new ArrayList<>(scores.keySet())), "$_id"))));
            List<Object> result = new ArrayList<>();
            for (Object stage : pipeline) {
                Object sort = stage instanceof Document ? ((Document) stage).get("$sort") : null;
                if (sort instanceof Document && ((Document) sort).values().stream().anyMatch(TextSearchDatabase::isTextScore)) {
                    Document bySort = new Document();
                    ((Document) sort).forEach((field, order) -> bySort.put(isTextScore(order) ? SCORE_FIELD : field, isTextScore(order) ? -1 : order));
                    result.add(new Document("$addFields", new Document(SCORE_FIELD, score)));
                    result.add(new Document("$sort", bySort));
                    result.add(new Document("$unset", SCORE_FIELD));
                } else {
                    result.add(replaceTextScore(stage, score));
                }
            }
            return result;
        }

        private static Object replaceTextScore(Object value, Document score) {
            if (isTextScore(value)) {
                return score;
            }
            if (value instanceof Document) {
                Document copy = new Document();
                ((Document) value).forEach((key, item) -> copy.put(key, replaceTextScore(item, score)));
                return copy;
            }
            if (value instanceof List) {
                List<Object> copy = new ArrayList<>();
                ((List<?>) value).forEach(item -> copy.add(replaceTextScore(item, score)));
                return copy;
            }
            return value;
        }

        private static boolean isTextScore(Object value) {
            return value instanceof Document && ((Document) value).size() == 1 && "textScore".equals(((Document) value).get("$meta"));
        }
    }
}
