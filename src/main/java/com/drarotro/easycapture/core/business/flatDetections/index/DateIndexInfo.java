/*
 * Date-valued document index record: it reads detected text as a Date and renders a Date back to
 * text, both through DateUtil. Values sent from the DMS are merged so that text already meaning
 * the same date is kept.
 */
package com.drarotro.easycapture.core.business.flatDetections.index;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.utils.DateUtil;
import com.drarotro.common.utils.IOBConfiguration;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitSource;
import com.drarotro.easycapture.core.business.flatDetections.IndexInfoSource;
import com.drarotro.easycapture.core.model.bean.DocIndexType;

import java.util.Date;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type")
public class DateIndexInfo extends DocumentIndexInfo<Date> {

    public DateIndexInfo(@JsonProperty("id") String id,
                         @JsonProperty("idUnit") int idUnit,
                         @JsonProperty("name") String name,
                         @JsonProperty("numPage") int numPage,
                         @JsonProperty("marker") DetectionUnitSource marker,
                         @JsonProperty("value") DetectionUnitSource value,
                         @JsonProperty("docIndexType") DocIndexType docIndexType,
                         @JsonProperty("lockValue") boolean lockValue,
                         @JsonProperty("source") IndexInfoSource pSource) {
        super(id, idUnit, name, numPage, marker, value, docIndexType, pSource, lockValue, "DateIndexInfo");
    }

    @Override
    protected Date transformFormattedValue(String value) {
        return DateUtil.formatStringToDate(value);
    }

    @Override
    protected String changeTextValue(Date date) {
        return DateUtil.format(date);
    }

    /**
     * Passes every current field into a new DateIndexInfo, whose type is again fixed to
     * "DateIndexInfo".
     */
    @Override
    public DocumentIndexInfo<Date> cloneIndex() {
        return new DateIndexInfo(getId(), getIdUnit(), getName(), getNumPage(), getMarker(), getValue(), getDocIndexType(), getLockValue(), getSource());
    }

    @Override
    @JsonIgnore
    public boolean isDMSBaseValue() {
        return getFormattedValue() == null;
    }

    @Override
    public void changeIndexInfoPropertiesFromDMS(String pValue, int idUnit, IOBConfiguration pConfiguration, boolean pLock) {
        if (getValue() == null) {
            setValue(new DetectionUnitSource(pValue));
        } else {
            Date parsedValue = DateUtil.formatStringToDate(pValue, pConfiguration.getString("tools.dms.format.date.DMSToCapture", "yyyy-MM-dd"));
            // seules les valeurs différentes doivent être changées
            if (parsedValue == null || !parsedValue.equals(this.getFormattedValue())) {
                getValue().setTextFromDMS(pValue);
            }
        }
        setLockValue(pLock);
        this.setIdUnit(idUnit);
    }

}
