/*
 * Keeps a list of AOBRegex entries and lets callers walk them by priority. getRegexPriorities
 * gives the distinct levels, highest first, and getRegexByriority returns the entries of one level
 * in list order. The list may be null until the first add.
 */
package com.drarotro.easycapture.core.business.document.builder.extractor.obregex;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public class OBRegexManager {
    private List<AOBRegex> regexList;

    @JsonCreator
    public OBRegexManager(@JsonProperty("regexList") List<AOBRegex> regexList) {
        this.regexList = regexList;
    }

    public List<AOBRegex> getRegexList() {
        return regexList;
    }

    public void setRegexList(List<AOBRegex> regexList) {
        this.regexList = regexList;
    }

    @JsonIgnore
    public List<Integer> getRegexPriorities() {
        // Example: priorities 0, 2, 2, 1 give [2, 1, 0]. A null or empty list gives a new empty
        // list, never null.
        if (this.regexList != null && this.regexList.isEmpty() == false) {
            return this.regexList.stream()
                    .map(AOBRegex::getPriorityLevel)
                    .distinct()
                    .sorted(Comparator.reverseOrder())
                    .collect(Collectors.toList());
        }
        return new ArrayList<>();
    }

    public List<AOBRegex> getRegexByriority(int pPriority) {
        if (this.regexList != null && this.regexList.isEmpty() == false) {
            return this.regexList.stream()
                    .filter(obRegex -> obRegex.getPriorityLevel() == pPriority)
                    .collect(Collectors.toList());
        }
        return new ArrayList<>();
    }

    public void add(AOBRegex value) {
        if (this.regexList == null) {
            this.regexList = new ArrayList<>();
        }
        this.regexList.add(value);
    }

    public void remove(AOBRegex value) {
        if (this.regexList != null) {
            // Matches by AOBRegex.equals, so every entry with the same pattern text is removed,
            // whatever its subtype or priority; a null value matches nothing.
            this.regexList.removeIf(r -> r.equals(value));
        }
    }
}
