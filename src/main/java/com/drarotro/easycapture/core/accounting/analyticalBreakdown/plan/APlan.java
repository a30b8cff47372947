/*
 * Holds an analytical plan's code, name and list of sections, tagged in JSON by a "type" property
 * naming the concrete class. The list is kept by reference, so changes made through getSections
 * are changes to the plan.
 */
package com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.Section;

import java.util.List;

/**
 * Analytical plan: a code, a name and its sections.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include=JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
    @JsonSubTypes.Type(value = BasicPlan.class, name = "BasicPlan"),
    @JsonSubTypes.Type(value = PlanModel.class, name = "PlanModel")})
public abstract class APlan<T extends Section> {

	private List<T> sections;
	private String code;
	private String name;

	public APlan(@JsonProperty("sections") List<T> sections, @JsonProperty("code") String code,
			@JsonProperty("name") String name) {
		this.sections = sections;
		this.code = code;
		this.name = name;
	}

	public List<T> getSections() {
		return sections;
	}

	public void setSections(List<T> sections) {
		this.sections = sections;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	@JsonIgnore
	public boolean isEmpty() {
		// Empty when the list is null or has no entries, or when every entry is null or empty
		// itself; one filled section is enough to make the plan non-empty.
		return sections == null || sections.isEmpty() || sections.stream().allMatch(s -> s == null || s.isEmpty());
	}

	/**
	 * @return true if the plan has the same code and name as this one
	 */
	public boolean isSame(BasicPlan pPlan) {
		// Compares code and name only; if this plan's own code or name is null it never matches,
		// not even a plan with the same nulls.
		return pPlan != null && code != null && code.equals(pPlan.getCode()) && name != null && name.equals(pPlan.getName());
	}

}
