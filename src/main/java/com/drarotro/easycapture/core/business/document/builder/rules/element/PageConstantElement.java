/*
 * Element rule that names a page position, FirstPage or LastPage, and tests whether an index info
 * sits on that page.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.element;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;

public class PageConstantElement extends AElementRule{
	
	private PageConstants value;
	
	@JsonCreator
	public PageConstantElement(@JsonProperty("value")PageConstants pValue) {
		super("PageConstantElement");
		value = pValue;
	}

	public PageConstants getValue() {
		return value;
	}

	public void setValue(PageConstants value) {
		this.value = value;
	}
	
	/**
	 * Pages are numbered from 1. Example: with nbTotalPage 3, LastPage matches only page 3 and
	 * FirstPage matches only page 1. A null info gives false.
	 */
	public boolean belongToPage(IndexInfo info, int nbTotalPage) {
		if(info ==null) return false;
		
		switch (value) {
		case LastPage:
			return info.getNumPage() == nbTotalPage;
		case FirstPage:
			return info.getNumPage() == 1;
		default:
			return false;
		}
	}

	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof PageConstantElement))
			return false;
		PageConstantElement other=(PageConstantElement) obj;

		return value == other.value;
	}
}
