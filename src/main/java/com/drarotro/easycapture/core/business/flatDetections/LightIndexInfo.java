/*
 * Holds a numeric view of an index: id, idUnit and a Double value. fromIndexInfoList builds
 * instances from DocumentIndexInfo entries through the private constructor, which parses the value
 * text as an amount with DataUtil. Entries without usable text or a parsed value are dropped along
 * the way.
 */
package com.drarotro.easycapture.core.business.flatDetections;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class LightIndexInfo {
    /**
     * Boxed, although the JSON constructor and the setter take a primitive double. Only the
     * converting constructor assigns it from the parse result, and fromIndexInfoList checks that
     * result for null.
     */
    private Double value;
    private String id;
    private int idUnit;

    @JsonCreator
    public LightIndexInfo(@JsonProperty("id") String id, @JsonProperty("value") double value, @JsonProperty("idUnit") int idUnit){
        this.id = id;
        this.value = value;
        this.idUnit = idUnit;
    }

    public Double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getIdUnit() {
        return idUnit;
    }

    public void setIdUnit(int idUnit) {
        this.idUnit = idUnit;
    }

    /**
     * Needs info.getValue() and its text to be non-null. fromIndexInfoList filters out entries
     * that fail this before calling it.
     */
    private LightIndexInfo(DocumentIndexInfo info){
        this.id = info.getId();
        this.idUnit = info.getIdUnit();
        this.value = DataUtil.parseStringAmountToDouble(info.getValue().getText());
    }

    /**
     * A null list gives a new empty list. An entry is kept, in order, only if it is non-null, has
     * non-empty text and parses to a non-null value, so the result can be shorter than the input.
     */
    public static List<LightIndexInfo> fromIndexInfoList(List<DocumentIndexInfo> indexInfo){
        if(indexInfo != null){
            return indexInfo.stream()
                    .filter(info -> info != null && info.getValue() != null && info.getValue().getText() != null && !info.getValue().getText().isEmpty())
                    .map(LightIndexInfo::new)
                    .filter(li -> li.getValue() != null)
                    .collect(Collectors.toList());
        }else{
            return new ArrayList<>();
        }
    }

}
