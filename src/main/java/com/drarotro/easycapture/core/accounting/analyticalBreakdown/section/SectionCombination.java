/*
 * Ties a section to the group it belongs to, and offers a deep-copying constructor, a match test
 * and a checksum fragment.
 */
package com.drarotro.easycapture.core.accounting.analyticalBreakdown.section;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.Section;

public class SectionCombination {

    private GroupSectionDetails groupSectionDetails;

    private Section section;

    @JsonCreator
    public SectionCombination(@JsonProperty("groupSectionDetails") GroupSectionDetails groupSectionDetails, @JsonProperty("section") Section section) {
        super();
        this.groupSectionDetails = groupSectionDetails;
        this.section = section;
    }

    /**
     * Each non-null part is copied through its own copy constructor, and null parts stay null. The
     * argument must not be null.
     */
    public SectionCombination(SectionCombination pSectionCombination){
        super();
        if(pSectionCombination.getGroupSectionDetails() != null){
            this.groupSectionDetails = new GroupSectionDetails(pSectionCombination.getGroupSectionDetails());
        }
        if(pSectionCombination.getSection() != null){
            this.section = new Section(pSectionCombination.getSection());
        }
    }
    
    public GroupSectionDetails getGroupSectionDetails() {
        return groupSectionDetails;
    }

    public void setGroupSectionDetails(GroupSectionDetails groupSectionDetails) {
        this.groupSectionDetails = groupSectionDetails;
    }

    public Section getSection() {
        return section;
    }

    public void setSection(Section section) {
        this.section = section;
    }

    public boolean isSame(SectionCombination pSectionCombination){
        // A group is needed on this side, and its name must match the other's. Sections match when
        // both are null or when equalsValue accepts the other's section. A combination without a
        // group matches nothing.
        return pSectionCombination != null && this.groupSectionDetails != null && this.groupSectionDetails.isSame(pSectionCombination.getGroupSectionDetails()) &&
                ((this.section== null&& pSectionCombination.getSection()==null) || (this.section != null && this.section.equalsValue(pSectionCombination.getSection())));

    }

    public String generateStringForChecksum(){
        // Missing parts add nothing: for example, group "departments" and section name "Sales"
        // with code "S1" give "departmentsSalesS1". A present group with a null name contributes
        // the text "null".
        String detail = groupSectionDetails !=null ? groupSectionDetails.getName()  : "";
        String sec = section != null ? section.getName() + section.getCode() :   "";
        return detail + sec ;
    }

    public boolean isEmpty(){
        return section == null || section.isEmpty();
    }

}
