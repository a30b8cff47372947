/*
 * Checks Rectangle.fromString: four numbers separated by commas or semicolons, with optional
 * spaces, give the same rectangle as the constructor, toString output parses back, and three
 * numbers or null give null.
 */
package com.drarotro.easycapture.core.model.physical;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class RectangleTest {

    @Test
    public void anAreaIsReadFromItsFourNumbersWhateverTheSeparator() {
        assertEquals(new Rectangle(10, 20.5, 300, 80), Rectangle.fromString("10,20.5,300,80"));
        assertEquals(new Rectangle(10, 20.5, 300, 80), Rectangle.fromString("10;20.5 ; 300;80"));
        Rectangle negative = new Rectangle(-5, 0, 12.25, 40);
        assertEquals("what toString writes is read back", negative, Rectangle.fromString(negative.toString()));
        assertNull(Rectangle.fromString("10,20,300"));
        assertNull(Rectangle.fromString(null));
    }
}
