/*
 * Keeps a list of parts in memory and serves it through the source-information interface, using a
 * 1-based index. Every part counts as cached, so the cached count equals the total. A null list
 * acts as empty for both counting and lookup.
 */
package com.drarotro.easycapture.core.model.sourceinformation.fdocument;

import com.drarotro.easycapture.core.model.sourceinformation.ISourceInformation;
import com.drarotro.easycapture.core.model.sourceinformation.ISourceInformationPart;

import java.util.ArrayList;
import java.util.List;

public class FakeSourceInformation implements ISourceInformation {

    private List<FakeSourceInformationPart> informationPartList;

    public FakeSourceInformation(List<FakeSourceInformationPart> informationPartList) {
        this.informationPartList = informationPartList;
    }

    public FakeSourceInformation() {
        this(new ArrayList<>());
    }

    public List<FakeSourceInformationPart> getInformationPartList() {
        return informationPartList;
    }

    public void setInformationPartList(List<FakeSourceInformationPart> informationPartList) {
        this.informationPartList = informationPartList;
    }

    @Override
    public int getNbInformationPart() {
        return informationPartList != null ? informationPartList.size() : 0;
    }

    @Override
    public int getNbInformationPartInCache() {
        return getNbInformationPart();
    }

    @Override
    public ISourceInformationPart getInformationPart(int index) {
        // Indexes start at 1. With three parts, index 3 returns get(2), while 0, negatives and 4
        // return null.
        return (index > 0 && informationPartList != null && informationPartList.size() >= index) ? informationPartList.get(index - 1) : null;
    }

    public boolean add(FakeSourceInformationPart fakeSourceInformationPart) {
        // Refuses a null part, and also refuses to add when the list is null, returning false in
        // both cases.
        if (informationPartList != null && fakeSourceInformationPart != null) {
            return informationPartList.add(fakeSourceInformationPart);
        }
        return false;
    }
}
