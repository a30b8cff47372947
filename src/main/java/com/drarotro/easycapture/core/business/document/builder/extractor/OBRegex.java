/*
 * Wraps a regex source string and an integer priority, and keeps a compiled Pattern that the
 * constructor and setPattern rebuild.
 */
package com.drarotro.easycapture.core.business.document.builder.extractor;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.regex.Pattern;

import play.Logger;

public class OBRegex {

	private String pattern;
	
	private int priorityLevel;
	
	private Pattern patternCompiled;
	
	@JsonCreator
	public OBRegex(
			@JsonProperty("pattern") String pattern, 
			@JsonProperty("priorityLevel") int priorityLevel) {
		this.pattern=pattern;
		this.priorityLevel=priorityLevel;
		resetPatternCompiled();
	}
	
	public OBRegex(String pattern) {
		this(pattern, 0);
	}

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
		resetPatternCompiled();
	}

	public int getPriorityLevel() {
		return priorityLevel;
	}

	public void setPriorityLevel(int priorityLevel) {
		this.priorityLevel = priorityLevel;
	}

	/**
	 * Leaves patternCompiled null when the pattern is null or empty or fails to compile; the
	 * failure is only logged at debug level.
	 */
	private void resetPatternCompiled(){
		patternCompiled=null;
		try {
			if (pattern!=null && !pattern.isEmpty()) {
				patternCompiled=Pattern.compile(pattern);
			}
		}catch(Exception e) {
			patternCompiled=null;
			Logger.debug("Cannot compile regex : "+pattern,e);
		}
	}
	
	/**
	 * Retries compilation when nothing is cached, so a null result means the pattern is missing or
	 * invalid and callers must check for null.
	 */
	@JsonIgnore
	public Pattern getPatternCompiled() {
		if (patternCompiled==null) {
			resetPatternCompiled();
		}
		return patternCompiled;
	}
	
}
