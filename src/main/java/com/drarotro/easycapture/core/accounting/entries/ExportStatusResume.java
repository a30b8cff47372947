/*
 * Carries the export state of one document: its identifier, a TaskStatus for the export and a
 * block flag, with no logic beyond getters and setters. The constructor parameters are bound to
 * the JSON names idDocument, exportStatus and block, which match the properties the getters
 * expose, including getBlock for the boolean.
 */
package com.drarotro.easycapture.core.accounting.entries;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.model.output.dms.workflow.TaskStatus;

public class ExportStatusResume {
    
    private String idDocument;
    private TaskStatus exportStatus;
    private boolean block;
    
    public ExportStatusResume(@JsonProperty("idDocument") String pIdDocument, @JsonProperty("exportStatus") TaskStatus pExportStatus, @JsonProperty("block") boolean pBlock) {
        this.idDocument=pIdDocument;
        this.exportStatus=pExportStatus;
        this.block=pBlock;
    }        
    
    public String getIdDocument() {
        return idDocument;
    }
    
    public void setIdDocument(String idDocument) {
        this.idDocument = idDocument;
    }
    
    public TaskStatus getExportStatus() {
        return exportStatus;
    }
    
    public void setExportStatus(TaskStatus exportStatus) {
        this.exportStatus = exportStatus;
    }
    
    public boolean getBlock() {
        return this.block;
    }
    
    public void setBlock(boolean block) {
        this.block=block;
    }    

}
