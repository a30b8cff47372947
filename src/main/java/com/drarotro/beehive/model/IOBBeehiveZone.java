package com.drarotro.beehive.model;

/**
 * A rectangular zone of a page, in pixels: (x1, y1) is the top left corner, (x2, y2) the bottom right one.
 */
public interface IOBBeehiveZone {

    double getX1();

    double getY1();

    double getX2();

    double getY2();
}
