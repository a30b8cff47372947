/*
 * Groups the index values found by one index extractor together with the parent id, buyer and
 * third party they belong to. The extractor supplies the identity (getLeft and getId), the name,
 * the value transcoder and the remove-spaces flag, so it must be non-null before those are called.
 * The PairValue list is the right side and, unlike in the other pairs, can be replaced or
 * extended.
 */
package com.drarotro.easycapture.core.model.docData;

import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.business.document.builder.transcoder.override.AValueTranscoder;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.ThirdPart;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public class DocIndexes extends Pair<String, List<PairValue>> {

	private List<PairValue> indexes;
	private DocIndexExtractorImpl extractor;

	private String parentID;
	private Buyer buyer;
	private ThirdPart thirdPart;

	public DocIndexes(List<PairValue> indexes, DocIndexExtractorImpl extractor, String parentID, Buyer pBuyer, ThirdPart pThirdPart) {
		super();
		this.indexes = indexes;
		this.extractor = extractor;
		this.parentID = parentID;
		this.buyer = pBuyer;
		this.thirdPart = pThirdPart;
	}

	@Override
	public String getLeft() {
		return extractor.getId();
	}

	@Override
	public List<PairValue> getRight() {
		return indexes;
	}

	public void addIndexes(List<PairValue> pVl) {
		// Appends to the current list, so that list must be non-null and modifiable.
		indexes.addAll(pVl);
	}

	@Override
	public List<PairValue> setValue(List<PairValue> value) {
		indexes = value;
		return indexes;
	}

	public String getId() {
		return extractor.getId();
	}

	public List<PairValue> getIndexes() {
		return getRight();
	}

	public void setIndexes(List<PairValue> pIndexes) {
		// A null argument leaves the list unchanged; otherwise the values are copied into a new
		// ArrayList, so later changes to the caller's list are not seen here.
		if(pIndexes != null) {
			indexes = new ArrayList<>();
			indexes.addAll(pIndexes);
		}
	}

	public AValueTranscoder getValueTranscoder() {
	    return extractor.getValueTranscoder();
    }

    public boolean getRemoveSpaces() {
	    return extractor.getRemoveSpaces();
    }

    public String getName() {
        return extractor.getDocIndexName();
    }


	public String applyRemoveSpaces(String currentValue) {
		if(getRemoveSpaces()) {
			// Trims the value, then deletes every remaining space character: " 12 34 " becomes
			// "1234", while tabs inside the text stay.
			return currentValue.trim().replaceAll(" ", "");
		} else {
			return currentValue;
		}
	}

	public DocumentIndexInfo buildNullIndexInfo() {
	    return getExtractor().buildIndexInfo();
	}

    public DocIndexExtractorImpl getExtractor() {
        return extractor;
    }

	public String getParentID(){
		return parentID;
	}

	public void setParentID(String parentID) { this.parentID = parentID; }

	public Buyer getBuyer(){
		return buyer;
	}

	public void setBuyer(Buyer buyer){
		this.buyer = buyer;
	}

	public ThirdPart getThirdPart() {return thirdPart; }

	public void setThirdPart(ThirdPart thirdPart) { this.thirdPart = thirdPart; }
}
