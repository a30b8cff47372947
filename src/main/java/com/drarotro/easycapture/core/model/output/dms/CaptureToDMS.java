/*
 * Links a capture field to a DMS metadata entry, given by its id and display name, together with
 * the index type and the document type it applies to. Jackson builds it from JSON through the
 * five-argument constructor. The two shorter constructors leave idCaptureField null, and the
 * two-argument one also leaves type and docType null, so callers fill those in through the
 * setters.
 */
package com.drarotro.easycapture.core.model.output.dms;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.template.DocumentType;

public class CaptureToDMS {
    private String           idCaptureField;
    private String           idDMSMetadata;
    private String           nameDMSMetadata;
    private DocumentType     docType;
    private DocIndexType     type;

    /**
     * The JSON key is docType even though the parameter is named documentType, so the serialized
     * form matches the field and its getter.
     */
    @JsonCreator
    public CaptureToDMS(@JsonProperty("idCaptureField") String idCaptureField, @JsonProperty("idDMSMetadata") String idDMSMetadata, @JsonProperty("nameDMSMetadata") String nameDMSMetadata, @JsonProperty("type") DocIndexType type, @JsonProperty("docType") DocumentType documentType) {
        this.idCaptureField = idCaptureField;
        this.idDMSMetadata = idDMSMetadata;
        this.nameDMSMetadata = nameDMSMetadata;
        this.type = type;
        this.docType = documentType;
    }

    /**
     * Only the metadata id and name are set; idCaptureField, type and docType stay null until the
     * setters are called.
     */
    public CaptureToDMS(String idDMSMetadata, String nameDMSMetadata) {
        this.idDMSMetadata = idDMSMetadata;
        this.nameDMSMetadata = nameDMSMetadata;
    }

    /**
     * idCaptureField stays null here and must be set before the capture field link is usable.
     */
    public CaptureToDMS(String idDMSMetadata, String nameDMSMetadata, DocIndexType type, DocumentType docType) {
        this.idDMSMetadata = idDMSMetadata;
        this.nameDMSMetadata = nameDMSMetadata;
        this.type = type;
        this.docType = docType;
    }

    public String getIdCaptureField() {
        return idCaptureField;
    }

    public void setIdCaptureField(String idCaptureField) {
        this.idCaptureField = idCaptureField;
    }

    public String getIdDMSMetadata() {
        return idDMSMetadata;
    }

    public void setIdDMSMetadata(String idDMSMetadata) {
        this.idDMSMetadata = idDMSMetadata;
    }

    public DocIndexType getType() {
        return type;
    }

    public void setType(DocIndexType type) {
        this.type = type;
    }

    public DocumentType getDocType() {
        return docType;
    }

    public void setDocType(DocumentType docType) {
        this.docType = docType;
    }

    public String getNameDMSMetadata() {
        return nameDMSMetadata;
    }

    public void setNameDMSMetadata(String nameDMSMetadata) {
        this.nameDMSMetadata = nameDMSMetadata;
    }
}
