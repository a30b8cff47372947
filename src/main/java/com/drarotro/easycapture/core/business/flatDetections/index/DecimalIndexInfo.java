/*
 * Double-valued document index record: text is read as an amount through
 * DataUtil.parseStringAmountToDouble and written back with the shared decimal pattern. A missing
 * or near-zero amount counts as a DMS base value.
 */
package com.drarotro.easycapture.core.business.flatDetections.index;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.SharedVariables;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitSource;
import com.drarotro.easycapture.core.business.flatDetections.IndexInfoSource;
import com.drarotro.easycapture.core.model.bean.DocIndexType;

import java.text.DecimalFormat;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type")
public class DecimalIndexInfo
    extends DocumentIndexInfo<Double> {

  public DecimalIndexInfo(@JsonProperty("id") String id,
      @JsonProperty("idUnit") int idUnit,
      @JsonProperty("name") String name,
      @JsonProperty("numPage") int numPage,
      @JsonProperty("marker") DetectionUnitSource marker,
      @JsonProperty("value") DetectionUnitSource value,
      @JsonProperty("docIndexType") DocIndexType docIndexType,
      @JsonProperty("lockValue") boolean lockValue,
      @JsonProperty("source") IndexInfoSource pSource) {
    super(id, idUnit, name, numPage, marker, value, docIndexType, pSource, lockValue,"DecimalIndexInfo");
  }

  @Override
  protected Double transformFormattedValue(String value) {
    return DataUtil.parseStringAmountToDouble(value);
  }

  @Override
  protected String changeTextValue(Double value) {
    if (value == null)
      return "";
    try {
      DecimalFormat df = new DecimalFormat(SharedVariables.getInstance().getDecimalFormat());
      return DataUtil.parseStringAmountWithSign(df.format(value));
    } catch (IllegalArgumentException e) {
      return value.toString();
    }
  }

  @Override
  public DocumentIndexInfo<Double> cloneIndex() {
    return new DecimalIndexInfo(getId(), getIdUnit(), getName(), getNumPage(), getMarker(), getValue(), getDocIndexType(), getLockValue(), getSource());
  }

  @Override
  @JsonIgnore
  public boolean isDMSBaseValue() {
    return getFormattedValue() == null || DataUtil.almostZero(getFormattedValue());
  }

}
