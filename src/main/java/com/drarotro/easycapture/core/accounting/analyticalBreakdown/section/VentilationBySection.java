/*
 * Keeps a buyer's analytical breakdown as groups of sections and builds ventilation grids from it.
 * addSection finds the matching group through getGroupSection, creating and appending it when
 * absent, then hands it the sections. createVentilateGridFromIndexValue asks each group in turn to
 * resolve a text into a section combination and wraps the first hit in a grid that gives it the
 * whole amount.
 */
package com.drarotro.easycapture.core.accounting.analyticalBreakdown.section;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AAnalyticalBreakdown;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AVentilateGrid;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.ISectionModelValue;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.Section;

import java.util.ArrayList;
import java.util.List;

/**
 * Analytical breakdown of a buyer by groups of sections (each ventilated line combines one section per group).
 */
@JsonTypeInfo(
    use = JsonTypeInfo.Id.NAME,
    include = JsonTypeInfo.As.PROPERTY,
    property = "type"
)
public class VentilationBySection extends AAnalyticalBreakdown {

    private List<GroupSection> groupSections;

    @JsonCreator
    public VentilationBySection(@JsonProperty("Id") String id,
                                @JsonProperty("groupSections") List<GroupSection> groupSections,
                                @JsonProperty("buyerID") String buyerID,
                                @JsonProperty("grids") List<AVentilateGrid> grids) {
        super(id, grids, buyerID);
        this.groupSections = groupSections;
    }

    /**
     * Starts a breakdown with no id and empty, modifiable grid and group lists, so sections can be
     * added straight away.
     */
    public VentilationBySection(String buyerID) {
        super(null, new ArrayList<>(), buyerID);
        this.groupSections = new ArrayList<>();
    }

    public List<GroupSection> getGroupSections() {
        return groupSections;
    }

    public void setGroupSections(List<GroupSection> groupSections) {
        this.groupSections = groupSections;
    }

    /**
     * get the group of sections with these details
     * @param pGroupSectionDetails details of the group
     * @return group, or null if none
     */
    public GroupSection getGroupSection(GroupSectionDetails pGroupSectionDetails) {
        // Returns the first group whose isSame accepts the details; null details or a null group
        // list give null without a search.
        if (groupSections != null && pGroupSectionDetails != null) {
            for (GroupSection groupSection : groupSections) {
                if (groupSection.isSame(pGroupSectionDetails))
                    return groupSection;
            }
        }

        return null;
    }

    /**
     * add sections to a group, creating the group if it does not exist yet
     * @param pGroupSectionDetails details of the group
     * @param sections sections to add
     */
    public void addSection(GroupSectionDetails pGroupSectionDetails, Section[] sections) {
        // Nothing is added when either argument is null, so no empty group gets created for a call
        // without sections.
        if (sections == null || pGroupSectionDetails == null)
            return;

        // The list may be null after JSON reading without groupSections or after
        // setGroupSections(null); it is made here so the new group has somewhere to go.
        if (groupSections == null)
            groupSections = new ArrayList<>();

        GroupSection groupSection = getGroupSection(pGroupSectionDetails);
        if (groupSection == null) {
            groupSection = new GroupSection(pGroupSectionDetails, new ArrayList<>());
            groupSections.add(groupSection);
        }
        groupSection.addSection(sections);
    }

    @Override
    public AVentilateGrid createVentilateGridFromIndexValue(String txt) {

        if (groupSections == null || groupSections.isEmpty()) return null;

        // Groups are tried in list order, so when two groups can resolve the same text, the
        // earlier one wins.
        for (GroupSection g : groupSections) {
            final SectionCombination sectionCombination = g.getSectionCombination(txt);
            if (sectionCombination != null) {
                List<SectionCombination> combinations = new ArrayList<>();
                combinations.add(sectionCombination);
                VentilateGridBySection resultGrid = new VentilateGridBySection();
                // One model of type PERCENT with value 100.0, so the grid sends the entire amount
                // to this single combination.
                resultGrid.getSectionModels().add(new MultipleSectionModel(combinations, ISectionModelValue.TYPEVALUE.PERCENT, 100.0));
                return resultGrid;
            }
        }
        return null;
    }
}
