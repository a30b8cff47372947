/*
 * Contract for a template that exposes its index extractors as a list of IDocIndexExtractor.
 */
package com.drarotro.easycapture.core.template;

import com.drarotro.easycapture.core.business.document.builder.IDocIndexExtractor;

import java.util.List;

public interface ITemplate {
  
  public List<IDocIndexExtractor> getIExtractors();
}
