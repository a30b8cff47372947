/*
 * Holds a list of section combinations and reports whether any of them carries a value; the list
 * is stored as given, without a copy.
 */
package com.drarotro.easycapture.core.accounting.analyticalBreakdown.section;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Combination of sections, one per group of sections, that an amount is ventilated on.
 */
public abstract class MultipleSection {

    /** sections, each with its group */
    private List<SectionCombination> sectionCombinations;

    public MultipleSection(@JsonProperty("sectionCombinations") List<SectionCombination> sectionCombinations) {
        super();
        this.sectionCombinations = sectionCombinations;
    }

    public List<SectionCombination> getSectionCombinations() {
        return sectionCombinations;
    }

    public void setSectionCombinations(List<SectionCombination> sectionCombinations) {
        this.sectionCombinations = sectionCombinations;
    }

    @JsonIgnore
    public boolean isEmpty() {
        // Empty for a null or empty list, or when every combination is null or reports itself
        // empty.
        return sectionCombinations == null || sectionCombinations.isEmpty()
                || sectionCombinations.stream().allMatch(s -> s == null || s.isEmpty());
    }
}
