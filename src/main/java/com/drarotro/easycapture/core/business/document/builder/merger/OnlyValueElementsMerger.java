/*
 * Ignores markers entirely: it turns each value into a pair with a null marker for the given page,
 * then gathers the pairs into a DocIndexes. Every instance reports the same fixed name and
 * compares equal to every other instance, so the name given to the JSON creator affects neither.
 */
package com.drarotro.easycapture.core.business.document.builder.merger;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.business.document.builder.ElementsMerger;
import com.drarotro.easycapture.core.model.docData.DocIndexes;
import com.drarotro.easycapture.core.model.docData.PairValue;
import com.drarotro.easycapture.core.model.docData.Value;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.ThirdPart;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
public class OnlyValueElementsMerger implements ElementsMerger {
    public static final String ONLY_VALUE_ELEMENTS_MERGER = "OnlyValueElementsMerger";
    private final String name;

    public OnlyValueElementsMerger() {
        this.name = ONLY_VALUE_ELEMENTS_MERGER;
    }

    @JsonCreator
    public OnlyValueElementsMerger(@JsonProperty("name") String pName) {
        this.name = pName;
    }

    @Override
    public Stream<PairValue> extract(List<Value> markers, List<Value> values, int numPage) {
        // A null value list gives an empty stream, and so does an empty list, through the loop.
        if(values==null) return new ArrayList<PairValue>().stream();
        List<PairValue> result = new LinkedList<>();
        // Example: values v1 and v2 on page 3 give (null,v1,3) and (null,v2,3) in that order; the
        // markers argument may be null or anything else.
        for (Value val : values) {
            result.add(PairValue.of(null, val,numPage));
        }
        return result.stream();
    }

    @Override
    public DocIndexes collect(Stream<PairValue> stream, DocIndexExtractorImpl docIndexExtractor, String parentID, Buyer pBuyer, ThirdPart pThirdPart) {
        // Materializes the stream, consuming it; the extractor, parent id, buyer and third party
        // are passed straight to the DocIndexes constructor.
        return new DocIndexes(stream.collect(Collectors.toList()),docIndexExtractor,parentID, pBuyer, pThirdPart );
    }

    @Override
    public String getName() {
        // Returns the constant, not the name field set by either constructor.
        return ONLY_VALUE_ELEMENTS_MERGER;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        return o != null && getClass() == o.getClass();
    }

    @Override
    public int hashCode() {
        // A constant hash is consistent with equals, which treats all instances of this class as
        // equal.
        return 42;
    }

    @Override
    public String toString() {
        return ONLY_VALUE_ELEMENTS_MERGER;
    }
}
