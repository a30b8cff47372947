/*
 * Lists the kinds of value a document index can hold, plus UNKNOWN and FAKE as non-real markers.
 */
package com.drarotro.easycapture.core.model.bean;

public enum DocIndexType {
    DATE,
    VARCHAR,
    DECIMAL,
    NUMERIC,
    TEXT,
    ARTICLE_LINE,
    GROUP,
    KEYWORD,
    UNKNOWN,
    FAKE;

    /**
     * Get all the real DocIndexType (without FAKE and UNKNOWN)
     * @return the DocIndexType array
     */
    public static DocIndexType[] getRealTypes() {

        // A new array is built on each call, so callers may change it. Its order follows the
        // declaration order without UNKNOWN and FAKE, so any new real constant must also be added
        // here.
        DocIndexType[] types = {
                DocIndexType.DATE,
                DocIndexType.VARCHAR,
                DocIndexType.DECIMAL,
                DocIndexType.NUMERIC,
                DocIndexType.TEXT,
                DocIndexType.ARTICLE_LINE,
                DocIndexType.GROUP,
                DocIndexType.KEYWORD,
        };
        
        return types;
    }

}
