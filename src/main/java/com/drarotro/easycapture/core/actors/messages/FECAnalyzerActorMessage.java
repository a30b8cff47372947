/*
 * Holder for AnalyzeFecFile, carrying the FEC file, the buyer ID and an overrideTemplate flag.
 */
package com.drarotro.easycapture.core.actors.messages;

import java.io.File;

public class FECAnalyzerActorMessage {

    /**
     * Messages envoyés aux Actors de l'analyse des FEC
     */
    public static class AnalyzeFecFile {
        public final File fecFile;
        public final String buyerID;
        public final boolean overrideTemplate;

        public AnalyzeFecFile(final File fecFile, String buyerID, final boolean overrideTemplate) {
            this.fecFile = fecFile;
            this.buyerID = buyerID;
            this.overrideTemplate = overrideTemplate;
        }


    }


    /**
     * Private so only the nested message is created.
     */
    private FECAnalyzerActorMessage() {
    }

}
