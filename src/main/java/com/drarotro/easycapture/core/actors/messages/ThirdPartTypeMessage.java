/*
 * Holder for DeleteThirdPartType, which carries the id of the third-party type to delete and the
 * user.
 */
package com.drarotro.easycapture.core.actors.messages;

import com.drarotro.easycapture.core.model.users.OBUser;

public class ThirdPartTypeMessage {

    /**
     * Suppression d'un type de tiers
     */
    public static class DeleteThirdPartType {
        public final String idThirdPartType;
        /**
         * Named dUser here although the constructor argument is pUser.
         */
        public final OBUser dUser;

        public DeleteThirdPartType(final String idThirdPartType, final OBUser pUser) {
            this.idThirdPartType = idThirdPartType;
            this.dUser = pUser;
        }

    }

    /**
     * Private so only the nested message is created.
     */
    private ThirdPartTypeMessage() {
    }
}
