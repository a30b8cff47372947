/*
 * Groups the messages of one log list under its id and feeds each of them to a caller's predicate.
 */
package com.drarotro.easycapture.core.business.document.builder.updatemessage;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class IndexUpdateMessageBundle {
    public final String logListID;
    public final List<IndexUpdateMessage> indexUpdateMessageList;

    @JsonCreator
    public IndexUpdateMessageBundle(@JsonProperty(value = "logListID") String logListID,
                                   @JsonProperty(value = "indexUpdateMessageList") List<IndexUpdateMessage> indexUpdateMessageList) {
        this.logListID = logListID;
        this.indexUpdateMessageList = indexUpdateMessageList;
    }

    /**
     * Tests every message even after one returns true, because reduce consumes the whole stream;
     * the result is true if any test was true, false for a null or empty list. A null predicate
     * fails when the method reference is built, so IndexUpdateLogList checks it first.
     */
    public boolean readMessage(Predicate<IndexUpdateMessage> pMessageConsumer) {
        if (indexUpdateMessageList == null) return false;
        return indexUpdateMessageList.stream().map(pMessageConsumer::test).reduce((r1, r2) -> r1 || r2).orElse(false);
    }

    @Override
    public String toString() {
        return "IndexUpdateMessageBundle{" +
                "logListID='" + logListID + '\'' +
                ", indexUpdateMessageList=" + (indexUpdateMessageList == null ? "null" : indexUpdateMessageList.stream().map(Object::toString).collect(Collectors.joining(","))) +
                '}';
    }
}
