/*
 * Abstract base for a rule bound to one index ID and built from an ordered list of element rules.
 * Jackson builds the concrete subtype named in the type property. From the elements it derives two
 * ID lists: the IDs of IndexElement entries the rule reads as inputs, and those same IDs plus the
 * rule's own index ID. The constructor and the setters for elements and index ID recompute both
 * lists. isRuleValid checks that every involved ID is present before handing the work to the
 * subtype's isRuleValidApply.
 */
package com.drarotro.easycapture.core.business.document.builder.rules;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.business.document.builder.rules.element.AElementRule;
import com.drarotro.easycapture.core.business.document.builder.rules.element.IndexElement;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.ARuleIndexExpression;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.RuleDateExpression;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.RuleDecimalExpression;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.RuleVarcharExpression;
import com.drarotro.easycapture.core.business.document.builder.rules.position.ARuleIndexZone;
import com.drarotro.easycapture.core.business.document.builder.rules.position.AlignementRule;
import com.drarotro.easycapture.core.business.document.builder.rules.position.HorizontalAlignementRule;
import com.drarotro.easycapture.core.business.document.builder.rules.position.PagePositionRule;
import com.drarotro.easycapture.core.business.document.builder.rules.position.SpecificOtherPageRule;
import com.drarotro.easycapture.core.business.document.builder.rules.position.SpecificPageRule;
import com.drarotro.easycapture.core.business.document.builder.rules.position.UpperThanRule;
import com.drarotro.easycapture.core.business.document.builder.rules.position.VerticalAlignementRule;
import com.drarotro.easycapture.core.business.document.builder.rules.position.ZoneDifferentRule;
import com.drarotro.easycapture.core.business.flatDetections.index.AIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.model.bean.DocumentBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * With EXISTING_PROPERTY the subtype name is the ordinary type field, so the type string must
 * match one of the names listed below for the rule to deserialize.
 */
@JsonTypeInfo(use=JsonTypeInfo.Id.NAME, include= JsonTypeInfo.As.EXISTING_PROPERTY,property="type")
@JsonSubTypes({
		@JsonSubTypes.Type(value = RuleVarcharExpression.class, name = "RuleVarcharExpression"),
		@JsonSubTypes.Type(value=RuleDecimalExpression.class, name="RuleDecimalExpression"),
		@JsonSubTypes.Type(value=RuleDateExpression.class, name="RuleDateExpression"),
		
		@JsonSubTypes.Type(value=HorizontalAlignementRule.class, name="HorizontalAlignementRule"),
		@JsonSubTypes.Type(value=VerticalAlignementRule.class, name="VerticalAlignementRule"),
		@JsonSubTypes.Type(value=PagePositionRule.class, name="PagePositionRule"),
		@JsonSubTypes.Type(value=ZoneDifferentRule.class, name="ZoneDifferentRule"),
		@JsonSubTypes.Type(value = AlignementRule.class, name="AlignementRule"),
		
		@JsonSubTypes.Type(value = ARuleIndexExpression.class, name="ARuleIndexExpression"),
		@JsonSubTypes.Type(value = ARuleIndexZone.class, name="ARuleIndexZone"),
		@JsonSubTypes.Type(value = UpperThanRule.class, name = "UpperThanRule"),
		@JsonSubTypes.Type(value = SpecificPageRule.class, name = "SpecificPageRule"),
		@JsonSubTypes.Type(value = SpecificOtherPageRule.class, name = "SpecificOtherPageRule")
})
public abstract class ARuleIndex<T extends AElementRule> {
	
	private String name;
	private String type;
	private String indexID;
	private List<T> elementsRule;	
	private boolean canBeIgnored;


	// IDs of the IndexElement entries in elementsRule, in list order with duplicates kept; empty
	// when elementsRule is null.
	private List<String> usedIndexIDToCalculate;
	// The input IDs with the rule's own indexID appended last, so this list holds at least one
	// entry even when there are no elements.
	private List<String> usedIndexID;

	@JsonCreator
	public ARuleIndex(@JsonProperty("name")String pName, @JsonProperty("type")String pType, @JsonProperty("indexID")String pIndexID, 
			@JsonProperty("elementsRule")List<T> pElementsRule, @JsonProperty("canBeIgnored")boolean canBeIgnored) {
		name = pName;
		type = pType;
		indexID = pIndexID;
		this.elementsRule = pElementsRule;
		this.canBeIgnored = canBeIgnored;
		// Must run after the fields are assigned, because both derived lists read elementsRule and
		// indexID.
		refreshUsedIds();
	}	
	
	private void refreshUsedIds() {
		// Narrows the element stream to IndexElement entries and keeps only their IDs.
		usedIndexIDToCalculate = elementsRule==null? Collections.emptyList() : ListOperationUtils.filterAndCastList(elementsRule.stream(), IndexElement.class)
				.map(IndexElement::getIndexID).collect(Collectors.toList());
		// The copy lets the own ID be added without touching usedIndexIDToCalculate, which may be
		// the immutable empty list.
		usedIndexID = new ArrayList<>(usedIndexIDToCalculate);
		usedIndexID.add(indexID);
	}

	public boolean isRuleValid(List<DocumentIndexInfo> indexInfos) {	
		// By default, a rule whose indexes are not all present counts as valid.
		return isRuleValid(indexInfos, true);

	}
	
	public boolean isRuleValid(List<DocumentIndexInfo> indexInfos, boolean validWithoutAllElements) {	
		List<String> ids = indexInfos.stream().map(AIndexInfo::getId).collect(Collectors.toList());
		// If any involved ID, the rule's own included, is missing, the rule is not applied and the
		// flag is returned. Example: with usedIndexID [A, B] and infos for A only, the result is
		// validWithoutAllElements.
		for(String t : usedIndexID)
			if(!ids.contains(t))
				return validWithoutAllElements;
		
		return isRuleValidApply(indexInfos);
	}
	
	@JsonIgnore
	public boolean hasEnoughIndexToProcess(List<String> indexIDs) {
		List<String> usedIndex = getUsedIndexIDToCalculate();

		return indexIDs.containsAll(usedIndex);
	}
	
	@JsonIgnore
	public boolean needIdsToCalculate(List<String> newIds) {
		return getUsedIndexIDToCalculate().containsAll(newIds);
	}
	@JsonIgnore
	public List<String> getUsedIndexIDToCalculate() {
		return usedIndexIDToCalculate;
	}
	
	protected abstract boolean isRuleValidApply(List<DocumentIndexInfo> indexInfos);
	
	// Empty default body; subtypes can override it to read data from the bean.
	public void pecksUsefulInfos(DocumentBean bean) {
		
	}
	
	// Searches the full list, so the rule's own indexID also counts as used.
	public boolean isIndexUsed(String pIndexID) {
		for(String elementIDS : usedIndexID)
			if(elementIDS.equals(pIndexID))
				return true;
		return false;
	}
	
	public List<DocumentIndexInfo> filterUsedIndexInfo(List<DocumentIndexInfo> indexes) {
		// Keeps, in input order, the infos whose ID is an input or the rule's own index.
		return indexes.stream().filter(i -> usedIndexID.contains(i.getId())).collect(Collectors.toList());
		
	}
	
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}
	
	
	public void setName(String name) {
		this.name = name;
	}
	
	
	public List<T> getElementsRule() {
		return elementsRule;
	}
	
	public void setElementsRule(List<T> elementsRule) {
		this.elementsRule = elementsRule;
		// Recomputes the derived ID lists so they match the new elements.
		refreshUsedIds();
	}
	
	public boolean getCanBeIgnored() {
		return canBeIgnored;
	}
	
	public void setCanBeIgnored(boolean canBeIgnored) {
		this.canBeIgnored = canBeIgnored;
	}
	
	public String getIndexID() {
		return indexID;
	}
	public void setIndexID(String indexID) {
		this.indexID = indexID;
		// The own ID is the last entry of usedIndexID, so the lists must be rebuilt here.
		refreshUsedIds();
	}
	
	@JsonIgnore
	public boolean isEmpty() {
		// A null list and an empty list both count as empty.
		return elementsRule==null? true : elementsRule.isEmpty();
	}
	
	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof ARuleIndex))
			return false;
		ARuleIndex other=(ARuleIndex)obj;
		if(!Objects.equals(name, other.name) || !Objects.equals(indexID, other.indexID) || !Objects.equals(type, other.type))
			return false;

		// Two null lists are equal; one null list or a size mismatch makes the rules unequal.
		if(elementsRule==null && other.elementsRule==null)
			return true;
		if(elementsRule==null || other.elementsRule==null || elementsRule.size()!=other.elementsRule.size() )
			return false;

		
		for(int i=0;i<elementsRule.size();i++)
			if(!Objects.equals(elementsRule.get(i), other.elementsRule.get(i)))
				return false;
		
		return true;
	}

}
