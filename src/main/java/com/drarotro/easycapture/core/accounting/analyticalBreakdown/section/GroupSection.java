package com.drarotro.easycapture.core.accounting.analyticalBreakdown.section;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.Section;

import java.util.ArrayList;
import java.util.List;

/** group of Section */
public class GroupSection {

    /** group details */
    private GroupSectionDetails groupSectionDetails;
    /** sections */
    private List<Section> sections;

    /**
     * Jackson builds the group from the "groupSectionDetails" and "sections" properties. The list
     * is stored as given, not copied, and may be null.
     */
    @JsonCreator
    public GroupSection(@JsonProperty("groupSectionDetails") GroupSectionDetails pGroupSectionDetails,@JsonProperty("sections") List<Section> sections) {
        super();
        this.sections = sections;
        this.groupSectionDetails = pGroupSectionDetails;
    }

    public GroupSectionDetails getGroupSectionDetails() {
        return groupSectionDetails;
    }

    public void setGroupSectionDetails(GroupSectionDetails groupSectionDetails) {
        this.groupSectionDetails = groupSectionDetails;
    }

    public List<Section> getSections() {
        return sections;
    }

    public void setSections(List<Section> sections) {
        this.sections = sections;
    }

    /**
     * add sections to group, replacing sections with the same code and sections without code
     * @param pSections sections to add
     */
    public void addSection(Section[] pSections){
        // A null array leaves the group unchanged. The list is created only when there is
        // something to add.
        if(pSections == null){
            return;
        }
        if(sections == null){
            sections = new ArrayList<>();
        }
        for (Section section : pSections) {
            //remove duplication
            sections.removeIf(p -> p.getCode() == null || p.getCode().equals(section.getCode()));
            sections.add(section);
        }
    }

    /**
     * get Section Combination with one section
     * @param txt code
     * @return combination, or null if no section has this code
     */
    public SectionCombination getSectionCombination(String txt){
        if(sections == null || sections.isEmpty()){
            return null;
        }
        //check code
        Section section = ListOperationUtils.firstOrDefault(sections, s -> s.getCode()!=null && s.getCode().equals(txt));
        if (section != null){
            // The combination holds this group's details and the found section by reference, not
            // as copies.
            return new SectionCombination(groupSectionDetails, section);
        }
        return null;
    }

    public boolean isSame(GroupSectionDetails pGroupSectionDetails){
        // False for null. Otherwise it compares group names only.
        return pGroupSectionDetails!=null && pGroupSectionDetails.isSame(groupSectionDetails);
    }

}
