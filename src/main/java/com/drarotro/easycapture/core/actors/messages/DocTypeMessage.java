/*
 * Holder for DeleteDocType, which carries the id of the document type to delete and the user.
 */
package com.drarotro.easycapture.core.actors.messages;

import com.drarotro.easycapture.core.model.users.OBUser;

public class DocTypeMessage {

    /**
     * Suppression d'un type de document
     */
    public static class DeleteDocType {
        public final String idDocType;
        public final OBUser dUser;

        public DeleteDocType(final String idDocType, final OBUser pUser) {
            this.idDocType = idDocType;
            this.dUser = pUser;
        }

    }


    /**
     * Private so the holder is never instantiated, only its nested message.
     */
    private DocTypeMessage() {
    }
}
