/*
 * Only groups the matching modes an autocomplete lookup can use.
 */
package com.drarotro.easycapture.core.model;

public class Autocomplete {

    public enum SearchMode {
        START_WITH, CONTAIN, EXACT
    }

}
