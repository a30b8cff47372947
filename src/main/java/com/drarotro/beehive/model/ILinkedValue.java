package com.drarotro.beehive.model;

/**
 * A single linked value (a keyword).
 */
public interface ILinkedValue extends IALinkedValue {

    /** @return the text to look for on the document */
    String getKeyword();
}
