/*
 * Holds the override transcoding values and a flag, both read by Jackson from the JSON properties
 * named in the constructor. Callers working through IValueTranscoder get the values via
 * getITranscodValues, which passes the typed list to ListOperationUtils.filterAndCastList with
 * ITranscodValue.class.
 */
package com.drarotro.easycapture.core.business.document.builder.transcoder.override;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.business.document.builder.transcoder.ITranscodValue;
import com.drarotro.easycapture.core.business.document.builder.transcoder.IValueTranscoder;

import java.util.List;

/*
 * 
 * Contains transcoding information for a template, and ways to do it. 
 * 
 * This one simply overrides the extracted value by a choosed transcoded value
 * 
 * 
 * 
 *  */
public class OverrideValueTranscoder implements IValueTranscoder {
    private List<OverrideTranscodValue> transcodValues;

    /**
     * Read through getActivateEqualValuesIndexSection, the accessor the IValueTranscoder interface
     * exposes.
     */
    private boolean activateEqualValuesIndexSection;

    @JsonCreator
    public OverrideValueTranscoder(@JsonProperty("transcodValues") List<OverrideTranscodValue> transcodValues, @JsonProperty("activateEqualValuesIndexSection") boolean activateEqualValuesIndexSection) {
        this.transcodValues = transcodValues;
        this.activateEqualValuesIndexSection = activateEqualValuesIndexSection;
    }

    public List<OverrideTranscodValue> getTranscodValues() {
        return transcodValues;
    }

    public void setTranscodValues(List<OverrideTranscodValue> transcodValues) {
        this.transcodValues = transcodValues;
    }

    /**
     * JsonIgnore keeps this derived view out of the JSON, so only transcodValues is written and
     * read back.
     */
    @Override
    @JsonIgnore
    public List<ITranscodValue> getITranscodValues() {
        return ListOperationUtils.filterAndCastList(getTranscodValues(), ITranscodValue.class);
    }

    public void setActivateEqualValuesIndexSection(boolean activateEqualValuesIndexSection) {
        this.activateEqualValuesIndexSection = activateEqualValuesIndexSection;
    }

    /**
     * The getter uses the get prefix instead of is, so the explicit name keeps the serialized key
     * the same as the constructor's key.
     */
    @Override
    @JsonProperty("activateEqualValuesIndexSection")
    public boolean getActivateEqualValuesIndexSection() {
        return activateEqualValuesIndexSection;
    }

}
