/*
 * A coded, named plan that holds sections and a mandatory flag, serialized with a Jackson "type"
 * property. addSection keeps sections unique by code, and the copy constructor gives the copy its
 * own sections.
 */
package com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.Section;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include=JsonTypeInfo.As.PROPERTY, property = "type")
public class BasicPlan extends APlan<Section> {
	
	private boolean mandatoryPlan;
	
	@JsonCreator
	public BasicPlan(@JsonProperty("sections") List<Section> sections, @JsonProperty("code") String code,
			@JsonProperty("name") String name, @JsonProperty("mandatoryPlan") boolean pMandatoryPlan) {
		super(sections,code,name);
		mandatoryPlan = pMandatoryPlan;
	}

	/**
	 * Starts with an empty section list and is not mandatory.
	 */
	public BasicPlan(String code, String name) {
		this(new ArrayList<Section>(), code, name, false);
	}
	
	/**
	 * Each section is copied with Section's copy constructor into a new list, so the copy gets its
	 * own list; a null section list stays null.
	 */
	public BasicPlan(BasicPlan pBasicPlan) {
		this(pBasicPlan.getSections() != null ? pBasicPlan.getSections().stream().map(Section::new).collect(Collectors.toList()) : null, 
				pBasicPlan.getCode(), 
				pBasicPlan.getName(),
				pBasicPlan.mandatoryPlan);
	}
	
	/**
	 * Null is ignored and a missing list is created first; the new section always ends up last.
	 */
	public void addSection(Section pSection) {
		
		if(pSection == null) {
			return;
		} 
		
		if(this.getSections() == null) {
			setSections(new ArrayList<Section>());
		}
		
		List<Section> sections = getSections();
		
		// replaces any section with the same code (and drops ones without code)
		sections.removeIf(p -> (p.getCode() == null || p.getCode().equals(pSection.getCode())));
		sections.add(pSection);
		
	}

	public boolean getMandatoryPlan() {
		return mandatoryPlan;
	}

	public void setMandatoryPlan(boolean t_mandatoryPlan) {
		this.mandatoryPlan = t_mandatoryPlan;
	}

}
