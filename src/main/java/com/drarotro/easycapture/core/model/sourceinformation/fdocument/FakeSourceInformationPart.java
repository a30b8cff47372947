/*
 * Wraps a part number and a list of values kept in memory. It has no position, and its detection
 * ignores the requested zone and joins the text of every value. A null value list gives no
 * callbacks when values are read and an empty detection text.
 */
package com.drarotro.easycapture.core.model.sourceinformation.fdocument;

import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitSource;
import com.drarotro.easycapture.core.model.physical.IOBZone;
import com.drarotro.easycapture.core.model.sourceinformation.ISourceInformationPart;
import com.drarotro.easycapture.core.model.sourceinformation.ISourceInformationValue;

import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

public class FakeSourceInformationPart implements ISourceInformationPart {

    private int partNumber;
    private List<FakeSourceInformationValue> values;

    public FakeSourceInformationPart(int partNumber, List<FakeSourceInformationValue> values) {
        this.partNumber = partNumber;
        this.values = values;
    }

    public void setPartNumber(int partNumber) {
        this.partNumber = partNumber;
    }

    public List<FakeSourceInformationValue> getValues() {
        return values;
    }

    public void setValues(List<FakeSourceInformationValue> values) {
        this.values = values;
    }

    @Override
    public int getPartNumber() {
        return partNumber;
    }

    @Override
    public IOBZone getPosition() {
        return null;
    }

    @Override
    public void readSourceInformationValues(Consumer<ISourceInformationValue> pConsumer) {
        // Does nothing when either the values or the consumer is null; otherwise each value
        // reaches the consumer in list order.
        if (values != null && pConsumer != null) {
            values.forEach(pConsumer);
        }
    }

    @Override
    public DetectionUnitSource getDetectionFromZone(IOBZone area) {
        // The area argument is not used. Values with texts "a" and "b" always give "a\nb", passed
        // as both text fields with a null rectangle.
        String textResult = values != null ? values.stream().map(FakeSourceInformationValue::text).collect(Collectors.joining("\n")) : "";
        return new DetectionUnitSource(textResult, null, textResult);
    }
}
