/*
 * Extracts one index from a page by running a marker extractor and a value extractor over the same
 * zone search and pairing their elements with a merger. The pairs then pass through the optional
 * processors, only the nearest marker is kept for each value, and the merger collects the result
 * into DocIndexes. If that yields nothing, a fallback OnlyValueElementsMerger is tried. Unless the
 * state is CUSTOMIZED, the results are then filtered against a vertical limit line. Zone rules and
 * a default-value rule are layered on the inherited expression rules for validation and deduction,
 * and update messages change the settings in place.
 */
package com.drarotro.easycapture.core.business.document.builder;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;
import com.drarotro.easycapture.core.business.document.builder.merger.OnlyValueElementsMerger;
import com.drarotro.easycapture.core.business.document.builder.rules.ARuleIndex;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.ARuleIndexExpression;
import com.drarotro.easycapture.core.business.document.builder.rules.position.ARuleIndexZone;
import com.drarotro.easycapture.core.business.document.builder.transcoder.override.AValueTranscoder;
import com.drarotro.easycapture.core.business.document.builder.type.DisplayState;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessage;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessageKey;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitSource;
import com.drarotro.easycapture.core.business.flatDetections.IndexInfoSource;
import com.drarotro.easycapture.core.business.flatDetections.index.DateIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.DecimalIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.NumericIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.TextIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.VarcharIndexInfo;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.docData.DocElements;
import com.drarotro.easycapture.core.model.docData.DocIndexes;
import com.drarotro.easycapture.core.model.docData.PairValue;
import com.drarotro.easycapture.core.model.docData.Value;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.physical.PhysicalUtils;
import com.drarotro.easycapture.core.model.sourceinformation.ISourceInformationPart;
import com.drarotro.easycapture.core.template.GenericTemplate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Jackson picks the subtype by name from a "type" property that must already be present in the
 * JSON, instead of writing a separate one.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type")
public class DocIndexExtractorImpl extends SimpleDocIndexExtractor {

	/**
	 * BEFORE keeps values whose top edge Y1 lies strictly above the limit line, and AFTER keeps
	 * those strictly below it, so a value sitting exactly on the line is dropped in both cases.
	 */
	public enum LIMIT_POSITION {
		BEFORE, AFTER
	}

	private ElementExtractor markerExtractor;
	private ElementExtractor valueExtractor;
	private ElementsMerger elementsMerger;

	/**
	 * This is the fallback merger that apply uses when the configured merger gives null or empty
	 * indexes. Each instance builds its own, and neither the constructors nor
	 * updateFromOtherExtractor replace it.
	 */
	private ElementsMerger elementsMergeRollBack = new OnlyValueElementsMerger();
	private List<ElementsProcessor> processors;
	private boolean removeSpaces;
	/**
	 * Percentage of the page position's Y2 at which the limit line is drawn. For example, 100 puts
	 * the line at Y2 itself and 0 puts it at zero.
	 */
	private double limitY;
	private LIMIT_POSITION limitPosition;
	/**
	 * CUSTOMIZED turns off limit filtering in apply and is passed on to every processor. It also
	 * makes the skipIfCustom checks ignore the zone rules.
	 */
	private STATE state;
	private ExtractorZoneType extractorZoneType;
	private List<ARuleIndexZone> ruleIndexZoneList;
	private ARuleIndexExpression ruleDefaultValue;

	/**
	 * The asserts are checked only when assertions are enabled in the JVM. Otherwise every
	 * argument, including null extractors or a null merger, is stored as given.
	 */
	@JsonCreator
	public DocIndexExtractorImpl(@JsonProperty("id") String id,@JsonProperty("docIndexName") String docIndexName,
			@JsonProperty("markerExtractor") ElementExtractor markerExtractor,
			@JsonProperty("valueExtractor") ElementExtractor valueExtractor,
			@JsonProperty("elementsMerger") ElementsMerger elementsMerger,
			@JsonProperty("processors") List<ElementsProcessor> processors,
			@JsonProperty("removeSpaces") boolean removeSpaces, @JsonProperty("isActivated") boolean isActivated,
			@JsonProperty("isMandatory") boolean isMandatory, @JsonProperty("limitY") double limitY,
			@JsonProperty("limitPosition") LIMIT_POSITION limitPosition, @JsonProperty("state") STATE state,
			@JsonProperty("extractorZoneType") ExtractorZoneType extractorZoneType,
			@JsonProperty("docIndexType") DocIndexType docIndexType,
			@JsonProperty("valueTranscoder") AValueTranscoder valueTranscoder,
			@JsonProperty("isCaptured") boolean isCaptured,
			@JsonProperty("ruleIndexExpressionList") List<ARuleIndexExpression> ruleIndexExpressionList,
			@JsonProperty("ruleIndexZoneList") List<ARuleIndexZone> ruleIndexZoneList,
			@JsonProperty("ruleDefaultValue") ARuleIndexExpression ruleDefaultValue,
			@JsonProperty("displayState") DisplayState displayState) {
			
		// The parent keeps the shared settings and the expression rules. This class keeps the
		// extraction and limit settings together with the zone and default rules.
		super(id, docIndexName, isActivated, isMandatory, docIndexType, isCaptured, valueTranscoder, ruleIndexExpressionList, "DocIndexExtractorImpl", displayState);
		assert markerExtractor != null;
		assert valueExtractor != null;
		assert elementsMerger != null;

		this.markerExtractor = markerExtractor;
		this.valueExtractor = valueExtractor;

		this.elementsMerger = elementsMerger;

		this.processors = processors;
		this.limitY = limitY;

		this.removeSpaces = removeSpaces;
		this.limitPosition = limitPosition;
		this.extractorZoneType = extractorZoneType;
		this.state = state;

		this.ruleIndexZoneList = ruleIndexZoneList;
		this.ruleDefaultValue = ruleDefaultValue;

		// Each zone rule and the default rule receive this index's id, so they are tied to their
		// owning index from the moment of deserialization.
		if(this.ruleIndexZoneList != null)
			this.ruleIndexZoneList.forEach(r -> r.setIndexID(getId()));

		if(this.ruleDefaultValue != null)
			this.ruleDefaultValue.setIndexID(getId());
	}

	/**
	 * Builds an index with no extractors and no merger, the limit at 100% BEFORE, activated and
	 * captured, INITIAL and ALTERABLE. Extractors must be set through the setters before apply can
	 * run.
	 */
	public DocIndexExtractorImpl(String id, String name, DocIndexType type, boolean isMandatory) {
		this(id, name, null, null, null, null, false, true, isMandatory, 100d,
				LIMIT_POSITION.BEFORE,STATE.INITIAL,null, type, null,true,null, null, null, DisplayState.ALTERABLE);
	}

	/**
	 * Like the shorter constructor, but the merger and processors are given and the limit is 0%
	 * AFTER, so only values with Y1 above zero are kept.
	 */
	public DocIndexExtractorImpl(String id, String name, DocIndexType type, boolean isMandatory, List<ElementsProcessor> processors, ElementsMerger elementsMerger) {
		this(id, name, null, null, elementsMerger, processors, false, true, isMandatory, 0d,
				LIMIT_POSITION.AFTER,STATE.INITIAL,null, type, null,true,null,null, null, DisplayState.ALTERABLE);
	}

	/**
	 * Constructeur par copie
	 **/
	public DocIndexExtractorImpl(DocIndexExtractor pSrc) {
		// Only the id, the name, the type and the mandatory flag are copied. Extractors, rules,
		// limits and state take the defaults of the four-argument constructor.
		this(pSrc.getId(), pSrc.getDocIndexName(), pSrc.getDocIndexType(), pSrc.IsMandatory());
	}

	/*===============================================================================================================*/
	/*															GETTERS/SETTERS														 */
	/*===============================================================================================================*/

	public ExtractorZoneType getExtractorZoneType() {
		return extractorZoneType;
	}

	/*===============================================================================================================*/
	/*																	OVERRIDE																 */
	/*===============================================================================================================*/

	/**
	 * Exécute l'extraction d'index, depuis la page et la ZoneSearch fourni, et en précisant l'id du document dans lequel se trouve cet index
	 */
	public DocIndexes apply(ISourceInformationPart rpage, ExtendedZoneSearch pExtendedZoneSearch, String pParentID, Buyer pBuyer, ThirdPart pThirdPart) {
		// Both extractors read the same page and zone search, and their outputs are paired only
		// inside getDocIndexes.
		DocElements markers = markerExtractor.extract(rpage, pExtendedZoneSearch);
		DocElements values = valueExtractor.extract(rpage, pExtendedZoneSearch);

		DocIndexes resInter = getDocIndexes(elementsMerger, markers, values, rpage.getPartNumber(),pParentID,pBuyer,pThirdPart);

		// The fallback runs on a null result, null indexes or an empty list, and it reuses the
		// markers and values already extracted.
		if(resInter == null || resInter.getIndexes() == null || resInter.getIndexes().isEmpty()) {
			resInter = getDocIndexes(elementsMergeRollBack, markers, values, rpage.getPartNumber(),pParentID,pBuyer,pThirdPart);
		}

		// A customized index keeps the positions that were chosen for it, so the limit line is not
		// applied.
		if(getState() != STATE.CUSTOMIZED && resInter != null) {
			filterValuesByLimitZone(rpage, resInter);
		}

		return resInter;
	}

	/**
	 * Change les pairValue contenu dans doc en ne laissant que celle du bon coté définit par limitPosition et limitY
	 * @param rpage
	 * @param doc
	 */
	private void filterValuesByLimitZone(ISourceInformationPart rpage, DocIndexes doc) {
		// When the page has no position, the method returns early and leaves doc untouched,
		// unfiltered entries included.
		if(rpage == null || rpage.getPosition() == null) return;
		// Null entries, entries without a value and values without a rectangle fail this filter,
		// so the replacement list drops them in both branches. For example, with limitY 30 and
		// page Y2 1000 the line is 300: BEFORE keeps Y1 below 300 and AFTER keeps Y1 above 300.
		Stream<PairValue> sIndexes = doc.getIndexes().stream().filter(i -> i != null && i.getValue() != null && ((Value)i.getValue()).rectangle != null);

		if(getLimitPosition() == LIMIT_POSITION.BEFORE) {
			doc.setIndexes(sIndexes
					.filter(i -> ((Value)i.getValue()).rectangle.getY1() < (getLimitY() * rpage.getPosition().getY2()) / 100)
					.collect(Collectors.toList()));
		}else {
			doc.setIndexes(sIndexes
					.filter(i -> ((Value)i.getValue()).rectangle.getY1() > (getLimitY()*rpage.getPosition().getY2()) / 100)
					.collect(Collectors.toList()));
		}
	}

	/**
	 * Supprime les buffers dans les Extractors d'index
	 */
	@Override
	public void cleanInfos() {
		// Each extractor is null-checked because the convenience constructors and the setters
		// allow null.
		if (valueExtractor != null)
			valueExtractor.cleanInfos();
		if (markerExtractor != null)
			markerExtractor.cleanInfos();
	}

	@Override
	public void updateFromOtherExtractor(DocIndexExtractor pOther) {
		// An extractor of any other class is ignored entirely, and even the parent's fields are
		// not copied from it.
		if (!(pOther instanceof DocIndexExtractorImpl)) return;
		DocIndexExtractorImpl other = (DocIndexExtractorImpl) pOther;
		// Copies the settings and rules from other. The merger, the state and extractorZoneType
		// stay as they are here.
		super.updateFromOtherExtractor(other);
		processors = other.processors;
		removeSpaces = other.removeSpaces;
		limitY = other.limitY;
		limitPosition = other.limitPosition;
		this.ruleIndexZoneList = other.ruleIndexZoneList;
		this.ruleDefaultValue = other.ruleDefaultValue;
		
		
		// The zone info of the current extractors is saved before they are replaced and then set
		// on the adopted ones. This way customized zones survive the update.
		ZoneExtractorInfo markerExtractorInfo = null;
		ZoneExtractorInfo valueExtractorInfo = null;
		if (markerExtractor != null) markerExtractorInfo =  markerExtractor.getZoneInfo();
		if (valueExtractor != null) valueExtractorInfo = valueExtractor.getZoneInfo();
		
		markerExtractor = other.markerExtractor;
		valueExtractor = other.valueExtractor;
		
		if (markerExtractor != null) markerExtractor.SetZoneInfo(markerExtractorInfo);
		if (valueExtractor != null) valueExtractor.SetZoneInfo(valueExtractorInfo);
		
	}



	/*===============================================================================================================*/
	/*																	PRIVATE																 */
	/*===============================================================================================================*/

	private DocIndexes getDocIndexes(ElementsMerger elementsMerger, DocElements makers, DocElements values,
			int numPage, String parentID, Buyer pBuyer, ThirdPart pThirdPart) {
		// A missing DocElements becomes a null list, and the merger receives it in that form.
		List<Value> markerValues = makers == null ? null : makers.getValue();
		List<Value> valueValues = values == null ? null : values.getValue();
		// With no merger the stream stays null. keepOnlyNearestMarkerByValue then returns null,
		// and so does this method.
		Stream<PairValue> streamIndexes = (elementsMerger != null) ? elementsMerger.extract(markerValues,valueValues,numPage) : null;

		// Each processor wraps the stream returned by the previous one, in list order. The boolean
		// tells them whether the state is CUSTOMIZED.
		if(streamIndexes != null && processors != null && !processors.isEmpty()) {
			for(ElementsProcessor processor : processors)
				streamIndexes = processor.apply(streamIndexes, getState() == STATE.CUSTOMIZED);
		}

		// Deduplication happens after the processors, so it sees any pairs they add or drop.
		streamIndexes = keepOnlyNearestMarkerByValue(streamIndexes);
		return (elementsMerger != null) ? elementsMerger.collect(streamIndexes,this,parentID, pBuyer,pThirdPart) : null;
	}

	/**
	 * Groups the pairs by their right element, the value, and keeps from each group the pair whose
	 * marker is closest. For example, a value paired with markers at distances 12 and 40 keeps the
	 * pair at 12. On a tie the earlier pair wins because the reduce keeps v1 unless it is strictly
	 * farther. The output order follows the grouping map's iteration order, not the input order.
	 */
	private Stream<PairValue> keepOnlyNearestMarkerByValue(Stream<PairValue> streamIndexes) {
		if(streamIndexes != null) {
			return streamIndexes.collect(Collectors.groupingBy(PairValue::getRight)).entrySet().stream()
					.map(valueListEntry -> valueListEntry.getValue().stream()
							.map(v -> {
								// A pair missing either side or either rectangle gets
								// Double.MAX_VALUE, so it is chosen only when no pair in its group
								// has a measurable distance.
								double distance = (v != null && v.getLeft() != null && v.getLeft().rectangle != null && v.getRight() != null && v.getRight().rectangle != null) ?
										PhysicalUtils.distance(v.getLeft().rectangle, v.getRight().rectangle) : Double.MAX_VALUE;
										// The key is the pair and the value is its distance, as
										// getKey and getValue are used below.
										return new OBPairValue<>(v, distance);
							})
							.reduce((v1, v2) -> (v1.getValue() > v2.getValue()) ? v2 : v1)
							.map(OBPairValue::getKey)
							.orElse(new PairValue(null, null, -1)));
		}else {
			return null;
		}
	}

	/*===============================================================================================================*/
	/*																 STATE GESTION															 */
	/*===============================================================================================================*/

	/**
	 * Remet l'état à INITIAL et supprime les zones personnalisées des extractors
	 */
	@Override
	public void resetCustomizedIndexZone() {
		// Clearing the zone info on both extractors undoes what updateFromOtherExtractor
		// preserves.
		state = STATE.INITIAL;
		if (markerExtractor != null) markerExtractor.SetZoneInfo(null);
		if (valueExtractor != null) valueExtractor.SetZoneInfo(null);
	}

	public ARuleIndexExpression getRuleDefaultValue() {
		return ruleDefaultValue;
	}

	public void setRuleDefaultValue(ARuleIndexExpression ruleDefaultValue) {
		this.ruleDefaultValue = ruleDefaultValue;
	}

	public double getLimitY() {
		return limitY;
	}

	public LIMIT_POSITION getLimitPosition(){return limitPosition;}

	public STATE getState() {
		return state;
	}

	public void setState(STATE pState) {
		this.state = pState;
	}

	public ElementExtractor getMarkerExtractor() {
		return markerExtractor;
	}

	public void setMarkerExtractor(ElementExtractor markerExtractor) {
		this.markerExtractor = markerExtractor;
	}

	public ElementExtractor getValueExtractor() {
		return valueExtractor;
	}

	public void setValueExtractor(ElementExtractor valueExtractor) {
		this.valueExtractor = valueExtractor;
	}

	public ElementsMerger getElementsMerger() {
		return elementsMerger;
	}

	public List<ElementsProcessor> getProcessors() {
		return processors;
	}

	public ElementsMerger getElementsMergeRollBack() {
		return elementsMergeRollBack;
	}
	public boolean getRemoveSpaces() {
		return removeSpaces;
	}

	public void setRemoveSpaces(boolean removeSpaces) {
		this.removeSpaces = removeSpaces;
	}

	/**
	 * Returns true only when a default rule exists and holds at least one element rule.
	 */
	public boolean haveDefaultValueRule() {
		if(ruleDefaultValue != null)
			return ruleDefaultValue.getElementsRule() != null && ruleDefaultValue.getElementsRule().size() > 0; 
		return false;
	}

	public List<ARuleIndexZone> getRuleIndexZoneList() {
		return ruleIndexZoneList;
	}

	public void setRuleIndexZoneList(List<ARuleIndexZone> ruleIndexZoneList) {
		this.ruleIndexZoneList = ruleIndexZoneList;
	}

	/*===============================================================================================================*/
	/*																	  RULES																	 */
	/*===============================================================================================================*/

	@Override
	@JsonIgnore
	public boolean hasRules() {
		// Zone rules count as rules both for this check and for detection.
		return super.hasRules() || ((getRuleIndexZoneList() != null) && !getRuleIndexZoneList().isEmpty());
	}

	@Override
	@JsonIgnore
	public boolean hasRulesForDetection() {
		return super.hasRulesForDetection() || ((getRuleIndexZoneList() != null) && !getRuleIndexZoneList().isEmpty());
	}

	@Override
	public boolean isIndexUsedInRuleDetection(String pIndexID) {
		// Checks the inherited expression rules first, then each zone rule, and stops at the first
		// one that uses the index.
		if(super.isIndexUsedInRuleDetection(pIndexID)) return true;
		if(getRuleIndexZoneList() != null)
			for(ARuleIndexZone rule : getRuleIndexZoneList())
				if(rule.isIndexUsed(pIndexID)) return true;

		return false;
	}

	/**
	 * By default missing indexes are not tolerated, and zone rules are skipped for a customized
	 * index.
	 */
	public boolean isRulePositionValid(List<DocumentIndexInfo> indexInfos) {return isRulePositionValid(indexInfos, false, true);}
	public boolean isRulePositionValid(List<DocumentIndexInfo> indexInfos, boolean skipMissingIndex, boolean skipIfCustom) {
		// With skipIfCustom set and the state CUSTOMIZED, the zone rules are ignored and the
		// result is true. Otherwise every zone rule must pass, and a null or empty list passes.
		if(getRuleIndexZoneList() != null && (!skipIfCustom || state != STATE.CUSTOMIZED))
			for(ARuleIndexZone rule : getRuleIndexZoneList())
				if(!rule.isRuleValid(indexInfos, skipMissingIndex)) return false;
		return true;
	}
	
	
	@Override
	public boolean isRuleValid(List<DocumentIndexInfo> indexInfos, boolean validWithoutAllElements, Predicate<ARuleIndexExpression> filterRules) {
		// This override always skips zone rules for a customized index. It applies the same
		// tolerance flag to both the position rules and the calculation rules.
		return isRulePositionValid(indexInfos, validWithoutAllElements, true) && super.isRuleValid(indexInfos, validWithoutAllElements, filterRules);
	}

	public boolean isRuleValid(List<DocumentIndexInfo> indexInfos, boolean validWithoutAllElements, boolean skipIfCustom, Predicate<ARuleIndexExpression> filterRules) {
		// The one flag is used both for the position tolerance and for the calculation tolerance.
		return isRuleValid(indexInfos, validWithoutAllElements, validWithoutAllElements, skipIfCustom, filterRules);
	}
	public boolean isRuleValid(List<DocumentIndexInfo> indexInfos, boolean validWithoutAllElementsPosition, boolean validWithoutAllElementsCalcul, boolean skipIfCustom, Predicate<ARuleIndexExpression> filterRules) {
		return isRulePositionValid(indexInfos, validWithoutAllElementsPosition, skipIfCustom) && super.isRuleValid(indexInfos, validWithoutAllElementsCalcul, filterRules);
	}

	public boolean isRuleValid(List<DocumentIndexInfo> indexInfos, Predicate<ARuleIndexExpression> filterRules) {
		// This is the lenient form: missing elements are tolerated and customized zones are
		// skipped.
		return isRuleValid(indexInfos, true, true, filterRules);
	}
	

	/**
	 * Returns an empty string when there is no default rule, when the rule is empty, or when the
	 * combination cannot feed it.
	 */
	public String getDefaultValue(List<DocumentIndexInfo> combination) {
		if(ruleDefaultValue != null && !ruleDefaultValue.isEmpty() && ruleDefaultValue.canCalculDefault(combination))
			return ruleDefaultValue.deduce(combination);
		return "";
	}

	@Override
	@JsonIgnore
	public boolean isDeductible() {
		// The result is true as soon as any expression rule reports that it can deduce.
		if(getRuleIndexExpressionList() != null)
			for(ARuleIndexExpression rule : getRuleIndexExpressionList())
				if(rule.canDeduce()) return true;
		return false;
	}

	/**
	 * Tries the rules in accuracy order and returns the first deduced value that the value
	 * extractor accepts, or an empty string. A non-null valueExtractor is needed whenever some
	 * rule can deduce.
	 */
	public String deduce(List<DocumentIndexInfo> combination) {
		if(getRuleIndexExpressionList() != null)
			for(ARuleIndexExpression rule : getRuleIndexExpressionByAccuracy()) {
				if(rule.canDeduce(combination)) {
					String deducedValue = rule.deduce(combination);
					if(valueExtractor.isValueValid(deducedValue)) return deducedValue;
				}
			}

		return "";
	}

	@Override
	public boolean shouldBeRecalculate(List<DocIndexExtractorImpl> extractors) {
		if(getRuleIndexExpressionList() != null) {
			// Returns true when a deducing rule lacks an index among the ids of the given
			// extractors.
			List<String> extractorsIDs = extractors.stream().map(DocIndexExtractor::getId).collect(Collectors.toList());
			for(ARuleIndexExpression rule : getRuleIndexExpressionList())
				if(rule.canDeduce() && !rule.hasEnoughIndexToProcess(extractorsIDs))
					return true;
		}

		return false;
	}

	public boolean canDeduceWithMoreThanGivenIds(List<String> pAllCombinationIDs, List<String> pGroupIDs) {
		if(getRuleIndexExpressionList() == null) return false;
		// The new ids are those in the combination but not in the group. For example, all [A, B,
		// C] with group [A] gives [B, C]. The result is true when a deducing rule needs them and
		// can run on the full combination.
		List<String> newIds = pAllCombinationIDs.stream().filter(ei -> !pGroupIDs.contains(ei)).collect(Collectors.toList());
		if(newIds.isEmpty()) return false;

		for(ARuleIndexExpression rule : getRuleIndexExpressionList())
			if(rule.canDeduce() && rule.needIdsToCalculate(newIds) && rule.hasEnoughIndexToProcess(pAllCombinationIDs))
				return true;

		return false;
	}

	/**
	 * Retourne la liste des ids des index utilisés dans les regles de l'index
	 * Et l'id de l'index lui même
	 */
	@Override
	@JsonIgnore
	public List<String> getRulesUsedIndexIDS() {
		// The list starts with this index's own id. Each zone-rule id is added once, and the
		// parent's ids are appended afterwards without the duplicate check, so they may repeat ids
		// already present.
		List<String> usedIndexIDs = new LinkedList<>();
		usedIndexIDs.add(getId());

		if(getRuleIndexZoneList() != null) {
			getRuleIndexZoneList().stream()
			.map(ARuleIndex::getUsedIndexIDToCalculate).flatMap(Collection::stream)
			.forEach(indexID -> {
				if(usedIndexIDs.stream().noneMatch(usedID -> usedID.equals(indexID)))
					usedIndexIDs.add(indexID);
			});
		}

		usedIndexIDs.addAll(super.getRulesUsedIndexIDS());
		return usedIndexIDs;
	}

	/*===============================================================================================================*/
	/*																 INDEX INFO																 */
	/*===============================================================================================================*/

	@Override
	public DocumentIndexInfo buildIndexInfo() {
		// The defaults are page -1, source NONE and empty marker and value detection sources.
		return buildIndexInfo(-1, IndexInfoSource.NONE, new DetectionUnitSource(), new DetectionUnitSource());
	}

	@Override
	public DocumentIndexInfo buildIndexInfo(int numPage, IndexInfoSource pSource, DetectionUnitSource pMarker, DetectionUnitSource pValue) {
		// Each supported type maps to its own index-info class with the same fixed arguments. Any
		// other type returns null.
		switch(getDocIndexType()) {
		case NUMERIC:
			return new NumericIndexInfo(getId(), 1, getDocIndexName(), numPage, pMarker, pValue, getDocIndexType(), false, pSource);
		case VARCHAR:
			return new VarcharIndexInfo(getId(), 1, getDocIndexName(), numPage, pMarker, pValue, getDocIndexType(), false, pSource);
		case TEXT:
			return new TextIndexInfo(getId(), 1, getDocIndexName(), numPage, pMarker, pValue, getDocIndexType(), false, pSource);
		case DECIMAL:
			return new DecimalIndexInfo(getId(), 1, getDocIndexName(), numPage, pMarker, pValue, getDocIndexType(), false, pSource);
		case DATE:
			return new DateIndexInfo(getId(), 1, getDocIndexName(), numPage, pMarker, pValue, getDocIndexType(), false, pSource);
		default:
			return null;
		}
	}

	/*===============================================================================================================*/
	/*																 	MISC																 */
	/*===============================================================================================================*/
	
	
	@Override
	public void arrangeValueOfNewIndex(GenericTemplate pTemplate) {
		super.arrangeValueOfNewIndex(pTemplate);
		// Blank extractor names are filled from this index's id, and names that are already set
		// stay unchanged.
		if (valueExtractor != null && (valueExtractor.getName() == null || valueExtractor.getName().isEmpty())) 
			valueExtractor.setName(getId() + "_ValueExtractor");
		
		if (getMarkerExtractor() != null && (getMarkerExtractor().getName() == null || getMarkerExtractor().getName().isEmpty())) 
			getMarkerExtractor().setName(getId() + "_ElementExtractor");
	}


	@Override
	public void setRulePrivateInformation(DocumentBean bean) {
		// The default rule and each zone rule also take what they need from the bean after the
		// parent's rules do.
		super.setRulePrivateInformation(bean);
		if(getRuleDefaultValue() != null)
			getRuleDefaultValue().pecksUsefulInfos(bean);

		if(getRuleIndexZoneList() != null)
			getRuleIndexZoneList().forEach(r -> r.pecksUsefulInfos(bean));
		
	}
	@Override
	protected boolean updateMe(IndexUpdateMessage pMessage, DocIndexGroupedExtractor parent) {
		// The parent gets the message first. Each branch here returns whether something changed,
		// and a message carrying the current value returns false.
		if (super.updateMe(pMessage, parent)) return true;
		
		if (pMessage.isAbout(IndexUpdateMessageKey.CHANGE_LIMIT_VALUE, Double.class)) {
			// limitY is boxed to Double for this comparison, so a message carrying the same value
			// leaves it unchanged.
			if (Objects.equals(limitY, pMessage.value)) return false;
			limitY = (double)pMessage.value;
			return true;
		}
		
		// Adding or removing a marker always reports a change. Without a marker extractor the
		// message falls through to the later checks.
		if (pMessage.isAbout(IndexUpdateMessageKey.ADD_MARKER) && (markerExtractor != null)) {
			markerExtractor.addElement(pMessage.value);
			return true;
		}
		if (pMessage.isAbout(IndexUpdateMessageKey.REMOVE_MARKER) && (markerExtractor != null)) {
			markerExtractor.removeElement(pMessage.value);
			return true;
		}
		
		if (pMessage.isAbout(IndexUpdateMessageKey.CHANGE_REMOVE_SPACE, Boolean.class)) {
			if (Objects.equals(removeSpaces, pMessage.value)) return false;
			removeSpaces = (boolean)pMessage.value;
			return true;
		}
		
		if (pMessage.isAbout(IndexUpdateMessageKey.CHANGE_LIMIT_POSITION, LIMIT_POSITION.class)) {
			if (Objects.equals(limitPosition, pMessage.value)) return false;
			limitPosition = (LIMIT_POSITION)pMessage.value;
			return true;
		}

		if (pMessage.isAbout(IndexUpdateMessageKey.ADD_RULE, ARuleIndexZone.class)) {
			// The zone-rule list is created on the first added rule, so the deserialized null and
			// an empty list both accept additions.
			if(ruleIndexZoneList == null) ruleIndexZoneList = new ArrayList<>();
			return ruleIndexZoneList.add((ARuleIndexZone) pMessage.value);
		}
		if (pMessage.isAbout(IndexUpdateMessageKey.REMOVE_RULE, ARuleIndexZone.class)) {
			if(ruleIndexZoneList != null) 
				return ruleIndexZoneList.removeIf(r -> Objects.equals(r, pMessage.value));
			return false;
		}
		if (pMessage.isAbout(IndexUpdateMessageKey.CHANGE_DEFAULT_RULE)) {
			// A value that is not a rule clears the default rule.
			ARuleIndexExpression newDefaultRule = (pMessage.value instanceof ARuleIndexExpression) ? (ARuleIndexExpression) pMessage.value : null;
			if (Objects.equals(ruleDefaultValue, newDefaultRule)) return false;
			ruleDefaultValue = newDefaultRule;
			return true;
		}
		
		// Any message not handled above goes to the value extractor, and its result is returned as
		// is.
		if (valueExtractor != null) return valueExtractor.updateMe(pMessage);
		
		return false;
	}
}
