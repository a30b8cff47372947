package com.drarotro.easycapture.core.business.document.builder.sorter;

/**
 * Layout of the elements inside each article.
 */
public enum ArticleDirection {

    /**
     * Chaque article contient des elements posées les uns en dessous des autres.
     */
    Vertical,

    /**
     * Chaque article contient des elements posées les uns a coté des autres.
     */
    Horizontal
}
