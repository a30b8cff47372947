/*
 * A minimal index that carries only a detection value, with no id, name, page, marker or source,
 * and the TEXT index type. Its formatted value is the raw text unchanged.
 */
package com.drarotro.easycapture.core.business.flatDetections.index;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitSource;
import com.drarotro.easycapture.core.model.bean.DocIndexType;

/**
 * Index minimal ne portant qu'une valeur.
 */
public class FakeIndexInfo extends DocumentIndexInfo<Object> {

    public FakeIndexInfo(@JsonProperty("value") DetectionUnitSource value) {
        super(null, 0, null, 0, null, value, DocIndexType.TEXT, null, false, "FakeIndexInfo");
    }

    @Override
    protected String transformFormattedValue(String value) {
        return value;
    }

    /**
     * Produces a TextIndexInfo rather than a FakeIndexInfo, copying the fields and sharing the
     * same marker and value objects, with the lock forced to false.
     */
    @Override
    public DocumentIndexInfo<String> cloneIndex() {
        return new TextIndexInfo(getId(), getIdUnit(), getName(), getNumPage(), getMarker(), getValue(), getDocIndexType(), false, getSource());
    }

    @Override
    @JsonIgnore
    public boolean isDMSBaseValue() {
        return getFormattedValue()==null;
    }
}
