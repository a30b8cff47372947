/*
 * Groups OBRegex entries by priority level. getRegexPriorities lists the distinct levels from
 * highest to lowest, and getRegexByriority returns the entries at one level, so a caller can try
 * each group in turn.
 */
package com.drarotro.easycapture.core.business.document.builder.extractor;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public class OBRegexManager {

	private List<OBRegex> regexList;
	
	@JsonCreator
	public OBRegexManager(@JsonProperty("regexList") List<OBRegex> regexList) {
		this.regexList=regexList;
	}
	
	
	public List<OBRegex> getRegexList() {
		return regexList;
	}

	public void setRegexList(List<OBRegex> regexList) {
		this.regexList = regexList;
	}


	// Return ORDER DESC priorities
	@JsonIgnore
	public List<Integer> getRegexPriorities(){
		// For levels 0, 2, 2 and 1 the result is [2, 1, 0]; a null or empty list yields a new
		// empty list.
		if (regexList==null || regexList.isEmpty()) return new ArrayList<>();
		return regexList.stream()
													.map(OBRegex::getPriorityLevel)				
													.distinct()
													.sorted(Comparator.reverseOrder())
													.collect(Collectors.toList());			
	}

	/**
	 * Keeps list order within the level; a level absent from the list gives an empty result.
	 */
	public List<OBRegex> getRegexByriority(int pPriority){
		if (regexList==null || regexList.isEmpty()) return new ArrayList<>();
		return regexList.stream()
								.filter(obRegex -> obRegex.getPriorityLevel()==pPriority)
								.collect(Collectors.toList());			
	}
	
}
