/*
 * Holds one detected index: its id, name, page, type, marker and value detection units, unit
 * number and source. formatIndex normalizes numeric values in place, getVatRateFromList reads one
 * unit's VAT rate from a list, and equality and hashing use only the id and value text.
 */
package com.drarotro.easycapture.core.business.flatDetections;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.easycapture.core.model.bean.DocIndexType;

import java.util.List;

public class IndexInfo {

	private String id;
	private String name;
	private int numPage;
	private DocIndexType docIndexType;
	private DetectionUnit marker;
	private DetectionUnit value;

	/**
	 * Defaults to 1 outside JSON; getVatRateFromList ignores entries whose unit is -1.
	 */
	private int idUnit = 1;

	private IndexInfoSource source = IndexInfoSource.NONE;
	
	@JsonCreator
	public IndexInfo(	
			@JsonProperty("id")String id,
									@JsonProperty("idUnit")int idUnit,
									@JsonProperty("name")String name,  
									@JsonProperty("numPage")int numPage,
									@JsonProperty("marker")DetectionUnit marker,
									@JsonProperty("value")DetectionUnit value,
									@JsonProperty("docIndexType")DocIndexType docIndexType,
									@JsonProperty("source")IndexInfoSource pSource) {
		this.id = id;
		this.name = name;
		this.numPage = numPage;
		this.marker = marker;
		this.value = value;
		this.docIndexType = docIndexType;
		this.idUnit = idUnit;
		// A null source from JSON becomes NONE, so isDeduced can call equals on source directly.
		this.source = pSource != null ? pSource : IndexInfoSource.NONE;
	}

	public IndexInfoSource getSource() {
		return source;
	}

	@JsonIgnore
	public boolean isDeduced(){
		return source.equals(IndexInfoSource.DEDUCED);
	}

	public void setSource(IndexInfoSource source) {
		this.source = source;
	}

	public int getIdUnit() {
		return idUnit;
	}

	public void setIdUnit(int idCount) {
		this.idUnit = idCount;
	}

	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public int getNumPage() {
		return numPage;
	}
	
	public void setNumPage(int numPage) {
		this.numPage = numPage;
	}
	
	public DocIndexType getDocIndexType() {
		return docIndexType;
	}
	
	public void setDocIndexType(DocIndexType docIndexType) {
		this.docIndexType = docIndexType;
	}

	public DetectionUnit getMarker() {
		return marker;
	}

	public void setMarker(DetectionUnit marker) {
		this.marker = marker;
	}

	public DetectionUnit getValue() {
		return value;
	}

	public void setValue(DetectionUnit value) {
		this.value = value;
	}

	/**
	 * DECIMAL and NUMERIC values are rewritten through DataUtil.parseStringAmount; other types and
	 * a missing value or text are left untouched.
	 */
	public void formatIndex() {
		switch(this.docIndexType){
			case DECIMAL:
				if (getValue() != null && getValue().getText() != null) {
					getValue().setText(DataUtil.parseStringAmount(getValue().getText()));
				}
				break;
			case NUMERIC:
				if (getValue() != null && getValue().getText() != null) {
					getValue().setText(DataUtil.parseStringAmount(getValue().getText()));
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Returns -1 for a null list, when no VAT_RATE_INDEX entry has this idUnit (a missing entry
	 * leaves vatIndex null and ends in the catch), or when the text does not parse. For example, a
	 * matching text that parseStringAmount turns into 20 gives 20.0.
	 */
	public static double getVatRateFromList(List<IndexInfo> list, int idUnit){
		if (list == null){
			return -1;
		}
		IndexInfo vatIndex = list.stream().filter((ind) -> ind.getId().equals("VAT_RATE_INDEX") && ind.getIdUnit() != -1 && ind.getIdUnit() == idUnit).findFirst().orElse(null);
		double resultValue;
		try{
			resultValue = Double.parseDouble(DataUtil.parseStringAmount(vatIndex.getValue().getText()));
		}catch (Exception e){
			resultValue = -1;
		}
		return resultValue;
	}

	@Override
	public boolean equals(Object obj) {
		// Returns false whenever this id, this value or its text, or the other id or value is
		// null, so such instances never compare equal, not even to themselves.
		if (obj == null || !(obj instanceof IndexInfo) || getId() == null || getValue() == null || getValue().getText() == null || ((IndexInfo) obj).getValue() == null || ((IndexInfo) obj).getId() == null){
			return false;
		}
		return getId().equals(((IndexInfo) obj).getId()) && getValue().getText().equals(((IndexInfo) obj).getValue().getText());
	}

	@Override
	public int hashCode() {

		// Folds the id characters and then the value text characters as hash*31+char, starting
		// from 7; an id of A alone gives 7*31+65=282. Objects that are equal share id and text, so
		// they get the same hash.
		int hash = 7;
		if (getId() != null) {
			for (int i = 0; i < getId().length(); i++) {
				hash = hash * 31 + getId().charAt(i);
			}
		}
		if (getValue() != null && getValue().getText() != null) {
			for (int i = 0; i < getValue().getText().length(); i++) {
				hash = hash * 31 + getValue().getText().charAt(i);
			}
		}
		return hash;
	}
}
