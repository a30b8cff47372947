/*
 * Two packaging options; isZipFile is true only for ZIP_WITH_PDF_FILE.
 */
package com.drarotro.easycapture.core.accounting.template.export;

public enum CompactExport {
    FILE_ALONE,
    ZIP_WITH_PDF_FILE;

    public boolean isZipFile(){
        return this.equals(ZIP_WITH_PDF_FILE);
    }
}
