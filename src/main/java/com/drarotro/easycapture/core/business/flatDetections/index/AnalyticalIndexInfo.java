/*
 * Index record that holds an AVentilateGrid next to the shared identity fields it inherits through
 * IndexInfo. Jackson builds it through the annotated constructor, and its type is always set to
 * "AnalyticalIndexInfo", so the pType argument has no effect on it.
 */
package com.drarotro.easycapture.core.business.flatDetections.index;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AVentilateGrid;
import com.drarotro.easycapture.core.model.bean.DocIndexType;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type")
public class AnalyticalIndexInfo
    extends IndexInfo {

  private AVentilateGrid ventilateGrid;

  @JsonCreator
  public AnalyticalIndexInfo(
      @JsonProperty("id") String id,
      @JsonProperty("idUnit") int idUnit, @JsonProperty("name") String name,
      @JsonProperty("numPage") int numPage, @JsonProperty("docIndexType") DocIndexType docIndexType, @JsonProperty("pType") String pType,
      @JsonProperty("lockValue") boolean lockValue,
      @JsonProperty("ventilateGrid") AVentilateGrid ventilateGrid) {
    super(id, idUnit, name, numPage, docIndexType, lockValue, "AnalyticalIndexInfo");
    this.ventilateGrid = ventilateGrid;
  }

  public AVentilateGrid getVentilateGrid() {
    return ventilateGrid;
  }

  public void setVentilateGrid(AVentilateGrid ventilateGrid) {
    this.ventilateGrid = ventilateGrid;
  }

  /**
   * All three overrides are empty, so formatting, trimming or filling from capture, including when
   * an ArticleLineInfo forwards these calls, leaves the grid and every other field unchanged.
   */
  @Override
  public void formatIndex() {

  }

  @Override
  public void trimValue() {

  }

  @Override
  public void fillTextPropositionByCapture() {

  }
}
