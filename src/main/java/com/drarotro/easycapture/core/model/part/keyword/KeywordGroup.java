/*
 * Groups several keywords into one linked value. Zone conversion is passed on to each member, and
 * emptiness and the favorite flag are derived from the members.
 */
package com.drarotro.easycapture.core.model.part.keyword;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.beehive.model.IGroupLinkedValue;
import com.drarotro.beehive.model.ILinkedValue;
import com.drarotro.easycapture.core.model.physical.Rectangle;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import scala.jdk.CollectionConverters;

public class KeywordGroup extends AKeyword implements IGroupLinkedValue {

    private List<Keyword> keywords;

    @JsonCreator
    public KeywordGroup( @JsonProperty("type") String type, @JsonProperty("keywords") List<Keyword> keywords) {
        super(type);
        this.keywords = keywords;
    }

    public List<Keyword> getKeywords() {
        return this.keywords;
    }

    public void setKeywords(List<Keyword> keywords) {
        this.keywords = keywords;
    }

    @Override
    @JsonIgnore
    public boolean isEmpty() {
        // True for a null list, an empty list (allMatch on nothing is true), or a list whose
        // keywords are all empty.
        return keywords == null || keywords.stream().allMatch(Keyword::isEmpty);
    }

    /**
     * A null source is passed through, and each keyword then skips its own conversion.
     */
    @Override
    public void changeZoneInPercentFrom(Rectangle source) {
        if(keywords != null) {
            keywords.forEach(k -> k.changeZoneInPercentFrom(source));
        }
    }

    @Override
    @JsonIgnore
    public boolean getFavorite() {
        // The group counts as a favorite when at least one member is one; it is not stored.
        return keywords != null && keywords.stream().anyMatch(Keyword::getFavorite);
    }

    public Object getObj() { return null; }

    /**
     * Exposes the members as a Scala Iterable of ILinkedValue; a null list gives an empty one.
     */
    @JsonIgnore
    public scala.collection.Iterable<ILinkedValue> getStreamKeywords() {
        if(keywords == null) return CollectionConverters.IterableHasAsScala((List<ILinkedValue>) new ArrayList<ILinkedValue>()).asScala();
        else return CollectionConverters.IterableHasAsScala(keywords.stream().map(ILinkedValue.class::cast).collect(Collectors.toList())).asScala();
    }
}
