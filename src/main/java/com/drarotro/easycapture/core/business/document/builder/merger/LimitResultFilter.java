/*
 * Named stream step that cuts a stream of pairs down to its first limit elements unless the caller
 * asks to keep everything. It keeps whichever pairs arrive first, so it picks the best ones only
 * if an earlier step sorted them. Equality and hash code rest on name and limit together.
 */
package com.drarotro.easycapture.core.business.document.builder.merger;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.business.document.builder.ElementsProcessor;
import com.drarotro.easycapture.core.model.docData.PairValue;

import java.util.Objects;
import java.util.stream.Stream;

/**
 * Keeps only the first pairs of the stream (the best ones once the stream is sorted), up to a limit.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
public class LimitResultFilter implements ElementsProcessor {
    private final String name;
    private final int    limit;

    @JsonCreator
    public LimitResultFilter(@JsonProperty("name") String name, @JsonProperty("limit") int limit) {
        this.name  = name;
        this.limit = limit;
    }

    @Override
    public Stream<PairValue> apply(Stream<PairValue> stream, boolean keepAll) {
        if (keepAll) {
            return stream;
        }
        // A negative limit is clamped to 0 because Stream.limit rejects negative sizes; limit -2
        // thus yields an empty stream, limit 3 the first three pairs.
        return stream.limit(Math.max(limit, 0));
    }

    @Override
    public String getName() {
        return name;
    }

    public int getLimit() {
        return limit;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LimitResultFilter that = (LimitResultFilter) o;

        return limit == that.limit && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        // Agrees with equals by mixing both fields; a null name hashes to 0, so the hash is then
        // just the limit.
        return 31 * Objects.hashCode(name) + limit;
    }

    @Override
    public String toString() {
        return "LimitResultFilter{" +
                "name='" + name + '\'' +
                ", limit=" + limit +
                '}';
    }
}
