/*
 * Shared identity contract: every extractor exposes an id and type name.
 */
package com.drarotro.easycapture.core.business.document.builder;

public interface IDocIndexExtractor {
	public String getId();

	public String getType();
}
