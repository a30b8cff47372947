/*
 * One numbered part of a source: its position zone, a callback walk over its values, and a
 * detection built from the content inside a given zone.
 */
package com.drarotro.easycapture.core.model.sourceinformation;

import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitSource;
import com.drarotro.easycapture.core.model.physical.IOBZone;

import java.util.function.Consumer;

public interface ISourceInformationPart {

    public int getPartNumber();

    public IOBZone getPosition();

    public void readSourceInformationValues(Consumer<ISourceInformationValue> pConsumer);

    public DetectionUnitSource getDetectionFromZone(IOBZone area);

}
