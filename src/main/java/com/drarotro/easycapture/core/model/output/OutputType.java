package com.drarotro.easycapture.core.model.output;

import com.drarotro.easycapture.core.model.bean.output.DocumentOutput;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutputDMS;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutputFolder;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutputScript;

import java.util.Calendar;

/**
 * Définition de la sortie du document :
 * - DMS        :   envoi vers un DMS (GED)
 * - FOLDER     :   envoi vers un dossier
 * - SCRIPT     :   envoi via un script
 */
public enum OutputType {
    DMS,
    FOLDER,
    SCRIPT;

    /**
     * Each call builds a new output bean, and SCRIPT is stamped with the current time at that
     * moment. The default branch is never taken while only these three constants exist.
     */
    public DocumentOutput getDocumentOutput() {

        switch (this) {
            case DMS:
                return new DocumentOutputDMS();
            case FOLDER:
                return new DocumentOutputFolder();
            case SCRIPT:
                return new DocumentOutputScript(Calendar.getInstance().getTime());
            default:
                return null;
        }
    }

}
