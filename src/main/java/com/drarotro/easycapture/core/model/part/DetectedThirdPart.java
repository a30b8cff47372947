/*
 * Concrete third party whose values are DetectedValueInfo entries. It adds no behaviour and only
 * fixes the generic type, so Jackson builds the list elements as that class through the annotated
 * constructor.
 */
package com.drarotro.easycapture.core.model.part;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.model.part.value.DetectedValueInfo;

import java.util.List;

public class DetectedThirdPart extends AThirdPart<DetectedValueInfo> {

    @JsonCreator
    public DetectedThirdPart(@JsonProperty("name") String name,
                             @JsonProperty("corporateNumber") String corporateNumber,
                             @JsonProperty("partType") String partType,
                             @JsonProperty("values") List<DetectedValueInfo> values) {
        super(name, corporateNumber, partType, values);
    }
}
