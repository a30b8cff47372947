package com.drarotro.easycapture.core.business.document.utils;

import com.drarotro.beehive.model.IOBBeehiveZone;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.easycapture.core.business.document.builder.ExtendedZoneSearch;
import com.drarotro.easycapture.core.business.document.builder.ZoneExtractorInfo;
import com.drarotro.easycapture.core.model.docData.DocElements;
import com.drarotro.easycapture.core.model.docData.Value;

import java.util.List;
import java.util.stream.Collectors;

public class DocElementZoneFilter {

    /**
     * Returns elements unchanged when zoneInfo is null or when the zone type has no case below.
     * Rectangles are compared against the zone after percentageToFixedValues maps it onto
     * pZonePage, never against zoneInfo.zone directly.
     */
    public static DocElements Filter(DocElements elements, ZoneExtractorInfo zoneInfo, IOBBeehiveZone pZonePage , ExtendedZoneSearch searchMode) {
        if (zoneInfo == null) {
            return elements; //return without change
        }
        IOBBeehiveZone withFixedValues = DataUtil.percentageToFixedValues(zoneInfo.zone, pZonePage);
        switch (zoneInfo.zoneType) {
            case ZoneFixe:
                return FilterZoneFixe(elements, withFixedValues,50); //search 50 around the zone

            case VerticalZoning:
                return FilterVerticalZoning(elements, withFixedValues, searchMode);

            case HorizontalZoning:
                return FilterHorizontalZoning(elements, withFixedValues, searchMode);

            case HorizontalAndVerticalZoning:
                return FilterHorizontalAndVerticalFixe(elements, withFixedValues, searchMode);


        }
        return elements;
    }


    /**
     * Keeps values whose rectangle lies wholly inside the zone grown by margin on every side. Null
     * values and values without a rectangle are dropped, and null elements gives null. With zone
     * x1=100, x2=300 and margin 50, a value passes on x only if its x1 >= 50 and its x2 <= 350.
     */
    private static DocElements FilterZoneFixe(DocElements elements, IOBBeehiveZone zone, int margin){
        if (elements != null) {
            String name = elements.getKey();
            List<Value> values = elements.getValue();

            List<Value> filtredValues = values.stream()
                    .filter(v -> v != null)
                    .filter(v -> v.rectangle != null )
                    .filter(v -> v.rectangle.getX1() >= zone.getX1() - margin)
                    .filter(v -> v.rectangle.getY1() >= zone.getY1() - margin)
                    .filter(v -> v.rectangle.getX2() <= zone.getX2() + margin)
                    .filter(v -> v.rectangle.getY2() <= zone.getY2() + margin)
                    .collect(Collectors.toList());
            return new DocElements(name, filtredValues);
        }
        return null;
    }

    /**
     * Outside EXTENDED_ZONE mode, a non-empty strict-zone result wins and an empty one falls back
     * to the band. In EXTENDED_ZONE mode the band is always used, so the strict-zone values also
     * appear in it.
     */
    private static DocElements FilterHorizontalZoning(DocElements elements, IOBBeehiveZone zone, ExtendedZoneSearch searchMode) {
        if (elements != null) {
            //horizontal search means, take all the text from the beginning (x1) to the end (x2) of the page; first try the strict zone
            DocElements firstZoneElement = FilterZoneFixe(elements, zone,0);

            //if extendedsearch is enbaled, we always take what is outside the real fixed zone
            if (!searchMode.equals(ExtendedZoneSearch.EXTENDED_ZONE) && firstZoneElement.getValue().size() != 0) {
                return firstZoneElement; //return what we found in the strict fixted zone
            }

            String name = elements.getKey();
            List<Value> values = elements.getValue();
            // The band is the zone's y range at any x, since only y1 and y2 are checked.
            List<Value> filtredValues = values.stream()
                    .filter(v -> v != null)
                    .filter(v -> v.rectangle != null)
                    .filter(v -> v.rectangle.getY1() >= zone.getY1())
                    .filter(v -> v.rectangle.getY2() <= zone.getY2())
                    .collect(Collectors.toList());

            return new DocElements(name, filtredValues);
        }
        return null;
    }

    private static DocElements FilterVerticalZoning(DocElements elements, IOBBeehiveZone zone, ExtendedZoneSearch searchMode) {
        if (elements != null) {
            //vertical search means, take all the text from the beginning (y1) to the end (y2) of the page; first try the strict zone
            DocElements firstZoneElement = FilterZoneFixe(elements, zone,0);

            //if extendedsearch is enbaled, we always take what is outside the real fixed zone
            if (!searchMode.equals(ExtendedZoneSearch.EXTENDED_ZONE) && firstZoneElement.getValue().size() != 0) {
                return firstZoneElement; //return what we found in the strict fixted zone
            }

            String name = elements.getKey();
            List<Value> values = elements.getValue();
            // Only x1 and x2 are checked, so a value at any y passes if it fits the zone's x
            // range.
            List<Value> filtredValues = values.stream()
                    .filter(v -> v != null)
                    .filter(v -> v.rectangle != null)
                    .filter(v -> v.rectangle.getX1() >= zone.getX1())
                    .filter(v -> v.rectangle.getX2() <= zone.getX2())
                    .collect(Collectors.toList());

            return new DocElements(name, filtredValues);
        }
        return null;
    }

    /**
     * Unlike the other modes, a null zone also yields null here.
     */
    private static DocElements FilterHorizontalAndVerticalFixe(DocElements elements, IOBBeehiveZone zone, ExtendedZoneSearch searchMode){
        if (elements != null && zone != null) {

            DocElements firstZoneElement = FilterZoneFixe(elements, zone,0);
            //if extendedsearch is enbaled, we always take what is outside the real fixed zone
            if (!searchMode.equals(ExtendedZoneSearch.EXTENDED_ZONE) && firstZoneElement.getValue().size() != 0) {
                return firstZoneElement; //return what we found in the strict fixted zone
            }

            String name = elements.getKey();
            List<Value> values = elements.getValue();
            // A value passes if it fits the zone's column or the zone's row, so the kept area is a
            // cross through the zone, not the zone itself.
            List<Value> filtredValues = values.stream()
                    .filter(v -> v != null)
                    .filter(v -> v.rectangle != null)
                    .filter(v -> (v.rectangle.getX1() >= zone.getX1() && v.rectangle.getX2() <= zone.getX2()) ||
                            (v.rectangle.getY1() >= zone.getY1() && v.rectangle.getY2() <= zone.getY2()))
                    .collect(Collectors.toList());

            return new DocElements(name, filtredValues);
        }
        return null;
    }

}
