/*
 * Free-text index whose formatted value is the detected text unchanged. Because the text is
 * returned as is, formatting writes back the same content, and isSameIndex compares with exact
 * string equality, spaces and case included.
 */
package com.drarotro.easycapture.core.business.flatDetections.index;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitSource;
import com.drarotro.easycapture.core.business.flatDetections.IndexInfoSource;
import com.drarotro.easycapture.core.model.bean.DocIndexType;

@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.EXISTING_PROPERTY,
        property = "type")
public class TextIndexInfo extends DocumentIndexInfo<String> {

    public TextIndexInfo(@JsonProperty("id") String id,
                         @JsonProperty("idUnit") int idUnit,
                         @JsonProperty("name") String name,
                         @JsonProperty("numPage") int numPage,
                         @JsonProperty("marker") DetectionUnitSource marker,
                         @JsonProperty("value") DetectionUnitSource value,
                         @JsonProperty("docIndexType") DocIndexType docIndexType,
                         @JsonProperty("lockValue") boolean lockValue,
                         @JsonProperty("source") IndexInfoSource pSource) {
        // lockValue and source are passed to the parent in swapped order, since the parent takes
        // source first; the type tag is fixed to "TextIndexInfo" to match the Jackson "type"
        // property.
        super(id, idUnit, name, numPage, marker, value, docIndexType, pSource, lockValue, "TextIndexInfo");
    }

    @Override
    protected String transformFormattedValue(String value) {
        return value;
    }

    @Override
    public DocumentIndexInfo<String> cloneIndex() {
        return new TextIndexInfo(getId(),  getIdUnit(), getName(), getNumPage(), getMarker(), getValue(), getDocIndexType(), getLockValue(), getSource());
    }

    @Override
    @JsonIgnore
    public boolean isDMSBaseValue() {
        // True when the value or its text is missing or the text is empty; a text of only spaces,
        // unlike in VarcharIndexInfo, counts as filled.
        return getFormattedValue() == null || getFormattedValue().isEmpty();
    }
}
