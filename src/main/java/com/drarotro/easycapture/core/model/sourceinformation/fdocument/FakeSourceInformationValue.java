package com.drarotro.easycapture.core.model.sourceinformation.fdocument;

import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.drarotro.easycapture.core.model.sourceinformation.ISourceInformationValue;

/**
 * A value of a source that has no zones: a text alone (e.g. read from a DMS or typed in).
 */
public class FakeSourceInformationValue implements ISourceInformationValue {

    private final String text;

    public FakeSourceInformationValue(String text) {
        this.text = text;
    }

    @Override
    public String text() {
        return text;
    }

    @Override
    public Rectangle getSubTextZone(int begin, int end) {
        return null;
    }
}
