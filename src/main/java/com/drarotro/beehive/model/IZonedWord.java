package com.drarotro.beehive.model;

import scala.Option;

/**
 * A word read on a document, with the zone where it was read when it is known.
 */
public interface IZonedWord {

    Option<IOBBeehiveZone> getZone();

    String getWord();
}
