/*
 * Holds a priorMessage flag, false by default, which CapturePriorityMailBox reads to rank a
 * DMSMessage 2 instead of 3. Also holds the nested SendDocument message.
 */
package com.drarotro.easycapture.core.actors.messages;

import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.output.dms.metadatas.DMSMetadataValue;
import com.drarotro.easycapture.core.model.users.OBUser;

import java.util.List;

public class DMSMessage {

    /**
     * notifie que ce message doit être traité en prioritaire
     */
    private boolean priorMessage = false;

    public boolean isPriorMessage() {
        return priorMessage;
    }

    public void setPriorMessage(boolean priorMessage) {
        this.priorMessage = priorMessage;
    }

    /**
     * Carries a DMS type id, the document, its metadata values and the user. Being a static nested
     * class, it has no priorMessage flag of its own.
     */
    public static class SendDocument {

        public final String idDMSType;
        public final DocumentBean documentBean;
        /**
         * The list is stored as passed, not copied, so later changes by the sender are visible
         * here.
         */
        public final List<DMSMetadataValue> values;

        public final OBUser user;

        public SendDocument(final String idDMSType, final DocumentBean documentBean,
                            final List<DMSMetadataValue> values, final OBUser user) {

            this.idDMSType = idDMSType;
            this.documentBean = documentBean;
            this.values = values;
            this.user = user;

        }

    }
}
