/*
 * OCR options passed to ImageInput.apply, carrying only an autorotate flag set by the constructor.
 */
package com.drarotro.easycapture.core.modelTools.rdocument.io.imageInputImpl;

public class OCRParams {

    private boolean autorotate = true;

    public OCRParams(boolean autorotate) {
        this.autorotate = autorotate;
    }

    public boolean isAutorotate() {
        return autorotate;
    }
}
