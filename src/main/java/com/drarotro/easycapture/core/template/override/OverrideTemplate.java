/*
 * Holds an editable list of overridden document index extractors, read by Jackson from an
 * 'extractors' property and edited by extractor id. updateOverride either upserts by id or calls
 * removeOverride, which also reaches inside grouped extractors. The list can be null after
 * deserialization or setExtractors, so the edit methods check for null or create the list.
 */
package com.drarotro.easycapture.core.template.override;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.business.document.builder.IDocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.override.OverrideDocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.override.OverrideGroupedIndexExtractor;
import com.drarotro.easycapture.core.template.ITemplate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A set of extractors that were overridden.
 */
public class OverrideTemplate implements ITemplate {

	/* Attributes ----------------------------------------------------------- */
	private List<OverrideDocIndexExtractor> extractors;
	
	
	/* Constructor ----------------------------------------------------------- */
	
	@JsonCreator
	public OverrideTemplate(
	    @JsonProperty("extractors") List<OverrideDocIndexExtractor> extractors) {


		this.extractors = extractors;
	}
	
	public OverrideTemplate() {
	  this.extractors = new ArrayList<>();
	}
	
	/* Getters -------------------------------------------------------------- */
	public List<OverrideDocIndexExtractor> getExtractors() {
		return this.extractors;
	}
	
	
	/* Setter --------------------------------------------------------------- */
	
	public void setExtractors(List<OverrideDocIndexExtractor> extractors) {
		this.extractors = extractors;
	}

	@Override
	@JsonIgnore
	public List<IDocIndexExtractor> getIExtractors(){
		// JsonIgnore keeps this derived view out of serialization, so only 'extractors'
		// round-trips.
		return ListOperationUtils.filterAndCastList(getExtractors(), IDocIndexExtractor.class);
	}
	
	/**
	 * A null extractor means delete pIndexID; otherwise the upsert is keyed by the extractor's own
	 * id, not pIndexID, and always reports true.
	 */
	public boolean updateOverride(String pIndexID, OverrideDocIndexExtractor pOverrideIndexExtractor){
    if (pOverrideIndexExtractor == null) {
      return removeOverride(pIndexID);
    } else {
      addUpdateOverride(pOverrideIndexExtractor);
      return true;
    }
	}
	
	/**
	 * Returns the first entry whose id equals id, or null when none matches or the list is null.
	 */
	private OverrideDocIndexExtractor getOverrideByID(String id){
	  if(extractors!=null)
	    for(OverrideDocIndexExtractor extractor:extractors)
	      if(extractor.getId().equals(id))
	        return extractor;
	  return null;
	}
  
  private void addUpdateOverride(OverrideDocIndexExtractor pOverrideIndexExtractor) {
    if(extractors==null)
      extractors = new ArrayList<>();
    
    OverrideDocIndexExtractor foundOverride = getOverrideByID(pOverrideIndexExtractor.getId());
    // An existing entry is updated in place, so it keeps its position in the list.
    if(foundOverride==null)
      extractors.add(pOverrideIndexExtractor);
    else
      foundOverride.update(pOverrideIndexExtractor);
  }

  public boolean removeOverride(String pIndexID) {
    if (extractors != null && pIndexID != null) {
      boolean removedValue = false;

      final Iterator<OverrideDocIndexExtractor> itGrouped = extractors.iterator();
      while (itGrouped.hasNext()) {
        final OverrideDocIndexExtractor extractor = itGrouped.next();
        // For a group: clear it if its own id matches, remove every sub-extractor with that id,
        // then drop the group if it reports empty, which also drops groups that were already
        // empty.
        if (extractor instanceof OverrideGroupedIndexExtractor) {
          final OverrideGroupedIndexExtractor groupedExtractor = (OverrideGroupedIndexExtractor) extractor;
          
          if (pIndexID.equals(groupedExtractor.getId())) {
            groupedExtractor.clear();
          }
          
          if (groupedExtractor.getIndexExtractors().removeIf(subExtractor -> pIndexID.equals(subExtractor.getId()))) {
            removedValue = true;
          }
          
          if (groupedExtractor.isEmpty()) {
            itGrouped.remove();
            removedValue = true;
          }
        } else {
          if (pIndexID.equals(extractor.getId())) {
            itGrouped.remove();
            removedValue = true;
          }
        }
      }

      // True if any entry or group was removed; the loop visits every entry, so all matches go,
      // not just the first.
      return removedValue;
    }

    return false;
  }


  @JsonIgnore
  public boolean isEmpty() {
    return extractors == null || extractors.isEmpty(); 
  }

	
}
