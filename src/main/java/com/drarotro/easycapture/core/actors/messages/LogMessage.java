/*
 * Holder for AddLog, an immutable message wrapping one Log.
 */
package com.drarotro.easycapture.core.actors.messages;

import com.drarotro.easycapture.core.model.logs.Log;

public class LogMessage {


    /**
     * Message d'ajout d'un log
     */
    public static class AddLog {

        public final Log log;

        public AddLog(Log log) {
            this.log = log;
        }

    }
}
