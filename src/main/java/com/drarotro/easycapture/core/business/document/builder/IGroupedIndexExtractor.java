/*
 * Marker for extractors that group others; it adds no methods.
 */
package com.drarotro.easycapture.core.business.document.builder;

public interface IGroupedIndexExtractor extends IDocIndexExtractor {
}
