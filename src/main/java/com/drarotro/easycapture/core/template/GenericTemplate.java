/*
 * Base for extraction templates: a list of top-level extractors, some of them grouped extractors
 * holding child extractors, plus a default flag and a page limit. Lookup, removal and flattening
 * search the top level and one level of group children. Changes arrive in one of two ways. The
 * first is direct calls to updateIndex or addExtractors. The second is IndexUpdateMessage entries
 * read by update, which handles template-level keys itself and passes every other message to each
 * top-level extractor. The extractors list may stay null until the first add, and many methods
 * treat null as empty.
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
import com.drarotro.easycapture.core.business.document.builder.SimpleDocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateLogList;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessage;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessageKey;
import com.drarotro.easycapture.core.model.bean.DocumentBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.jongo.marshall.jackson.oid.MongoId;
import org.jongo.marshall.jackson.oid.MongoObjectId;

import play.libs.Json;

public abstract class GenericTemplate {
    /**
     * Jongo stores this String as the document's ObjectId _id.
     */
    @MongoObjectId
    @MongoId

    private String id;
    private List<DocIndexExtractor> extractors;
    private boolean isDefault;
    /**
     * Changed either by its setter or by a TEMPLATE_LIMIT_NB_PAGE_TO_INTERPRET message.
     */
    private int maxPageToInterpret;

    @JsonCreator
    public GenericTemplate(@JsonProperty("_id") String id,
                           @JsonProperty("extractors")List<DocIndexExtractor> extractors,
                           @JsonProperty("isDefault")boolean isDefault,
                           @JsonProperty("maxPageToInterpret") int maxPageToInterpret) {
        this.id = id;
        this.extractors = extractors;
        this.isDefault = isDefault;
        this.maxPageToInterpret = maxPageToInterpret;
    }

    public int getMaxPageToInterpret() {
        return maxPageToInterpret;
    }

    public void setMaxPageToInterpret(int maxPageToInterpret) {
        this.maxPageToInterpret = maxPageToInterpret;
    }

    public List<DocIndexExtractor> getExtractors() {
        return extractors;
    }

    /**
     * JsonIgnore keeps this derived list out of serialized output. Returns a new list of the
     * top-level extractors whose getIsActivated is true, or an empty list when none are set.
     */
    @JsonIgnore
    public List<DocIndexExtractor> getActiveExtractors() {
        if(extractors == null) {
            return Collections.emptyList();
        }
        return extractors.stream().filter(DocIndexExtractor::getIsActivated).collect(Collectors.toList());
    }

    public String getId() {
        return id;
    }

    public void setExtractors(List<DocIndexExtractor> extractors) {
        this.extractors = extractors;
    }

    public DocIndexExtractor getExtractorByID(String pID) {
        return getExtractorByIdByClass(pID, DocIndexExtractor.class);
    }

    /**
     * Only top-level DocIndexExtractorImpl entries are checked, and those whose value extractor is
     * an instance of pClass are kept. Group children are not examined.
     */
    public List<DocIndexExtractor> getExtractorByValueClass(Class<?> pClass) {
        return getExtractorByClass(DocIndexExtractorImpl.class).stream().
                filter(d -> pClass.isInstance(d.getValueExtractor())).
                collect(Collectors.toList());
    }
    
    /**
     * Searches the top level only, and a null list gives an empty result.
     */
    public <T extends DocIndexExtractor> List<T> getExtractorByClass(Class<T> pClass) {
        if(extractors != null) {
            return ListOperationUtils.filterAndCastList(extractors.stream(), pClass).collect(Collectors.toList());
        }
        return Collections.emptyList();
    }
    
    /**
     * Walks the top level in order and returns the first hit. A hit is an extractor with this ID
     * and of the wanted class, or, for a grouped extractor, the child its getExtractorByID returns
     * when that child is of the class. For example, a group with no such child yields null, which
     * fails isInstance, so the walk continues.
     */
    public <I extends DocIndexExtractor> I getExtractorByIdByClass(String pIndexID, Class<I> pClass) {
        if(extractors == null || pClass == null) {
            return null;
        }

        for (DocIndexExtractor extractor : extractors) {
            if(extractor.getId().equals(pIndexID) && pClass.isInstance(extractor)) {
                return pClass.cast(extractor);
            } else if(extractor instanceof DocIndexGroupedExtractor) {
                DocIndexExtractor docIndexExtractor = ((DocIndexGroupedExtractor) extractor).getExtractorByID(pIndexID);
                if(pClass.isInstance(docIndexExtractor)) {
                    return pClass.cast(docIndexExtractor);
                }
            }
        }
        return null;
    }

    /**
     * Resets each top-level extractor, leaving group children to each extractor's own
     * resetCustomizedIndexZone.
     */
    public void resetCustomizedIndexZone() {
        for (DocIndexExtractor extractor : extractors) {
            extractor.resetCustomizedIndexZone();
        }
    }

    /**
     * Stops at the first match: either a top-level DocIndexExtractorImpl with this ID or a child
     * found by a grouped extractor. Other top-level types are skipped.
     */
    public void resetOneCustomizedIndexZone(String pIndexID) {
        for (DocIndexExtractor extractor : extractors) {
            if(extractor instanceof DocIndexExtractorImpl) {
                if(extractor.getId().equals(pIndexID)) {
                    extractor.resetCustomizedIndexZone();
                    return;
                }
            } else if(extractor instanceof DocIndexGroupedExtractor) {
                SimpleDocIndexExtractor docIndexExtractor = ((DocIndexGroupedExtractor) extractor).getExtractorByID(pIndexID);
                if(docIndexExtractor != null) {
                    docIndexExtractor.resetCustomizedIndexZone();
                    return;
                }
            }
        }
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    /**
     * If an extractor with the same ID and class exists, the new one is merged into it in place.
     * Otherwise any old extractor with that ID is dropped, and the new one goes under the parent
     * group when that group exists and the new one is simple, or else at the top level.
     */
    public void updateIndex(DocIndexExtractor extractor, String parentID) {
        if(extractor == null) {
            return;
        }

        if(extractors == null) {
            extractors = new ArrayList<>();
        }

        // The lookup also searches group children, so a change of class can move an index between
        // a group and the top level.
        DocIndexExtractor oldExtractor = getExtractorByID(extractor.getId());
        DocIndexGroupedExtractor parent = findParent(parentID);

        // A same-class update keeps the existing object and its position, so a different parentID
        // has no effect in this case.
        if(oldExtractor != null && oldExtractor.getClass().equals(extractor.getClass())) {
            oldExtractor.updateFromOtherExtractor(extractor);
        } else {
            if(oldExtractor != null) {
                removeIndexByID(extractor.getId());
            }

            if(parent != null && extractor instanceof SimpleDocIndexExtractor) {
                parent.addIndex((SimpleDocIndexExtractor) extractor);
            } else {
                extractors.add(extractor);
            }
        }
    }

    /**
     * A null ID or "_" means no parent. An ID naming a non-grouped extractor also gives null,
     * which sends the extractor to the top level.
     */
    protected DocIndexGroupedExtractor findParent(String parentID) {
        if(parentID != null && !"_".equals(parentID)) {
            DocIndexExtractor tempParent = getExtractorByID(parentID);
            if(tempParent instanceof DocIndexGroupedExtractor) {
                return (DocIndexGroupedExtractor) tempParent;
            }
        }
        return null;
    }
    
    public boolean removeIndexByID(String indexID) {
        if(extractors == null) {
            return false;
        }

        // Every top-level extractor with the ID is removed, not only the first one.
        boolean simpleExtractorRemoved = extractors.removeIf(e -> e.getId().equals(indexID));
        // map runs removeIndexByID on each grouped extractor before reduce combines the results,
        // so the ID leaves every group. The result is true if anything was removed at either
        // level.
        boolean articleExtractorRemoved = ListOperationUtils.filterAndCastList(extractors.stream(), DocIndexGroupedExtractor.class)
                .map(e -> e.removeIndexByID(indexID))
                .reduce(false, (b1, b2) -> b1 || b2);

        return simpleExtractorRemoved || articleExtractorRemoved;
    }

    /**
     * True when some other active extractor, not an article line, reports using this index's ID in
     * its rule detection. The index itself is skipped by reference.
     */
    protected boolean isIndexUsedInRuleDetection(DocIndexExtractorImpl pIndex) {
        if(this.getExtractors() == null) {
            return false;
        }

        for (DocIndexExtractor idx : getActiveExtractors()) {
            if(idx != pIndex && !(idx instanceof DocIndexArticleLine) && idx.isIndexUsedInRuleDetection(pIndex.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Flattens one level in list order: each top-level simple extractor is added, and for each
     * grouped extractor all of its children are added. A new list is built on each call.
     */
    @JsonIgnore
    public List<SimpleDocIndexExtractor> getAllSimpleDocIndexExtractor() {
        List<SimpleDocIndexExtractor> simpleDocExtractors = new ArrayList<>();
        if(extractors != null) {
            for (DocIndexExtractor extractor : extractors) {
                if(extractor instanceof SimpleDocIndexExtractor) {
                    simpleDocExtractors.add((SimpleDocIndexExtractor) extractor);
                } else if(extractor instanceof DocIndexGroupedExtractor) {
                    simpleDocExtractors.addAll(((DocIndexGroupedExtractor) extractor).getDocIndexExtractors());
                }
            }
        }
        return simpleDocExtractors;
    }

    /**
     * Same flattening, except that only children of DocIndexExtractorSimpleGroup are added, so
     * other grouped kinds contribute nothing.
     */
    @JsonIgnore
    public List<SimpleDocIndexExtractor> getAllSimpleDocIndexExtractorWithoutArticles() {
        List<SimpleDocIndexExtractor> simpleDocExtractors = new ArrayList<>();
        if(extractors != null) {
            for (DocIndexExtractor extractor : extractors) {
                if(extractor instanceof SimpleDocIndexExtractor) {
                    simpleDocExtractors.add((SimpleDocIndexExtractor) extractor);
                } else if(extractor instanceof DocIndexExtractorSimpleGroup) {
                    simpleDocExtractors.addAll(((DocIndexExtractorSimpleGroup) extractor).getDocIndexExtractors());
                }
            }
        }
        return simpleDocExtractors;
    }

    /**
     * Returns the top-level group that directly holds this ID, or null when the ID is top-level or
     * unknown.
     */
    public DocIndexExtractor getParentByExtractorID(String pIndexID) {
        for (DocIndexGroupedExtractor extractor : getExtractorByClass(DocIndexGroupedExtractor.class)) {
            for (DocIndexExtractor subExtractor : extractor.getDocIndexExtractors()) {
                if(subExtractor.getId().equals(pIndexID)) {
                    return extractor;
                }
            }
        }
        return null;
    }

    public void addExtractors(DocIndexExtractor pExtractor) {
        if(pExtractor == null) {
            return;
        }

        if(extractors == null) {
            extractors = new ArrayList<>();
        }

        // Drops any entry with a null ID together with any entry sharing the new ID, then appends,
        // so a replaced extractor moves to the end of the list.
        extractors.removeIf(e -> e.getId() == null || e.getId().equals(pExtractor.getId()));
        extractors.add(pExtractor);
    }

    public void cleanIndexInfos() {
        if(extractors != null) {
            // Only top-level extractors are called here.
            extractors.forEach(DocIndexExtractor::cleanInfos);
        }
    }

    public void setRulePrivateInformations(DocumentBean bean) {
        // Uses the flattened list, so the children of each grouped extractor receive the bean as
        // well.
        getAllSimpleDocIndexExtractor().forEach(i -> i.setRulePrivateInformation(bean));
    }

    public boolean update(IndexUpdateLogList pUpdateLogList) {
        if(pUpdateLogList == null) {
            return false;
        }

        // Returns whatever readMessage reports after feeding messages to UpadteMe.
        return pUpdateLogList.readMessage(this::UpadteMe);
    }

    protected boolean UpadteMe(IndexUpdateMessage message) {
        if(message.isAbout(IndexUpdateMessageKey.TEMPLATE_LIMIT_NB_PAGE_TO_INTERPRET, Integer.class)){
            // This counts as a change only when the value differs: with a limit of 3, a message of
            // 3 returns false, while a message of 5 sets 5 and returns true.
            if(this.maxPageToInterpret != (int) message.value ) {
                this.maxPageToInterpret = (int) message.value;
                return true;
            }
            return false;
        } else if(message.isAbout(IndexUpdateMessageKey.REMOVE_INDEX, String.class)) {
            final String indexID = (String) message.value;
            // Returns true only when some extractor at either level was removed.
            return this.removeIndexByID(indexID);
        } else if(message.isAbout(IndexUpdateMessageKey.ADD_INDEX, DocIndexExtractor.class)) {
            // Rebuild the extractor from its JSON form
            DocIndexExtractor docIndexExtractor = Json.fromJson(Json.toJson(message.value), DocIndexExtractor.class);
            // With no target ID, the extractor goes to the top level and replaces any extractor
            // with the same ID. With a target ID, it is added to that group, and only when it is a
            // simple extractor.
            if(message.indexUpdateId == null || message.indexUpdateId.isEmpty()) {
                this.addExtractors(docIndexExtractor);
            } else if(docIndexExtractor instanceof SimpleDocIndexExtractor) {
                DocIndexGroupedExtractor groupedExtractor = this.getExtractorByIdByClass(message.indexUpdateId, DocIndexGroupedExtractor.class);
                if(groupedExtractor != null) {
                    groupedExtractor.addIndex((SimpleDocIndexExtractor) docIndexExtractor);
                }
            }
            return true;
        } else if(message.isAbout(IndexUpdateMessageKey.OVERRIDE_ALL, DocIndexExtractor.class)) {
            // The value is cast directly rather than rebuilt from JSON, so it must already be a
            // DocIndexExtractor. indexUpdateId serves as the parent ID.
            DocIndexExtractor docIndexExtractor = (DocIndexExtractor) message.value;
            updateIndex(docIndexExtractor, message.indexUpdateId);
            return true;
        }
        // Any other key goes to each top-level extractor; map calls update on all of them before
        // reduce combines the results. The result is true if any extractor reports a change, and
        // false when the list is null or empty.
        return extractors != null &&
                extractors .stream()
                .map(e -> e.update(message))
                .reduce((r1, r2) -> r1 || r2)
                .orElse(false);

    }

    /**
     * Returns the IDs of the extractors from getAllSimpleDocIndexExtractor, in the same order.
     */
    public List<String> getExtractorsIDs() {
        return getAllSimpleDocIndexExtractor().stream().map(DocIndexExtractor::getId).collect(Collectors.toList());
    }
}
