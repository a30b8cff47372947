/*
 * Records the state history of one document as DocStateStatus entries holding user, state, date
 * and time since the previous state. The addDocState overloads stamp the current date and append.
 * getByDocState reads back the latest entry for a state.
 */
package com.drarotro.easycapture.core.model.bean;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.model.users.OBUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DocStatesManager {

    private List<DocStateStatus> docStateStatus;


    /**
     * The list is stored as given and may be null. The add methods create a list on demand, and
     * lookups treat null as empty.
     */
    public DocStatesManager(@JsonProperty("docStateStatuses") List<DocStateStatus> docStateStatus) {
        this.docStateStatus = docStateStatus;
    }

    public DocStatesManager() {
        this(new ArrayList<>());
    }


    public List<DocStateStatus> getDocStateStatus() {
        return docStateStatus;
    }

    public void setDocStateStatus(List<DocStateStatus> docStateStatus) {
        this.docStateStatus = docStateStatus;
    }



    public DocStateStatus getByDocState(DocumentState pDocumentState) {
        if(docStateStatus == null || pDocumentState == null) {
            return null;
        }

        DocStateStatus selectedDoc = null;
        for (DocStateStatus doc : docStateStatus) {
            if(doc.getState() == pDocumentState) {
                // Keeps the latest entry. With ENTRY_DONE entries dated 10:00 and 11:00, the 11:00
                // one wins wherever it sits in the list. On equal dates the first one found stays.
                if(selectedDoc == null || selectedDoc.getStateDate().before(doc.getStateDate())) {
                    selectedDoc = doc;
                }
            }
        }

        // With no VIDEOCODAGE_DONE entry, the latest ENTRY_DONE entry is returned instead, or null
        // if there is none.
        if(selectedDoc == null && pDocumentState == DocumentState.VIDEOCODAGE_DONE) {
            return getByDocState(DocumentState.ENTRY_DONE);
        }

        return selectedDoc;
    }

    public void addDocState(OBUser pUser, DocumentState pDocumentState, long msSincePreviousState) {
        if(pUser == null || pDocumentState == null) {
            return;
        }
        addDocState(pUser.getId(), pUser.getLogin(), pDocumentState, msSincePreviousState);
    }

    public void addDocState(String pUserID, String pUserName, DocumentState pDocumentState, long msSincePreviousState) {
        // A null user ID is accepted. Only a missing user name or state makes the call return
        // without adding anything.
        if(pUserName == null || pDocumentState == null) {
            return;
        }

        addDocState(new DocStateStatus(pUserID, pUserName, pDocumentState, new Date(), msSincePreviousState));
    }

    public void addDocState(DocStateStatus pDocStateStatus) {
        if(docStateStatus == null) {
            docStateStatus = new ArrayList<>();
        }

        docStateStatus.add(pDocStateStatus);
    }
}
