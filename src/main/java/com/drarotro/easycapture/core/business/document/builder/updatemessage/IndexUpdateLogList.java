/*
 * Holds an identified list of message bundles and lets a caller run one predicate over every
 * message they contain. Bundles come from JSON or are appended one at a time, the list being
 * created on first append.
 */
package com.drarotro.easycapture.core.business.document.builder.updatemessage;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class IndexUpdateLogList {
    public String id;
    public List<IndexUpdateMessageBundle> indexUpdateMessageBundles;

    @JsonCreator
    public IndexUpdateLogList(@JsonProperty(value = "id") String id,
                              @JsonProperty(value = "indexUpdateMessageBundles") List<IndexUpdateMessageBundle> indexUpdateMessageBundles) {
        this.id = id;
        this.indexUpdateMessageBundles = indexUpdateMessageBundles;
    }

    /**
     * False for a null list, a null predicate or no bundles; otherwise every bundle is read in
     * full, since map and reduce never stop early, and results are OR-ed, so one true message
     * anywhere gives true.
     */
    public boolean readMessage(Predicate<IndexUpdateMessage> pMessageConsumer) {
        if (indexUpdateMessageBundles == null || pMessageConsumer == null) return false;
        return indexUpdateMessageBundles.stream().map(b -> b.readMessage(pMessageConsumer)).reduce((r1, r2) -> r1 || r2).orElse(false);
    }

    public void addBundle(IndexUpdateMessageBundle bundle) {
        // Null bundles are dropped without notice.
        if (bundle == null) return;
        if (indexUpdateMessageBundles == null) indexUpdateMessageBundles = new ArrayList<>();
        indexUpdateMessageBundles.add(bundle);
    }

    @Override
    public String toString() {
        return "IndexUpdateLogList{" +
                "id='" + id + '\'' +
                ", indexUpdateMessageBundles=" + (indexUpdateMessageBundles == null ? "null" : indexUpdateMessageBundles.stream().map(Object::toString).collect(Collectors.joining(",\n"))) +
                '}';
    }
}
