/*
 * A single keyword with a zone stored in percentages, plus a favorite flag.
 * changeZoneInPercentFrom turns that zone into a pixel zone for a given page rectangle, and
 * getValueZone exposes the pixel zone only after that conversion has happened. Subclasses set the
 * type and decide what getObj returns.
 */
package com.drarotro.easycapture.core.model.part.keyword;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.beehive.model.ILinkedValueZone;
import com.drarotro.beehive.model.IOBBeehiveZone;
import com.drarotro.easycapture.core.model.physical.Rectangle;

import scala.Option;

public abstract class Keyword extends AKeyword implements ILinkedValueZone {

    protected String keyword;
    protected Rectangle zone;

    /**
     * Not filled by the constructor; only changeZoneInPercentFrom writes it.
     */
    private Rectangle zoneInPixel;

    private boolean favorite;

    @JsonCreator
    public Keyword(@JsonProperty("zone") Rectangle zone, @JsonProperty("type") String type,
                   @JsonProperty("keyword") String keyword, @JsonProperty("favorite") boolean favorite) {
        super(type);
        this.zone = zone;
        this.keyword = keyword;
        this.favorite = favorite;
    }

    public String getKeyword() {
        return this.keyword;
    }

    @JsonIgnore
    public Object getObj() { return null; }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Empty until a non-empty pixel zone has been computed.
     */
    @JsonIgnore
    public Option<IOBBeehiveZone> getValueZone() {
        if(zoneInPixel != null && !zoneInPixel.isEmpty()) {
            return Option.apply(zoneInPixel);
        }
        return Option.empty();
    }

    @JsonIgnore
    public Rectangle getConcreteZone() {
        return this.zone;
    }

    public void setZone(Rectangle zone) {
        this.zone = zone;
    }

    public IOBBeehiveZone getZone() {
        return zone;
    }

    /**
     * Scales each coordinate by the source width (X2) or height (Y2) over 100; for example x1 = 10
     * on a 2000-wide page gives 200. A null zone or a null source leaves the earlier pixel zone as
     * it was.
     */
    @Override
    public void changeZoneInPercentFrom(Rectangle source) {
        if(zone != null && source != null) {
            zoneInPixel = new Rectangle(zone.getX1() * source.getX2()/100.0, zone.getY1() * source.getY2()/100.0
                     , zone.getX2() * source.getX2()/100.0, zone.getY2() * source.getY2()/100.0);
        }
    }

    /**
     * Only the keyword text counts; a keyword with a zone but no text is empty.
     */
    @Override
    @JsonIgnore
    public boolean isEmpty() {
        return keyword == null || keyword.isEmpty();
    }

    @Override
    public boolean getFavorite() {
        return this.favorite;
    }

    public void setFavorite(boolean favorite) { this.favorite = favorite; }
}
