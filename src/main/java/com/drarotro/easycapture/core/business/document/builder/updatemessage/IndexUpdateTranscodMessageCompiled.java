/*
 * Gathers, for one extractor id fixed at construction, the transport entries added and those
 * removed, in two lists that start empty and are only appended to here.
 */
package com.drarotro.easycapture.core.business.document.builder.updatemessage;

import com.drarotro.easycapture.core.business.document.builder.transcoder.TranscodTransport;

import java.util.ArrayList;

public class IndexUpdateTranscodMessageCompiled {
    private final String idExtractor;
    private ArrayList<TranscodTransport> transcodTransportsAdded = new ArrayList<>();
    private ArrayList<TranscodTransport> transcodTransportsRemoved = new ArrayList<>();

    public IndexUpdateTranscodMessageCompiled(String idExtractor) {
        this.idExtractor = idExtractor;
    }

    public String getIdExtractor() {
        return idExtractor;
    }

    /**
     * Returns the live lists, so changes made by callers reach this object.
     */
    public ArrayList<TranscodTransport> getTranscodTransportsAdded() {
        return transcodTransportsAdded;
    }

    public ArrayList<TranscodTransport> getTranscodTransportsRemoved() {
        return transcodTransportsRemoved;
    }

    /**
     * Accepts nulls and duplicates; ArrayList.add always returns true.
     */
    public boolean addTranscodTransportsAdded(TranscodTransport transcodTransport) {
        return transcodTransportsAdded.add(transcodTransport);
    }

    public boolean addTranscodTransportsRemoved(TranscodTransport transcodTransport) {
        return transcodTransportsRemoved.add(transcodTransport);
    }
}
