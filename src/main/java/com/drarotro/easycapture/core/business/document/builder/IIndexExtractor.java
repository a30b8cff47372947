/*
 * Single-value extractor contract: adds access to the transcoder applied to values.
 */
package com.drarotro.easycapture.core.business.document.builder;

import com.drarotro.easycapture.core.business.document.builder.transcoder.IValueTranscoder;

public interface IIndexExtractor extends IDocIndexExtractor {
	public IValueTranscoder getValueTranscoder();
}
