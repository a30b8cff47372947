package com.drarotro.beehive.model;

/**
 * A value linked to an object of the caller (a template, a third part...), returned by {@link #getObj()}.
 */
public interface IALinkedValue {

    Object getObj();
}
