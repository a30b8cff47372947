/*
 * A buyer's collection of template keywords, with filters that select keywords by template ID or
 * by document type.
 */
package com.drarotro.easycapture.core.model.part.keyword;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.model.part.keyword.interfaces.ITemplateKeyword;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class TemplateKeywords extends AKeywords<ITemplateKeyword> {
    @JsonCreator
    public TemplateKeywords(@JsonProperty("_id") String id, @JsonProperty("buyerId") String buyerId,
                            @JsonProperty("keywords") List<ITemplateKeyword> keywords) {
        super(id, keywords, buyerId);
    }

    /**
     * Exact, case-sensitive match on the template ID; a null parentID or a null list gives an
     * immutable empty list.
     */
    public List<ITemplateKeyword> getKeywordsForTemplate(String parentID) {
        if (parentID != null && getKeywords() != null) {
            return getKeywords().stream().filter(k -> parentID.equals(k.getTemplateID())).collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    /**
     * Keeps the keywords whose document type is listed; for example with types [X, Y], keywords
     * typed X, Z and Y give X and Y, in their stored order. A null or empty type list returns an
     * empty list.
     */
    public List<ITemplateKeyword> getKeywordsFromDocTypes(List<String> pDocTypes) {
        if (pDocTypes == null || pDocTypes.isEmpty() || getKeywords() == null) return Collections.emptyList();

        return getKeywords().stream().filter(k -> pDocTypes.contains(k.getDocumentType())).collect(Collectors.toList());
    }

}
