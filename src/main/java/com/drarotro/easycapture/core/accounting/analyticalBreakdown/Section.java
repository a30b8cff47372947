package com.drarotro.easycapture.core.accounting.analyticalBreakdown;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Analytical section (code and name) of a plan or of a group of sections.
 */
public class Section {

	private String name;
	private String code;

	@JsonCreator
	public Section(@JsonProperty("name") String name, @JsonProperty("code") String code) {
		this.name = name;
		this.code = code;
	}

	public Section(Section pSection) {
		this(pSection.getName(), pSection.getCode());
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * @return true if the other section has the same code and the same name
	 */
	public boolean equalsValue(Section pSection) {
		if (pSection == null) {
			return false;
		}
		return (code == null ? pSection.getCode() == null : code.equals(pSection.getCode()))
				&& (name == null ? pSection.getName() == null : name.equals(pSection.getName()));
	}

	@JsonIgnore
	public boolean isEmpty() {
		return (code == null || code.isEmpty()) && (name == null || name.isEmpty());
	}

}
