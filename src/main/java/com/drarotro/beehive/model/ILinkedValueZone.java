package com.drarotro.beehive.model;

import scala.Option;

/**
 * A linked value expected inside a zone of the document, when it has one.
 */
public interface ILinkedValueZone extends ILinkedValue {

    Option<IOBBeehiveZone> getValueZone();
}
