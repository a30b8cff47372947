package com.drarotro.beehive.model;

/**
 * A single linked value (a keyword).
 */
public interface ILinkedValue extends IALinkedValue {
}
