/*
 * A piece of text that maps a character range to a rectangle.
 */
package com.drarotro.easycapture.core.model.sourceinformation;

import com.drarotro.easycapture.core.model.physical.Rectangle;

public interface ISourceInformationValue {

    String text();

    Rectangle getSubTextZone(int begin, int end);
}
