/*
 * Holds one document template: header settings (sending, duplicate control, accounting flags,
 * name, type, parent) kept here, plus a list of index extractors managed by GenericTemplate. Its
 * query methods filter that list by class, activation, capture and detection rules, and
 * getSetOfExtracorsWithRules merges groups and rules into connected sets of extractors.
 * getExtractorsMultiplyByGroupIteration flattens groups into one sequential list, repeating group
 * children once per allowed iteration. calculHash serialises the template with Play's Json after
 * blanking a few header fields. UpadteMe applies update messages to these flags and hands any
 * other message to the parent class.
 */
package com.drarotro.easycapture.core.template;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.business.document.builder.DocIndexArticleLine;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorSimpleGroup;
import com.drarotro.easycapture.core.business.document.builder.DocIndexGroupedExtractor;
import com.drarotro.easycapture.core.business.document.builder.DocIndexScriptExtractor;
import com.drarotro.easycapture.core.business.document.builder.SimpleDocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessage;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessageKey;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.model.bean.DocIndexType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import play.Logger;
import play.libs.Json;

/**
 * Generic Template for document
 */
public class Template extends GenericTemplate {

    private static final Logger.ALogger logger = Logger.of(Template.class);

    /**
     * autoSend, autoValidAccountEntries, blockValidationIfDuplicate, checkDuplicateOnIndexChange
     * and oneClickSend are set only by the JSON constructor, their setters or UpadteMe; the two
     * plain constructors leave them false.
     */
    private boolean autoSend = false;
    private boolean autoValidAccountEntries = false;
    private boolean blockValidationIfDuplicate = false;
    private boolean checkDuplicateOnIndexChange = false;
    private String name = null;
    private boolean oneClickSend = false;
    private CustomType customType = null;
    /**
     * Null means no index is checked for duplicates: isControlDuplicateIndex returns false, and
     * the add message in UpadteMe creates the list on first use.
     */
    private List<String> indexesToManageDuplicate = null;
    private boolean accountingEnable = false;
    private boolean multipleAccountingEnable = false;
    private String parentID = null;

    /**
     * type of document
     */
    private String documentType;

    /**
     * Constructor
     * 
     * @param extractors
     *            : the list of indexes
     * @param documentType
     *            the type of document
     */
    public Template(List<DocIndexExtractor> extractors, String documentType,
            String pName, CustomType customType, boolean accountingEnable,
            boolean multipleAccountingEnable, String parentID,
            int maxPageToInterpret) {
        // The parent receives a null id and isDefault false, and indexesToManageDuplicate stays
        // null, so duplicate control starts empty.
        super(null, extractors, false, maxPageToInterpret);
        this.name = pName;
        this.customType = customType;
        this.accountingEnable = accountingEnable;
        this.parentID = parentID;
        this.documentType = documentType;
        this.multipleAccountingEnable = multipleAccountingEnable;
    }

    public Template(List<DocIndexExtractor> extractors,
            List<String> indexesToManageDuplicate, String documentType,
            String name, CustomType customType, boolean accountingEnable,
            boolean multipleAccountingEnable, String parentID,
            boolean pIsDefault, int maxPageToInterpret) {
        // Same as the first constructor, but also takes the duplicate-control id list and the
        // default flag; the parent still receives a null id.
        super(null, extractors, pIsDefault, maxPageToInterpret);
        this.indexesToManageDuplicate = indexesToManageDuplicate;
        this.name = name;
        this.customType = customType;
        this.accountingEnable = accountingEnable;
        this.parentID = parentID;
        this.documentType = documentType;
        this.multipleAccountingEnable = multipleAccountingEnable;
    }

    /**
     * Jackson maps each named JSON property to a parameter; a property missing from the JSON
     * arrives as false for the booleans, 0 for maxPageToInterpret and null for objects.
     */
    @JsonCreator
    public Template(@JsonProperty("_id") String id,
            @JsonProperty("autoSend") boolean autoSend,
            @JsonProperty("oneClickSend") boolean oneClickSend,
            @JsonProperty("extractors") List<DocIndexExtractor> extractors,
            @JsonProperty("indexesToManageDuplicate") List<String> indexesToManageDuplicate,
            @JsonProperty("isDefault") boolean isDefault,
            @JsonProperty("documentType") String documentType,
            @JsonProperty("name") String name,
            @JsonProperty("customType") CustomType customType,
            @JsonProperty("accountingEnable") boolean accountingEnable,
            @JsonProperty("multipleAccountingEnable") boolean multipleAccountingEnable,
            @JsonProperty("parentID") String parentID,
            @JsonProperty("blockValidationIfDuplicate") boolean blockValidationIfDuplicate,
            @JsonProperty("checkDuplicateOnIndexChange") boolean pCheckDuplicateOnIndexChange,
            @JsonProperty("autoValidAccountEntries") boolean pAutoValidAccountEntries,
            @JsonProperty("maxPageToInterpret") int maxPageToInterpret) {
        super(id, extractors, isDefault, maxPageToInterpret);
        this.autoSend = autoSend;
        this.oneClickSend = oneClickSend;
        this.indexesToManageDuplicate = indexesToManageDuplicate;
        this.name = name;
        this.customType = customType;
        this.accountingEnable = accountingEnable;
        this.multipleAccountingEnable = multipleAccountingEnable;
        this.parentID = parentID;
        this.blockValidationIfDuplicate = blockValidationIfDuplicate;
        this.documentType = documentType;
        this.checkDuplicateOnIndexChange = pCheckDuplicateOnIndexChange;
        this.autoValidAccountEntries = pAutoValidAccountEntries;
    }

    /**
     * @return the autoValidAccountEntries
     */
    public boolean getAutoValidAccountEntries() {
        return autoValidAccountEntries;
    }

    /**
     * @param autoValidAccountEntries
     *            the autoValidAccountEntries to set
     */
    public void setAutoValidAccountEntries(boolean autoValidAccountEntries) {
        this.autoValidAccountEntries = autoValidAccountEntries;
    }

    /**
     * @return the checkDuplicateOnIndexChange
     */
    public boolean getCheckDuplicateOnIndexChange() {
        return checkDuplicateOnIndexChange;
    }

    /**
     * @param checkDuplicateOnIndexChange
     *            the checkDuplicateOnIndexChange to set
     */
    public void setCheckDuplicateOnIndexChange(
            boolean checkDuplicateOnIndexChange) {
        this.checkDuplicateOnIndexChange = checkDuplicateOnIndexChange;
    }

    /**
     * @return the multipleAccountingEnable
     */
    public boolean isMultipleAccountingEnable() {
        return multipleAccountingEnable;
    }

    /**
     * @param pMultipleAccountingEnable
     */
    public void setMultipleAccountingEnable(boolean pMultipleAccountingEnable) {
        this.multipleAccountingEnable = pMultipleAccountingEnable;
    }

    /**
     * @return the accountingEnable
     */
    public boolean getAccountingEnable() {
        return accountingEnable;
    }

    /**
     * @param accountingEnable
     *            the accountingEnable to set
     */
    public void setAccountingEnable(boolean accountingEnable) {
        this.accountingEnable = accountingEnable;
    }

    /**
     * @param idIndex
     * @return if the index must be taken into account in the check of
     *         duplication or not
     */
    public boolean isControlDuplicateIndex(String idIndex) {
        // A null or empty id, or a null list, yields false; the comparison uses equals and is
        // case-sensitive, while removeIndexFromManageDuplicate compares ignoring case.
        if (idIndex == null || idIndex.isEmpty()
                || this.indexesToManageDuplicate == null) {
            return false;
        }
        return this.indexesToManageDuplicate.stream().anyMatch(
                i -> i.equals(idIndex));
    }

    /**
     * @return the indexesToManageDuplicate
     */
    public List<String> getIndexesToManageDuplicate() {
        return indexesToManageDuplicate;
    }

    /**
     * @param indexesToManageDuplicate
     *            the indexesToManageDuplicate to set
     */
    public void setIndexesToManageDuplicate(
            List<String> indexesToManageDuplicate) {
        this.indexesToManageDuplicate = indexesToManageDuplicate;
    }

    /**
     * Splits a comma-separated string without trimming, so "a,b" gives [a, b] but "a, b" gives [a,
     * " b"]. Wrapping the Arrays.asList view in an ArrayList makes the list resizable, which the
     * removeIf and add calls elsewhere in this class need. A null argument leaves the current list
     * unchanged.
     */
    public void indexManageDuplicateInList(String indexesToManageDuplicate) {
        if (indexesToManageDuplicate != null) {
            this.indexesToManageDuplicate = new ArrayList<>(Arrays.asList(indexesToManageDuplicate.split(",")));
        }
    }

    /**
     * @return the customType
     */
    public CustomType getCustomType() {
        return customType;
    }

    /**
     * @param customType
     *            the customType to set
     */
    public void setCustomType(CustomType customType) {
        this.customType = customType;
    }

    /**
     * @return the autoSend
     */
    public boolean isAutoSend() {
        return autoSend;
    }

    /**
     * @return the autoSend
     */
    public boolean getAutoSend() {
        return autoSend;
    }

    /**
     * @return the blockValidationIfDuplicate
     */
    public boolean isBlockValidationIfDuplicate() {
        return blockValidationIfDuplicate;
    }

    /**
     * @return the blockValidationIfDuplicate
     */
    public boolean getBlockValidationIfDuplicate() {
        return blockValidationIfDuplicate;
    }

    /**
     * @param blockValidationIfDuplicate
     *            the blockValidationIfDuplicate to set
     */
    public void setBlockValidationIfDuplicate(
            boolean blockValidationIfDuplicate) {
        this.blockValidationIfDuplicate = blockValidationIfDuplicate;
    }

    /**
     * @param autoSend
     *            the autoSend to set
     */
    public void setAutoSend(boolean autoSend) {
        this.autoSend = autoSend;
    }

    /**
     * @return the oneClickSend
     */
    public boolean isOneClickSend() {
        return oneClickSend;
    }

    /**
     * @return the oneClickSend
     */
    public boolean getOneClickSend() {
        return oneClickSend;
    }

    /**
     * @param oneClickSend
     *            the oneClickSend to set
     */
    public void setOneClickSend(boolean oneClickSend) {
        this.oneClickSend = oneClickSend;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    @JsonIgnore
    public List<DocIndexExtractorImpl> getIndexesWithoutRulesOrGroup() {
        // Null extractors give an immutable empty list, so callers must not add to the result.
        if (this.getExtractors() == null) {
            return Collections.emptyList();
        }

        // Keeps DocIndexExtractorImpl extractors that have no detection rules of their own, are
        // not referenced by another extractor's rules, and are both activated and captured.
        return this.getExtractorByClass(DocIndexExtractorImpl.class).stream().filter(
                docIndexExtractor -> !docIndexExtractor.hasRulesForDetection()
                        && !this.isIndexUsedInRuleDetection(docIndexExtractor)).filter(
                                docIndexExtractor -> docIndexExtractor.IsActivated()
                                        && docIndexExtractor.IsCaptured()).collect(
                                                Collectors.toList());
    }

    @JsonIgnore
    public List<DocIndexExtractorImpl> getIndexesWithRulesWithoutGroup() {
        if (this.getExtractors() == null) {
            return Collections.emptyList();
        }

        // Unlike getIndexesWithoutRulesOrGroup, this keeps every activated, captured extractor
        // that has detection rules, whether or not another rule also references it.
        return this.getExtractorByClass(DocIndexExtractorImpl.class).stream().filter(
                DocIndexExtractorImpl::hasRulesForDetection).filter(
                        docIndexExtractor -> docIndexExtractor.IsActivated()
                                && docIndexExtractor.IsCaptured()).collect(
                                        Collectors.toList());
    }

    public boolean checkMandatoryRules(List<DocumentIndexInfo> infos) {
        if (this.getExtractors() == null) {
            return true;
        }

        // Each extractor checks its own mandatory rules against the detected infos and this
        // template; allMatch stops at the first failure and returns true for an empty list, as the
        // null case also does.
        return this.getExtractors().stream().allMatch(
                docIndexExtractor -> docIndexExtractor.validMandatoryRules(
                        infos, this));
    }

    @JsonIgnore
    public List<List<DocIndexExtractor>> getSetOfExtracorsWithRules() {
        // Delegates with a null type.
        return this.getSetOfExtracorsWithRules(null);
    }

    /**
     * Return extractor set representing place of the invoice
     * this set has at least one extractor of the group and all rules linked to these
     * extractors
     * 
     * @return
     */
    @JsonIgnore
    public List<List<DocIndexExtractor>> getSetOfExtracorsWithRules(
            DocIndexType type) {
        // Starts with one ID set per active simple group, holding the IDs of the group's active
        // captured indexes.
        List<List<String>> extactorSet = this.getSimpleGroupExtractors().stream().map(
                g -> g.getActiveCapturedIndex().stream().map(
                        DocIndexExtractor::getId).collect(Collectors.toList())).collect(
                                Collectors.toList());

        // Take only rule where group isn't concerned
        List<List<String>> indexIDS = this.getIndexesWithRulesWithoutGroup().stream().map(
                DocIndexExtractorImpl::getRulesUsedIndexIDS).collect(
                        Collectors.toList());
        // For each ungrouped rule, merges every set sharing an ID with the rule's used index IDs
        // into one set, so indexes linked by rules end up together.
        extactorSet = this.createGroupSet(extactorSet, indexIDS);

        // Set of text index on group (special case when rule is inside group)
        indexIDS = this.getSimpleGroupExtractors().stream().flatMap(
                group -> ListOperationUtils.filterAndCastList(
                        group.getActiveCapturedIndex().stream(),
                        DocIndexExtractorImpl.class)).map(
                                DocIndexExtractorImpl::getRulesUsedIndexIDS).collect(
                                        Collectors.toList());
        // Second pass with the rules of indexes inside groups. Each ID of the final sets is then
        // resolved to its extractor or its parent group. distinct collapses children of the same
        // group into one entry. Unknown IDs (null) are dropped, and so are inactive or uncaptured
        // extractors.
        extactorSet = this.createGroupSet(extactorSet, indexIDS);

        // Transform group into extractor

        return extactorSet.stream().map(
                l -> l.stream().map(this::getExtractorOrParentExtractorByID).distinct().filter(
                        Objects::nonNull).filter(
                                d -> d.getIsActivated() && d.getIsCaptured()).collect(
                                        Collectors.toList())).collect(
                                                Collectors.toList());

    }

    /**
     * Only top-level extractors are scanned. A SimpleDocIndexExtractor is matched by its own id. A
     * grouped extractor is returned when one of its children has the id, so a child id resolves to
     * its group. Returns null when nothing matches.
     */
    public DocIndexExtractor getExtractorOrParentExtractorByID(
            String pIndexID) {
        for (DocIndexExtractor extractor : this.getExtractors()) {
            if (extractor instanceof SimpleDocIndexExtractor) {
                if (extractor.getId().equals(pIndexID)) {
                    return extractor;
                }
            } else if (extractor instanceof DocIndexGroupedExtractor) {
                for (DocIndexExtractor subExtractor : ((DocIndexGroupedExtractor) extractor).getDocIndexExtractors()) {
                    if (subExtractor.getId().equals(pIndexID)) {
                        return extractor;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the first grouped extractor whose containIndexID accepts the id; a null id or no
     * match gives null.
     */
    public DocIndexGroupedExtractor getParentExtractorByID(
            String pIndexID) {
        if (pIndexID != null) {
            for (DocIndexGroupedExtractor extractor : this.getExtractorByClass(DocIndexGroupedExtractor.class)) {
                if (extractor.containIndexID(pIndexID)) {
                    return extractor;

                }
            }
        }
        return null;
    }

    public boolean isChildOfAnArticleLine(String pIndexID) {
        DocIndexExtractor index = getExtractorOrParentExtractorByID(pIndexID);
        // True only when the id resolves to an article line and is not that line's own id, so the
        // id belongs to one of its children. A null id matches nothing and gives false.
        return index instanceof DocIndexArticleLine && !pIndexID.equals(index.getId());
    }

    /**
     * Merges rule ID lists into the current sets, one rule at a time. Example: sets
     * [[A,B],[C],[D]] and rule [B,C,E] leave [D] untouched and merge [A,B] and [C] with the rule
     * into [A,B,C,E], giving [[D],[A,B,C,E]]. A rule sharing no ID with any set adds a new set of
     * its own IDs. An empty rule list appends an empty set.
     */
    private List<List<String>> createGroupSet(List<List<String>> pExtactorSet,
            List<List<String>> indexIDS) {
        List<List<String>> extactorSet = pExtactorSet;
        for (List<String> indexID : indexIDS) {
            // get all sets sharing no ID with this rule
            List<List<String>> extactorSetNonMatching = extactorSet.stream().filter(
                    a -> a.stream().noneMatch(
                            ai -> indexID.stream().anyMatch(
                                    b -> b.equals(ai)))).collect(
                                            Collectors.toList());

            // Flattens all sets that share at least one ID with the rule, in their current order.
            List<String> extactorSetMatching = extactorSet.stream().filter(
                    l -> !extactorSetNonMatching.contains(l)).flatMap(
                            Collection::stream).collect(Collectors.toList());
            // Collects IDs without repeats, keeping first-seen order: matching set members first,
            // then the rule's IDs that were not already there.
            List<String> newSetOfID = new LinkedList<>();
            for (String extactorIDMatching : extactorSetMatching) {
                if (newSetOfID.stream().noneMatch(
                        a -> a.equals(extactorIDMatching))) {
                    newSetOfID.add(extactorIDMatching);
                }
            }
            for (String extactorIDMatching : indexID) {
                if (newSetOfID.stream().noneMatch(
                        a -> a.equals(extactorIDMatching))) {
                    newSetOfID.add(extactorIDMatching);
                }
            }
            // The merged set is appended after the untouched sets and becomes the working list for
            // the next rule.
            extactorSetNonMatching.add(newSetOfID);
            extactorSet = extactorSetNonMatching;
        }
        return extactorSet;
    }

    /**
     * @param indexID
     *            : the index id
     * @return true in case of success
     */
    @Override
    public boolean removeIndexByID(
            String indexID) {
        // The id is dropped from the duplicate-control list whatever the parent's removal
        // returned, and the parent's result is returned unchanged.
        boolean result = super.removeIndexByID(indexID);
        removeIndexFromManageDuplicate(indexID);
        return result;
    }

    /**
     * @param pIndex
     */
    private void removeIndexFromManageDuplicate(String pIndex) {
        if (this.indexesToManageDuplicate != null) {
            // Case-insensitive, so "Total" also removes "total"; every equal entry is removed.
            this.indexesToManageDuplicate.removeIf(
                    i -> i.equalsIgnoreCase(pIndex));
        }

    }

    @JsonIgnore
    private List<DocIndexExtractorSimpleGroup> getSimpleGroupExtractors() {
        if (this.getExtractors() == null) {
            return Collections.emptyList();
        }

        // Keeps simple groups that are activated, captured and have at least one index to find, as
        // decided by hasIndexToFind.
        return ListOperationUtils.filterAndCastList(
                getExtractors().stream(),
                DocIndexExtractorSimpleGroup.class).filter(
                        DocIndexExtractor::getIsActivated).filter(
                                DocIndexExtractor::getIsCaptured).filter(
                                        DocIndexGroupedExtractor::hasIndexToFind).collect(
                                                Collectors.toList());

    }

    @JsonIgnore
    public List<DocIndexExtractor> getExtractorsMultiplyByGroupIteration() {
        if (this.getExtractors() == null) {
            return Collections.emptyList();
        }
        // All DocIndexExtractorImpl entries come first and all simple groups after them, so the
        // original interleaving of the two kinds is not kept; extractors of any other class are
        // left out.
        List<DocIndexExtractor> extractors = new LinkedList<>();
        extractors.addAll(ListOperationUtils.filterAndCastList(
                this.getExtractors().stream(),
                DocIndexExtractorImpl.class).collect(Collectors.toList()));
        extractors.addAll(ListOperationUtils.filterAndCastList(
                this.getExtractors().stream(),
                DocIndexExtractorSimpleGroup.class).collect(
                        Collectors.toList()));

        return extractors.stream().flatMap(
                extractor -> {
                    if (extractor instanceof DocIndexExtractorImpl) {
                        return Stream.of(extractor);
                    } else if (extractor instanceof DocIndexExtractorSimpleGroup) {
                        // A group is replaced by its children, repeated once per allowed
                        // iteration.
                        return duplicateIndexesByMaxGroupIteration(
                                (DocIndexExtractorSimpleGroup) extractor).stream();
                    }
                    return Stream.of(extractor);
                }).collect(Collectors.toList());
    }

    /**
     * In the case of a group of indexes which capture all the iterations at
     * once, we duplicate indexes in a sequential list.
     * 
     * @param groupExtractors
     */
    private List<SimpleDocIndexExtractor> duplicateIndexesByMaxGroupIteration(
            DocIndexExtractorSimpleGroup groupExtractors) {
        List<SimpleDocIndexExtractor> groupExtractor = groupExtractors.getDocIndexExtractors();
        // With a single iteration the group's own child list is returned as is, not copies.
        if (groupExtractors.getMaxIterationNumber() == 1) {
            return groupExtractor;
        }
        List<SimpleDocIndexExtractor> finalExtractors = new LinkedList<>();
        // Example: children X and Y with a maximum of 3 give X "X 1", Y "Y 1", X_1 "X 2", Y_1 "Y
        // 2", X_2 "X 3", Y_2 "Y 3". A maximum of 0 or less gives an empty list.
        int i = 1;
        while (i <= groupExtractors.getMaxIterationNumber()) {
            for (SimpleDocIndexExtractor extractor : groupExtractor) {
                // Each output entry is a new DocIndexExtractorImpl built from the child, so the id
                // and name changes below do not touch the group's children.
                DocIndexExtractorImpl newExtractor = new DocIndexExtractorImpl(
                        extractor);
                // The first iteration keeps the original id and mandatory flag; later copies get
                // an "_n" suffix, with n starting at 1, and are never mandatory.
                if (i > 1) {
                    newExtractor.setId(extractor.getId() + "_" + (i - 1));
                    newExtractor.setIsMandatory(false);
                }
                newExtractor.setDocIndexName(extractor.getDocIndexName() + " "
                        + i);
                finalExtractors.add(newExtractor);
            }
            i++;
        }
        return finalExtractors;
    }

    @JsonIgnore
    public List<DocIndexScriptExtractor> getScriptExtractors() {
        List<DocIndexScriptExtractor> extractors = new ArrayList<>();
        if (this.getExtractors() == null) {
            return extractors;
        }
        // Script extractors are taken from the top level and from each grouped extractor's own
        // getScriptExtractors, in list order; the result is a new mutable list.
        for (DocIndexExtractor extractor : this.getExtractors()) {
            if (extractor instanceof DocIndexScriptExtractor) {
                extractors.add((DocIndexScriptExtractor) extractor);
            } else if (extractor instanceof DocIndexGroupedExtractor) {
                DocIndexGroupedExtractor groupExtractor = (DocIndexGroupedExtractor) extractor;
                extractors.addAll(groupExtractor.getScriptExtractors());
            }

        }
        return extractors;
    }

    /**
     * @return the parentID
     */
    public String getParentID() {
        return parentID;
    }

    /**
     * @param parentID
     *            the parentID to set
     */
    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    /**
     * Retrieve type of document
     * 
     * @return type of document
     */
    public String getDocumentType() {
        return documentType;
    }

    /**
     * Sets the type of document
     * 
     * @param documentType
     *            the type of document
     */
    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    /**
     * This method allows you to find the hash of the current template
     * 
     * @return : the hash
     */
    public int calculHash() {
        // Saves the five header values so they can be restored after serialisation.
        String tmpIid = this.getId();
        boolean tmpIsDefault = this.getIsDefault();
        String tmpName = this.getName();
        boolean tmpAccountingEnable = this.getAccountingEnable();
        boolean pSendAuto = this.getAutoSend();

        // Blanking id, default flag, name, accounting flag and autoSend makes templates that
        // differ only in these values hash the same. The object is changed while the hash is
        // computed.
        this.setId(null);
        this.setIsDefault(false);
        this.setName(null);
        this.setAccountingEnable(false);
        this.setAutoSend(false);

        // The hash is String.hashCode of the serialised JSON text, so it depends on every
        // serialised property and its output order; getters marked JsonIgnore are not part of it.
        int hash = Json.toJson(this).toString().hashCode();

        this.setId(tmpIid);
        this.setIsDefault(tmpIsDefault);
        this.setName(tmpName);
        this.setAccountingEnable(tmpAccountingEnable);
        this.setAutoSend(pSendAuto);

        return hash;
    }

    public boolean isIndexInsideGroup(String pIDToBind) {
        if (pIDToBind == null || this.getExtractors() == null) {
            return false;
        }
        // Looks only at grouped extractors returned by getExtractorByClass and compares each child
        // id with equals.
        for (DocIndexGroupedExtractor extractor : this.getExtractorByClass(DocIndexGroupedExtractor.class)) {
            for (DocIndexExtractor subExtractor : extractor.getDocIndexExtractors()) {
                if (subExtractor.getId().equals(pIDToBind)) {
                    return true;
                }
            }
        }
        return false;
    }

    @JsonIgnore
    public List<SimpleDocIndexExtractor> getAllIndexInfosWithAccountLink() {
        // Keeps activated simple extractors, as returned by getAllSimpleDocIndexExtractor, whose
        // transcoding values have an accounting link.
        return this.getAllSimpleDocIndexExtractor().stream().filter(
                idx -> idx.getIsActivated() && idx.hasTranscodValuesWithAccountingLink()).collect(
                        Collectors.toList());
    }

    /**
     * @param pTemplate
     */
    public void updateHeaderTemplate(Template pTemplate) {
        // Copies name, custom type, the two accounting flags and parent ID from the given
        // template. Extractors, document type, send and duplicate settings are left unchanged; a
        // null template changes nothing.
        if (pTemplate == null) {
            return;
        }
        this.name = pTemplate.name;
        this.customType = pTemplate.customType;
        this.accountingEnable = pTemplate.accountingEnable;
        this.multipleAccountingEnable = pTemplate.multipleAccountingEnable;
        this.parentID = pTemplate.parentID;
    }

    @Override
    protected boolean UpadteMe(
            IndexUpdateMessage message) {
        // Each known key applies only when the message carries a value of the expected class. It
        // returns true only if the field actually changed, and false when the new value equals the
        // current one.
        if (message.isAbout(IndexUpdateMessageKey.TEMPLATE_AUTO_VALIDATE,
                Boolean.class)) {
            if (autoSend != (Boolean) message.value) {
                autoSend = (Boolean) message.value;
                return true;
            }
            return false;
        } else if (message.isAbout(
                IndexUpdateMessageKey.TEMPLATE_AUTO_VALIDATE_ACCOUNT_ENTRY,
                Boolean.class)) {
            if (autoValidAccountEntries != (Boolean) message.value) {
                autoValidAccountEntries = (Boolean) message.value;
                return true;
            }
            return false;
        } else if (message.isAbout(
                IndexUpdateMessageKey.TEMPLATE_LOCK_IF_DUPLICATE,
                Boolean.class)) {
            if (blockValidationIfDuplicate != (Boolean) message.value) {
                blockValidationIfDuplicate = (Boolean) message.value;
                return true;
            }
            return false;
        } else if (message.isAbout(
                IndexUpdateMessageKey.TEMPLATE_CHECK_DUPLICATE_ON_MODIFICATION,
                Boolean.class)) {
            if (checkDuplicateOnIndexChange != (Boolean) message.value) {
                checkDuplicateOnIndexChange = (Boolean) message.value;
                return true;
            }
            return false;
        } else if (message.isAbout(
                IndexUpdateMessageKey.TEMPLATE_DUPLICATE_INDEX_REMOVE,
                String.class)) {
            String idIndex = (String) message.value;
            if (this.indexesToManageDuplicate != null) {
                // Removes the first exact, case-sensitive match and returns whether one was found;
                // a null list returns false.
                return this.indexesToManageDuplicate.remove(idIndex);
            }
            return false;
        } else if (message.isAbout(
                IndexUpdateMessageKey.TEMPLATE_DUPLICATE_INDEX_ADD,
                String.class)) {
            String idIndex = (String) message.value;

            // Creates the list on the first add, so templates loaded without duplicate indexes can
            // gain one.
            if (this.indexesToManageDuplicate == null) {
                this.indexesToManageDuplicate = new ArrayList<>();
            }

            // An id already present is not added again and returns false; otherwise the list's add
            // result is returned.
            if (!this.indexesToManageDuplicate.contains(idIndex)) {
                return this.indexesToManageDuplicate.add(idIndex);
            }

            return false;
        }

        // Message keys not handled here go to GenericTemplate, which decides the result.
        return super.UpadteMe(message);
    }

}
