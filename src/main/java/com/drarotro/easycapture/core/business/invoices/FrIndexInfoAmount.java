/*
 * Extends FrIndexInfo with a ParsedDetection for amount indexes. The extra value is set through
 * the creator or setParsedDetection and is returned as is.
 */
package com.drarotro.easycapture.core.business.invoices;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.business.flatDetections.INDEX_INFO_SOURCE;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.model.docData.ParsedDetection;
import com.drarotro.easycapture.core.model.docData.Value;

public class FrIndexInfoAmount extends FrIndexInfo {


    /**
     * The field is marked JsonIgnore, and the inherited equals and hashCode never read it. Two
     * amounts that differ only in their parsed detection therefore compare equal, while getClass()
     * still keeps them from equalling a plain FrIndexInfo.
     */
    @JsonIgnore
    private ParsedDetection parsedDetection;


    @JsonCreator
    public FrIndexInfoAmount(@JsonProperty("id") String id,
                             @JsonProperty("name") String name,
                             @JsonProperty("valueAff") String valueAff,
                             @JsonProperty("numPage") int numPage,
                             @JsonProperty("marker") Value marker,
                             @JsonProperty("value") Value value,
                             @JsonProperty("docIndexType") DocIndexType docIndexType,
                             @JsonProperty("parsedDetection") ParsedDetection parsedDetection,
                             @JsonProperty("source") INDEX_INFO_SOURCE source) {
        super(id, name, valueAff, numPage, marker, value, docIndexType, source);
        this.parsedDetection = parsedDetection;
    }

    public ParsedDetection getParsedDetection() {
        return parsedDetection;
    }

    public void setParsedDetection(ParsedDetection parsedDetection) {
        this.parsedDetection = parsedDetection;
    }
}
