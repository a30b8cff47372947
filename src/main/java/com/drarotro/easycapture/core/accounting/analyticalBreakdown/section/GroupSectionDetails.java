/*
 * Holds the name of a group of sections and decides whether two groups match by that name alone. A
 * group with a null name never matches anything, not even another group with a null name.
 */
package com.drarotro.easycapture.core.accounting.analyticalBreakdown.section;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class GroupSectionDetails {

    /** name of section group , example : departments */
    private String name;


    public GroupSectionDetails(@JsonProperty("name") String name) {
        super();
        this.name = name;
    }

    /**
     * Copies only the name, so the argument must not be null.
     */
    public GroupSectionDetails(GroupSectionDetails pGroupSectionDetails) {
        super();
        this.name = pGroupSectionDetails.getName();
    }


    @JsonCreator
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSame(GroupSectionDetails pGroupSectionDetails){
        return pGroupSectionDetails!=null && name != null && name.equals(pGroupSectionDetails.getName());
    }
}
