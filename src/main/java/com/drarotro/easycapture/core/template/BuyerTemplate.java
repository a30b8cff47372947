/*
 * Buyer-specific template that adds nothing to GenericTemplate; its JSON creator passes the stored
 * "_id", "extractors", "isDefault" and "maxPageToInterpret" properties straight to the base
 * constructor.
 */
package com.drarotro.easycapture.core.template;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;

import java.util.List;

public class BuyerTemplate extends GenericTemplate {
    @JsonCreator
    public BuyerTemplate(@JsonProperty("_id") String id,
                                 @JsonProperty("extractors") List<DocIndexExtractor> extractors,
                                 @JsonProperty("isDefault") boolean isDefault,
                                 @JsonProperty("maxPageToInterpret") int maxPageToInterpret) {
        super(id, extractors, isDefault, maxPageToInterpret);
    }
}
