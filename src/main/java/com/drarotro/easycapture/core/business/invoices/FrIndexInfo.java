/*
 * Describes one detected index: its id and name, the display text of its value, its page number,
 * the marker and value Values, the index type and where the detection came from. Instances are
 * built either by the Jackson creator or by the shorter constructor. After construction, only the
 * display text and the source can change.
 */
package com.drarotro.easycapture.core.business.invoices;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.business.flatDetections.INDEX_INFO_SOURCE;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.model.docData.Value;

public  class FrIndexInfo  {
    private String id;
    private String name;
    private String valueAff;
    private int numPage;

    /**
     * Marker and value are left out of JSON when null, and the marker is always null after the
     * shorter constructor.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private Value marker;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private Value value;

    private DocIndexType docIndexType;
    /**
     * The NONE default survives only with the shorter constructor; the full constructor always
     * assigns the given source, even when it is null.
     */
    private INDEX_INFO_SOURCE source =INDEX_INFO_SOURCE.NONE;

    @JsonCreator
    public FrIndexInfo(@JsonProperty("id") String id,
                       @JsonProperty("name") String name,
                       @JsonProperty("valueAff") String valueAff,
                       @JsonProperty("numPage") int numPage,
                       @JsonProperty("marker") Value marker,
                       @JsonProperty("value") Value value,
                       @JsonProperty("docIndexType") DocIndexType docIndexType,
                       @JsonProperty("source") INDEX_INFO_SOURCE source) {
        this.id = id;
        this.name = name;
        this.valueAff = valueAff;
        this.numPage = numPage;
        this.marker = marker;
        this.value = value;
        this.docIndexType = docIndexType;
        this.source = source;
    }

    /**
     * Leaves the marker null, the page number at 0 and the source at its NONE default.
     */
    public FrIndexInfo( String id, String name, String valueAff,Value value, DocIndexType docIndexType) {
        this.id = id;
        this.name = name;
        this.valueAff = valueAff;
        this.numPage = 0;
        this.value = value;
        this.docIndexType = docIndexType;
    }

    public INDEX_INFO_SOURCE getSource() {
        return source;
    }

    public void setSource(INDEX_INFO_SOURCE source) {this.source = source;}

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getValueAff() {
        return valueAff;
    }
    /**
     * valueAff takes part in equals and hashCode, so changing it on an instance used as a hash set
     * element or map key breaks lookups of that entry.
     */
    public void setValueAff(String val) {valueAff=val;}
    public int getNumPage() {
        return numPage;
    }

    public Value getMarker() {
        return marker;
    }

    public Value getValue() {
        return value;
    }

    public DocIndexType getDocIndexType() {
        return docIndexType;
    }



    /**
     * Compares id, name, display text, page, marker and value, and ignores the index type and
     * source. The getClass() check keeps a subclass instance from matching a plain FrIndexInfo.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FrIndexInfo indexInfo = (FrIndexInfo) o;

        if (numPage != indexInfo.numPage) return false;
        if (id != null ? !id.equals(indexInfo.id) : indexInfo.id != null) return false;
        if (marker != null ? !marker.equals(indexInfo.marker) : indexInfo.marker != null) return false;
        if (name != null ? !name.equals(indexInfo.name) : indexInfo.name != null) return false;
        if (value != null ? !value.equals(indexInfo.value) : indexInfo.value != null) return false;
        if (valueAff != null ? !valueAff.equals( indexInfo.valueAff) : indexInfo.valueAff != null)
            return false;
        return true;
    }

    /**
     * Hashes the same six fields that equals compares, using the 31-multiplier pattern, so equal
     * objects produce equal hashes.
     */
    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (valueAff != null ? valueAff.hashCode() : 0);
        result = 31 * result + numPage;
        result = 31 * result + (marker != null ? marker.hashCode() : 0);
        result = 31 * result + (value != null ? value.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "FrIndexInfo{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", valueAff='" + valueAff + '\'' +
                ", numPage=" + numPage +
                '}';
    }
}
