package com.drarotro.easycapture.core.business.document.builder;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.easycapture.core.accounting.entries.Meaning;
import com.drarotro.easycapture.core.business.document.builder.rules.ARuleIndex;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.ARuleIndexExpression;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.SearchConstraint;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.ValidationLevel;
import com.drarotro.easycapture.core.business.document.builder.transcoder.TranscodTransport;
import com.drarotro.easycapture.core.business.document.builder.transcoder.ValueTranscoder;
import com.drarotro.easycapture.core.business.document.builder.transcoder.override.AValueTranscoder;
import com.drarotro.easycapture.core.business.document.builder.transcoder.override.ArticleValueTranscoder;
import com.drarotro.easycapture.core.business.document.builder.transcoder.override.DYNAMIC_LINK_TYPE;
import com.drarotro.easycapture.core.business.document.builder.type.DisplayState;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessage;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessageKey;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitSource;
import com.drarotro.easycapture.core.business.flatDetections.IndexInfoSource;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.template.GenericTemplate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Extractor for a single index that adds an optional value transcoder, a list of rule expressions
 * and a display state to the base extractor fields.
 */
public abstract class SimpleDocIndexExtractor extends DocIndexExtractor {


    private AValueTranscoder valueTranscoder;
    private List<ARuleIndexExpression> ruleIndexExpressionList;

    private DisplayState displayState;

    public SimpleDocIndexExtractor(final String id, final String docIndexName, final boolean isActivated, final boolean isMandatory, final DocIndexType docIndexType,
            final boolean isCaptured, final AValueTranscoder valueTranscoder, final List<ARuleIndexExpression> ruleIndexExpressionList, final String type,
            final DisplayState pDisplayState) {
        super(id, docIndexName, isActivated, isMandatory, docIndexType, isCaptured, type);
        this.valueTranscoder = valueTranscoder;
        this.ruleIndexExpressionList = ruleIndexExpressionList;
        // A null display state falls back to ALTERABLE, so getDisplayState returns non-null unless
        // the setter stores null later.
        this.displayState = pDisplayState == null ? DisplayState.ALTERABLE : pDisplayState;
        // Only rules passed here get this extractor's id; lists given through the setter,
        // updateFromOtherExtractor or ADD_RULE are stored without it.
        if(this.ruleIndexExpressionList != null) {
            this.ruleIndexExpressionList.forEach(r -> r.setIndexID(getId()));
        }
    }

    /**
     * Build an index info
     * @return the result
     */
    public abstract DocumentIndexInfo buildIndexInfo();

    /**
     * Build an index info
     * @param currentRelativeMainIndex the current index position
     * @param allInformation the global infos about the process in progress
     * @param fieldRectFinal the detection unit of the field
     * @param search the detection unit to search in
     * @return the indexinfo built
     */
    public abstract DocumentIndexInfo buildIndexInfo(int currentRelativeMainIndex, IndexInfoSource allInformation, DetectionUnitSource fieldRectFinal,
            DetectionUnitSource search);

    /**
     * @return the displayState
     */
    public DisplayState getDisplayState() {
        return this.displayState;
    }

    /**
     * @param displayState
     *            the displayState to set
     */
    public void setDisplayState(final DisplayState displayState) {
        this.displayState = displayState;
    }

    /**
     * @return the valueTranscoder
     */
    public AValueTranscoder getValueTranscoder() {
        return this.valueTranscoder;
    }

    /**
     * @param valueTranscoder
     *            the valueTranscoder to set
     */
    public void setValueTranscoder(final AValueTranscoder valueTranscoder) {
        this.valueTranscoder = valueTranscoder;
    }

    /**
     * @return the ruleIndexExpressionList
     */
    public List<ARuleIndexExpression> getRuleIndexExpressionList() {
        return this.ruleIndexExpressionList;
    }

    /**
     * @param filterRules a filter for the rules (none if null)
     * @return the filtered ruleIndexExpressionList, an empty list if there is none
     */
    public List<ARuleIndexExpression> getRuleIndexExpressionList(final Predicate<ARuleIndexExpression> filterRules) {
        // Without a filter the stored list itself is returned, so caller changes alter this
        // extractor. A filter yields a new list. Having no rules yields an immutable empty list.
        if(this.ruleIndexExpressionList != null) {
            if(filterRules != null) {
                return this.ruleIndexExpressionList.stream().filter(filterRules).collect(Collectors.toList());
            } else {
                return this.ruleIndexExpressionList;
            }
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * @param ruleIndexExpressionList
     *            the ruleIndexExpressionList to set
     */
    public void setRuleIndexExpressionList(final List<ARuleIndexExpression> ruleIndexExpressionList) {
        this.ruleIndexExpressionList = ruleIndexExpressionList;
    }

    /**
     * Order by accuracy the rules defined (the list itself is sorted)
     *
     * @return the sorted list
     */
    @JsonIgnore
    public List<ARuleIndexExpression> getRuleIndexExpressionByAccuracy() {
        // Sorts the stored list in place, lowest accuracy first, so it must be mutable and the new
        // order persists. For example, accuracies 3, 1, 2 become 1, 2, 3. Equal accuracies keep
        // their relative order.
        List<ARuleIndexExpression> ruleIndexExpressions = getRuleIndexExpressionList();
        if(ruleIndexExpressions != null) {
            ruleIndexExpressions.sort(Comparator.comparingInt(ARuleIndexExpression::getAccuracy));
            return ruleIndexExpressions;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Test the existence of rules for this document
     * @return true if any rule exists
     */
    @JsonIgnore
    public boolean hasRules() {
        return this.getRuleIndexExpressionList() != null && !this.getRuleIndexExpressionList().isEmpty();
    }

    /**
     * Test the existence of rules for this document and if it has for the detection
     * @return true if any rule is used for the detection
     */
    @JsonIgnore
    public boolean hasRulesForDetection() {
        // Rules whose search constraint is None are used only for validation and never count for
        // detection.
        return this.getRuleIndexExpressionList() != null && this.getRuleIndexExpressionList().stream().anyMatch(r -> r.getSearchConstraint() !=  SearchConstraint.None);
    }

    /**
     * Test the existence of mandatory rules for this document
     * @return true if any mandatory rule exists
     */
    @JsonIgnore
    public boolean hasMandatoryRules() {
        return hasRules() && this.getRuleIndexExpressionList().stream().anyMatch(r -> r.getValidationLevel() == ValidationLevel.Mandatory);
    }

    /**
     * Test if the index is used in the detection rules
     * @param pIndexID index to search
     * @return true if used
     */
    @Override
    public boolean isIndexUsedInRuleDetection(final String pIndexID) {
        if(this.getRuleIndexExpressionList() != null) {
            for (ARuleIndexExpression rule : this.getRuleIndexExpressionList()) {
                // Same rule as hasRulesForDetection: rules with a None constraint are not searched
                // for the id.
                if(rule.getSearchConstraint() != SearchConstraint.None) {
                    if(rule.isIndexUsed(pIndexID)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Test if all the (filtered) rules are valid
     * @param indexInfos  the current detected indexes
     * @param validWithoutAllElements  if true, no error produced when all index must be used but not if any data in document
     * @param filterRules a filter for the rules
     * @return true if the index is valid
     */
    public boolean isRuleExpressionValid(final List<DocumentIndexInfo> indexInfos, final boolean validWithoutAllElements, final Predicate<ARuleIndexExpression> filterRules) {
        // A null filter checks every rule. With no rules the loop is empty and the result is true.
        List<ARuleIndexExpression> rules = getRuleIndexExpressionList(filterRules);
        for (ARuleIndexExpression rule : rules) {
            if(!rule.isRuleValid(indexInfos, validWithoutAllElements)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Test if the rules are valid
     * @param indexInfos  the current detected indexes
     * @param validWithoutAllElements  if true, no error produced when all index must be used but not if any data in document
     * @param filterRules a filter for the rules
     * @return true if the index is valid
     */
    public boolean isRuleValid(final List<DocumentIndexInfo> indexInfos, final boolean validWithoutAllElements, final Predicate<ARuleIndexExpression> filterRules) {
        return isRuleExpressionValid(indexInfos, validWithoutAllElements, filterRules);
    }

    @Override
    public void updateFromOtherExtractor(final DocIndexExtractor other) {
        // A null or non-simple extractor is ignored completely, including the base class fields.
        if(other == null || !(other instanceof SimpleDocIndexExtractor )){
            return;
        }
        super.updateFromOtherExtractor(other);

        // References are copied, not the objects, so both extractors then share one transcoder and
        // one rule list.
        this.valueTranscoder = ((SimpleDocIndexExtractor) other).valueTranscoder;
        this.ruleIndexExpressionList = ((SimpleDocIndexExtractor) other).ruleIndexExpressionList;
        this.displayState = ((SimpleDocIndexExtractor) other).displayState;
    }

    /**
     * Define if the value is "something" to compute
     *
     * @return true if it is
     */
    @JsonIgnore
    public boolean isDeductible() {
        // The base answer is always false.
        return false;
    }

    /**
     * Define if the value should be re calculated with the current set
     *
     * @param extractors list of all indexes
     * @return true if it is
     */
    public boolean shouldBeRecalculate(final List<DocIndexExtractorImpl> extractors) {
        // The base answer is always false, whatever the extractors given.
        return false;
    }

    @JsonIgnore
    public List<String> getRulesUsedIndexIDS() {
        // Ids come only from rules with a search constraint. The duplicate check scans the list
        // each time, so the cost grows with the square of the id count. For example, rules using
        // [a, b] and [b, c] give [a, b, c].
        List<String> usedIndexIDs = new LinkedList<>();
        if(getRuleIndexExpressionList() != null){
            getRuleIndexExpressionList().stream().//
            filter(r -> r.getSearchConstraint() != SearchConstraint.None).//
            map(ARuleIndex::getUsedIndexIDToCalculate).//
            flatMap(Collection::stream).//
            forEach(indexID -> {
                // ids in order of appearance, without duplicate
                if(usedIndexIDs.stream().noneMatch(usedID -> usedID.equals(indexID))){
                    usedIndexIDs.add(indexID);
                }
            });
        }
        return usedIndexIDs;
    }

    /**
     * Valid the mandatory rules
     *
     * @param infos    all infos about all indexes
     * @param template current template
     * @return true if valid
     */
    @Override
    public boolean validMandatoryRules(final List<DocumentIndexInfo> infos, final GenericTemplate template) {
        // Having no mandatory rules counts as valid. Each rule gets this index's non-empty values
        // and the full info list.
        List<ARuleIndexExpression> rules = getRuleIndexExpressionList(r -> r.getValidationLevel() == ValidationLevel.Mandatory);
        if(!rules.isEmpty()) {
            List<DocumentIndexInfo> mainIndex = getResultIndex(infos);
            for (ARuleIndexExpression rule : rules) {
                if (!rule.validRule(mainIndex, infos, template)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Return data about main index (id like this)
     *
     * @param infos list to search
     * @return the list found
     */
    private List<DocumentIndexInfo> getResultIndex(final List<DocumentIndexInfo> infos) {
        // Keeps only infos with this extractor's id and non-empty text. A null infos list throws.
        return infos.stream().filter(inf -> inf.getId().equals(this.getId()) && inf.getValue() != null && inf.getValue().getText() != null && !inf.getValue().getText().isEmpty()).collect(Collectors.toList());
    }

    @JsonIgnore
    public boolean hasLoadedValueTranscod() {
        // A transcoder with a null or empty transport list counts as not loaded.
        return this.valueTranscoder != null && this.valueTranscoder.getTranscodTransports() != null && !this.valueTranscoder.getTranscodTransports().isEmpty();
    }

    @JsonIgnore
    public boolean hasTranscodValuesWithAccountingLink() {
        if(!hasLoadedValueTranscod()) {
            return false;
        }
        for (TranscodTransport transcodValue:this.valueTranscoder.getTranscodTransports()) {
            if(transcodValue.hasAccountingLink()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Let the rules pick useful informations from the bean
     * @param bean source
     */
    public void setRulePrivateInformation(final DocumentBean bean){
        // Having no rules is a no-op. Otherwise every rule reads from the bean, in list order.
        if(getRuleIndexExpressionList() == null){
            return;
        }
        getRuleIndexExpressionList().forEach(r -> r.pecksUsefulInfos(bean));
    }

    @Override
    protected boolean updateMe(final IndexUpdateMessage pMessage, final DocIndexGroupedExtractor parent) {
        // The base class handles the message first. If it consumed the message, no change is tried
        // here.
        if(super.updateMe(pMessage, parent)) {
            return true;
        }
        if(pMessage.isAbout(IndexUpdateMessageKey.CHANGE_DISPLAY_TYPE, DisplayState.class)){
            // Returns false when the state is unchanged, so the caller can tell that nothing
            // changed.
            if(Objects.equals(displayState, pMessage.value)){
                return false;
            } else {
                displayState = (DisplayState) pMessage.value;
                return true;
            }
        }
        if(pMessage.isAbout(IndexUpdateMessageKey.ADD_RULE, ARuleIndexExpression.class)){
            // The list is created lazily. The added rule does not get this extractor's id.
            if(ruleIndexExpressionList == null){
                ruleIndexExpressionList = new ArrayList<>();
            }

            return ruleIndexExpressionList.add((ARuleIndexExpression) pMessage.value);
        }
        if(pMessage.isAbout(IndexUpdateMessageKey.REMOVE_RULE, ARuleIndexExpression.class)){
            // Removes every rule equal to the value. Returns false when the list is null or
            // nothing matched.
            return ruleIndexExpressionList != null && ruleIndexExpressionList.removeIf(r -> Objects.equals(r, pMessage.value));
        }

        if(pMessage.isAbout(IndexUpdateMessageKey.CHANGE_TRANSCOD_ALLOW_FREE_VALUE, Boolean.class)){
            // The transcoder is created on demand. True is returned even when the value was
            // already set.
            initValueTranscoder(parent);
            valueTranscoder.setAllowFreeValue((Boolean) pMessage.value);
            return true;
        }
        if(pMessage.isAbout(IndexUpdateMessageKey.CHANGE_TRANSCOD_DEFAULT_VALUE, String.class)){
            initValueTranscoder(parent);
            valueTranscoder.setDefaultValue((String) pMessage.value);
            return true;
        }
        if(pMessage.isAbout(IndexUpdateMessageKey.CHANGE_TRANSCOD_EQUAL_VALUE_SECTION, Boolean.class)){
            initValueTranscoder(parent);
            valueTranscoder.setActivateEqualValuesIndexSection((Boolean) pMessage.value);
            return true;
        }
        if(pMessage.isAbout(IndexUpdateMessageKey.CHANGE_TRANSCOD_DYNAMIC_AMOUNT_ID, String.class)){
            initValueTranscoder(parent);
            // Dynamic settings apply only to an ArticleValueTranscoder. When false is returned, a
            // transcoder created just before stays in place.
            if(valueTranscoder instanceof ArticleValueTranscoder){
                ((ArticleValueTranscoder) valueTranscoder).setAmountID((String) pMessage.value);
                return true;
            } else {
                return false;
            }
        }
        if(pMessage.isAbout(IndexUpdateMessageKey.CHANGE_TRANSCOD_DYNAMIC_MEANING, Meaning.class)){
            initValueTranscoder(parent);
            if(valueTranscoder instanceof ArticleValueTranscoder){
                ((ArticleValueTranscoder) valueTranscoder).setMeaning((Meaning) pMessage.value);
                return true;
            } else {
                return false;
            }
        }
        if(pMessage.isAbout(IndexUpdateMessageKey.CHANGE_TRANSCOD_DYNAMIC_TYPE, DYNAMIC_LINK_TYPE.class)){
            initValueTranscoder(parent);
            if(valueTranscoder instanceof ArticleValueTranscoder){
                ((ArticleValueTranscoder) valueTranscoder).setDynamicLinkType((DYNAMIC_LINK_TYPE) pMessage.value);
                return true;
            } else {
                return false;
            }
        }
        // Message keys or value types not listed here are left to the caller as unhandled.
        return false;
    }

    /**
     * An existing transcoder is kept whatever its type. Only a missing one is created, based on
     * the parent.
     */
    private void initValueTranscoder(final DocIndexGroupedExtractor parent) {
        // article => dynamic
        if(valueTranscoder == null){
            if(parent instanceof DocIndexArticleLine){
                valueTranscoder = new ArticleValueTranscoder();
            } else {
                valueTranscoder = new ValueTranscoder();
            }
        }
    }
}
