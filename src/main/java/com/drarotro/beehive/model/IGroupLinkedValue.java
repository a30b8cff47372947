package com.drarotro.beehive.model;

/**
 * A group of linked values that are matched together.
 */
public interface IGroupLinkedValue extends IALinkedValue {

    scala.collection.Iterable<ILinkedValue> getStreamKeywords();
}
