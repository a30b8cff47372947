/*
 * Holder for ExportDB, an immutable message carrying a DbExportResult.
 */
package com.drarotro.easycapture.core.actors.messages;

import com.drarotro.easycapture.core.services.db.DbExportResult;

public class DBMessage {

    /**
     * Message d'export de la DB
     */
    public static class ExportDB {

        public final DbExportResult dbExportResult;

        public ExportDB(DbExportResult dbExportResult) {
            this.dbExportResult = dbExportResult;
        }

    }

    /**
     * Throws even when called through reflection, so only the nested message is ever created.
     */
    private DBMessage() {
        throw new IllegalAccessError("Utility class");
    }
}
