/*
 * Holds a list of DocumentInformation entries, a long document count and a list of DMSTask filters
 * for JSON transfer. Jackson builds it through the annotated constructor, and the no-argument
 * constructor gives an empty result. The count is stored on its own and is never derived from the
 * list.
 */
package com.drarotro.easycapture.core.model.bean;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.model.output.dms.workflow.DMSTask;

import java.util.Collections;
import java.util.List;

public class DocumentInfoContainer {

    private List<DocumentInformation> documentInformations;
    /**
     * Set only through the constructor or setter; nothing here ties it to
     * documentInformations.size(), so the two can differ.
     */
    private long countDocuments;
    private List<DMSTask> filterTasks;

    @JsonCreator
    public DocumentInfoContainer (
            @JsonProperty("documentInformations") List<DocumentInformation> documentInformations,
            @JsonProperty("countDocuments") long countDocuments,
            @JsonProperty("filterTasks") List<DMSTask> filterTasks){
        this.documentInformations = documentInformations;
        this.countDocuments = countDocuments;
        this.filterTasks = filterTasks;
    }
    /**
     * Gives an immutable empty list and a zero count but leaves filterTasks null, so callers of
     * getFilterTasks must handle null, and entries must be supplied through
     * setDocumentInformations rather than added to this list.
     */
    public DocumentInfoContainer() {
        this.documentInformations = Collections.emptyList();
        this.countDocuments = 0;
    }

    public List<DMSTask> getFilterTasks() {
        return filterTasks;
    }

    public void setFilterTasks(List<DMSTask> filterTasks) {
        this.filterTasks = filterTasks;
    }

    public List<DocumentInformation> getDocumentInformations() {
        return documentInformations;
    }

    public void setDocumentInformations(List<DocumentInformation> documentInformations) {
        this.documentInformations = documentInformations;
    }

    public long getCountDocuments() {
        return countDocuments;
    }

    public void setCountDocuments(long countDocuments) {
        this.countDocuments = countDocuments;
    }

}
