/*
 * Maps a value to its replacement by testing an ordered list of TranscodValue rules, so the order
 * used with add decides which rule wins.
 */
package com.drarotro.easycapture.core.business.document.builder;

import java.util.ArrayList;
import java.util.List;

public class ValueTranscoder {

	private List<TranscodValue> transcodValues;
	
	private boolean activateEqualValuesIndexSection=false;
	
	public boolean getActivateEqualValuesIndexSection() {
		return activateEqualValuesIndexSection;
	}

	public void setActivateEqualValuesIndexSection(boolean activateEqualValuesIndexSection) {
		this.activateEqualValuesIndexSection = activateEqualValuesIndexSection;
	}

	public ValueTranscoder(){
		transcodValues=new ArrayList<>();
	}

	public List<TranscodValue> getTranscodValues() {
		return transcodValues;
	}

	public boolean add(TranscodValue transcodValue) {
		return transcodValues.add(transcodValue);
	}

	public boolean remove(Object o) {
		return transcodValues.remove(o);
	}
	
	/**
	 * Returns the first matching rule's transcoded value, which may itself be null, or an empty
	 * string when the list is empty or no rule matches.
	 */
	public String applyTranscoding(String currentValue) {
		for (TranscodValue transcodeValue : transcodValues) {
			if (transcodeValue.isTranscodeValid(currentValue)) {
				return transcodeValue.getTranscodedValue();
			}
		}
		return "";
	}
	
	
}
