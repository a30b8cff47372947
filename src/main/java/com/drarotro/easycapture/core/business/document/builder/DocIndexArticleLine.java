/*
 * Represents a grouped index whose child extractors describe an article line, and adds a reading
 * direction to the shared grouped behaviour. Jackson builds it from JSON through the annotated
 * constructor, which passes a fixed type tag so the parent's subtype mapping resolves this class.
 * The direction is then changed by copying from another article line or by update messages routed
 * through the parent classes. toArticleLineInfo turns the definition into an ArticleLineInfo for
 * one page.
 */
package com.drarotro.easycapture.core.business.document.builder;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.business.document.builder.sorter.ArticleDirection;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessage;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessageKey;
import com.drarotro.easycapture.core.business.flatDetections.index.ArticleLineInfo;
import com.drarotro.easycapture.core.model.bean.DocIndexType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type")
public class DocIndexArticleLine  extends DocIndexGroupedExtractor {
    /**
     * Reading direction of the line; the constructor never leaves it null, but the setter accepts
     * any value.
     */
    private ArticleDirection articleDirection;

    @JsonCreator
    public DocIndexArticleLine(@JsonProperty("id") String pId, @JsonProperty("docIndexName") String pDocIndexName,
                                         @JsonProperty("isActivated") boolean pIsActivated, @JsonProperty("isMandatory") boolean pIsMandatory,
                                         @JsonProperty("docIndexType") DocIndexType pDocIndexType, @JsonProperty("isCaptured") boolean pIsCaptured,
                                         @JsonProperty("docIndexExtractors") List<SimpleDocIndexExtractor> pDocIndexExtractors,
                                         @JsonProperty("articleDirection") ArticleDirection pArticleDirection
    ) {
        super(pId, pDocIndexName, pIsActivated, pIsMandatory, pDocIndexType, pIsCaptured, pDocIndexExtractors, "DocIndexArticleLine");
        // A null argument, as when the JSON has no articleDirection field, falls back to Vertical.
        articleDirection = pArticleDirection == null ? ArticleDirection.Vertical : pArticleDirection;
    }

    public ArticleDirection getArticleDirection() {
        return articleDirection;
    }

    public void setArticleDirection(ArticleDirection articleDirection) {
        this.articleDirection = articleDirection;
    }

    public ArticleLineInfo toArticleLineInfo(int numPage) {
        // Only id, name, page number and index type come from this definition; the other arguments
        // are fixed as -1, false and a new empty list, so each call yields a fresh object.
        return new ArticleLineInfo(getId(), -1, getDocIndexName(), numPage, getDocIndexType(), false, new ArrayList<>());
    }

    @Override
    public void updateFromOtherExtractor(DocIndexExtractor pOther) {
        // Any other extractor kind is ignored entirely, so not even the shared name or flags are
        // copied from it.
        if (!(pOther instanceof DocIndexArticleLine)) {
            return;
        }
        DocIndexArticleLine other = (DocIndexArticleLine) pOther;
        // The direction is copied before delegating; the grouped parent then copies the common
        // fields and merges the child extractors.
        this.articleDirection = other.getArticleDirection();
        super.updateFromOtherExtractor(other);
    }

    @Override
    protected boolean updateMe(IndexUpdateMessage pMessage, DocIndexGroupedExtractor parent) {
        // The direction key is checked before any parent key, and any other key falls through to
        // the inherited handlers. An equal value returns false, meaning nothing changed, which is
        // the convention the base class uses.
        if (pMessage.isAbout(IndexUpdateMessageKey.CHANGE_ARTICLE_DIRECTION, ArticleDirection.class)) {
            if (Objects.equals(articleDirection, pMessage.value)) {
                return false;
            }
            articleDirection = (ArticleDirection) pMessage.value;
            return true;
        }
        return super.updateMe(pMessage, parent);
    }
}
