/*
 * Concrete regex extractor that adds nothing to the base class. Its annotated constructor lets
 * Jackson create it from the "name", "regexManager" and "zoneExtractorInfo" properties.
 */
package com.drarotro.easycapture.core.business.document.builder.extractor;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.business.document.builder.ZoneExtractorInfo;
import com.drarotro.easycapture.core.business.document.builder.extractor.obregex.OBRegexManager;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
public class ElementExtractorRegex extends AElementExtractorRegex {

    @JsonCreator
    public ElementExtractorRegex(@JsonProperty("name") String name,
                                 @JsonProperty("regexManager") OBRegexManager regexManager,
                                 @JsonProperty("zoneExtractorInfo") ZoneExtractorInfo zoneExtractorInfo) {
        super(name, regexManager, zoneExtractorInfo);
    }
}
