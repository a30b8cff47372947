/*
 * Abstract layer between AIndexInfo and the document indexes. It forwards every constructor
 * argument to AIndexInfo unchanged, and lets Jackson pick the concrete subclass from the name held
 * in the existing "type" property.
 */
package com.drarotro.easycapture.core.business.flatDetections.index;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.model.bean.DocIndexType;

/**
 * Informations de base sur l'index.
 */
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.EXISTING_PROPERTY,
        property = "type")
public abstract class IndexInfo extends AIndexInfo {
    /**
     * Same value as the constant in DocumentIndexInfo, which redeclares it and so hides this one
     * when it is read through that class or its subclasses.
     */
    public static final int DEFAULT_ID_UNIT = 1;

    @JsonCreator
    public IndexInfo(@JsonProperty("id") String id,
                     @JsonProperty("idUnit") int idUnit,
                     @JsonProperty("name") String name,
                     @JsonProperty("numPage") int numPage,
                     @JsonProperty("docIndexType")DocIndexType docIndexType,
                     @JsonProperty("lockValue") boolean lockValue,
                     @JsonProperty("type") String pType) {
        super(id, idUnit, name, numPage, docIndexType, lockValue, pType);

    }
}
