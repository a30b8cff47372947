package com.drarotro.easycapture.core.business.flatDetections;

/**
 * Tells where an index value came from; NONE means nothing was determined.
 */
public enum IndexInfoSource {
    /**
     * L'information provient du document
     */
    DOCUMENT,

    /**
     * L'information a été déterminée de manière déductive
     */
    DEDUCED,

    /**
     * Aucune information n'a été déterminée pour l'indice
     */
    NONE,

    /**
     * L'information a été déterminée à partir d'une valeur par défaut
     */
    DEFAULT_VALUE


}
