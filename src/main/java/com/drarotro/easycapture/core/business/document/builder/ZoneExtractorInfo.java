package com.drarotro.easycapture.core.business.document.builder;

import com.drarotro.easycapture.core.model.physical.Rectangle;

/**
 * Keep information about search zone to extract a value
 */
public class ZoneExtractorInfo {

    /**
     * The zone itself (where to start and where to end);
     */
    public Rectangle zone;

    /**
     * Define the type of the zone (impact the way information are found inside the zone)
     */
    public ExtractorZoneType zoneType;

    /**
     * Default constructor
     */
    public ZoneExtractorInfo() {}

    /**
     * Standard constructor
     * @param zone The zone itself (where to start and where to end)
     * @param zoneType The type of the zone (impact the way information are found inside the zone)
     */
    public ZoneExtractorInfo(final Rectangle zone, final ExtractorZoneType zoneType) {
        // Neither argument is checked or copied, so the caller's Rectangle is shared and either
        // field may be null.
        this.zone = zone;
        this.zoneType = zoneType;
    }
}
