/*
 * Extracts document values with regular expressions held in an OBRegexManager and grouped by
 * integer priority. extract walks the priorities in the order getRegexPriorities yields them and
 * stops at the first one that produces any value. getValuesFromRegex does the per-line matching,
 * and the results are then narrowed by DocElementZoneFilter and de-duplicated. extractText and
 * isValueValid reuse the same priority walk on a plain string. The manager is shared mutable
 * state: addElement, removeElement and updateMe change it in place, and cleanInfos drops it.
 */
package com.drarotro.easycapture.core.business.document.builder.extractor;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.business.document.builder.ElementExtractor;
import com.drarotro.easycapture.core.business.document.builder.ExtendedZoneSearch;
import com.drarotro.easycapture.core.business.document.builder.ZoneExtractorInfo;
import com.drarotro.easycapture.core.business.document.builder.extractor.obregex.AOBRegex;
import com.drarotro.easycapture.core.business.document.builder.extractor.obregex.OBRegexManager;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessage;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessageKey;
import com.drarotro.easycapture.core.business.document.utils.DocElementZoneFilter;
import com.drarotro.easycapture.core.model.docData.DocElements;
import com.drarotro.easycapture.core.model.docData.Value;
import com.drarotro.easycapture.core.model.sourceinformation.ISourceInformationPart;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import play.Logger;

/**
 * Jackson reads and writes the concrete subclass through a "type" property that holds its logical
 * name.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
abstract public class AElementExtractorRegex implements ElementExtractor {

    private static final Logger.ALogger logger = Logger.of(AElementExtractorRegex.class);

    /**
     * Null after cleanInfos. Every method that reads it checks for null first and then acts as if
     * no patterns exist.
     */
    private OBRegexManager regexManager;

    private String name;

    private ZoneExtractorInfo zoneExtractorInfo;

    public AElementExtractorRegex(String name, OBRegexManager regexManager, ZoneExtractorInfo zoneExtractorInfo) {
        super();
        this.zoneExtractorInfo = zoneExtractorInfo;
        this.regexManager = regexManager;
        this.name = name;
    }

    public void setRegexManager(OBRegexManager regexManager) {
        this.regexManager = regexManager;
    }

    public OBRegexManager getRegexManager() {
        return regexManager;
    }

    public ZoneExtractorInfo getZoneExtractorInfo() {
        return zoneExtractorInfo;
    }

    public void setZoneExtractorInfo(ZoneExtractorInfo zoneExtractorInfo) {
        this.zoneExtractorInfo = zoneExtractorInfo;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @JsonIgnore
    @Override
    public void SetZoneInfo(ZoneExtractorInfo info) {
        this.zoneExtractorInfo = info;
    }

    @JsonIgnore
    @Override
    public ZoneExtractorInfo getZoneInfo() {
        return zoneExtractorInfo;
    }

    @Override
    public DocElements extract(ISourceInformationPart rpage, ExtendedZoneSearch searchMode) {

        List<Value> values = new ArrayList<>();

        // The loop condition values.isEmpty() ends the walk once a priority yields a value, so
        // later priorities are only fallbacks. For example, with priorities [1, 2], if 1 finds
        // nothing and 2 finds "12.50", only the priority-2 values are kept.
        if (regexManager != null) {
            for (Iterator<Integer> regexPriorities = regexManager.getRegexPriorities().iterator(); values.isEmpty() && regexPriorities.hasNext();) {
                values.addAll(extractByRegexPriority(rpage, regexPriorities.next()));
            }
        }

        // Zone filtering runs after the walk, so a priority whose matches all fall outside the
        // zone still stops the walk, and the result can be empty. The LinkedHashSet below then
        // drops duplicates by Value equality and keeps first-seen order.
        DocElements filtred = DocElementZoneFilter.Filter(new DocElements(this.name, values), this.zoneExtractorInfo, rpage.getPosition(), searchMode);

        return new DocElements(this.name, new ArrayList<>(new LinkedHashSet<>(filtred.elements)));
    }

    /**
     * For each priority in turn, joins group 1 of every match of every pattern at that priority
     * and returns the first non-empty result. For example, (\d+) on "a12b34" gives "1234"; with no
     * match it gives "".
     */
    public String extractText(String pText) {

        if (regexManager != null) {
            for (Iterator<Integer> regexPriorities = regexManager.getRegexPriorities().iterator(); regexPriorities.hasNext();) {
                String result = extractTextByRegexPriority(pText, regexPriorities.next());
                if (!result.isEmpty())
                    return result;
            }
        }
        return "";


    }

    /**
     * Uses find, so a value passes if any pattern at any priority matches any part of it; for
     * example, (\d+) accepts "abc1". All priorities are tried here, not just the first that
     * succeeds.
     */
    @Override
    public boolean isValueValid(String pValue) {

        if (regexManager != null) {
            for (Iterator<Integer> regexPriorities = regexManager.getRegexPriorities().iterator(); regexPriorities.hasNext();) {
                if ((regexManager.getRegexByriority(regexPriorities.next())).stream().filter(r -> r.getPatternCompiled() != null).anyMatch(r -> r.getPatternCompiled().matcher(pValue).find()))
                    return true;
            }
        }
        return false;
    }

    private String extractTextByRegexPriority(String pText, int pPriority) {
        return regexManager.getRegexByriority(pPriority).stream().filter(r -> r.getPatternCompiled() != null).flatMap(r -> extractText(pText, r.getPatternCompiled()).stream()).reduce((a, b) -> a + b).orElse("");
    }

    /**
     * The pattern must define capturing group 1, or group(1) throws IndexOutOfBoundsException.
     */
    private List<String> extractText(String pText, Pattern regex) {

        List<String> elementsRes = new LinkedList<>();
        Matcher m = regex.matcher(pText);
        while (m.find()) {
            MatchResult mres = m.toMatchResult();
            elementsRes.add(mres.group(1));
        }
        return elementsRes;
    }

    private List<Value> extractByRegexPriority(ISourceInformationPart rpage, int pPriority) {
        return regexManager.getRegexByriority(pPriority).stream().filter(r -> r.getPatternCompiled() != null).flatMap(r -> AElementExtractorRegex.this.getValuesFromRegex(rpage, r).stream()).collect(Collectors.toList());
    }

    //used when a match is founded to extract value
    public List<Value> getValuesFromRegex(ISourceInformationPart rpage, AOBRegex regex) {
        // Collects one Value per find on each line passed to the callback. The zone starts at
        // group 1 and spans the length of the produced text, so a replacement that changes the
        // length shifts the zone away from group 1's span.
        List<Value> elementsRes = new LinkedList<>();
        try {

            rpage.readSourceInformationValues(rline -> {

                String txt = rline.text();

                Matcher m = regex.getPatternCompiled().matcher(txt);

                while (m.find()) {

                    MatchResult mres = m.toMatchResult();
                    int start = mres.start(1);
                    String valstr;

                    // The pattern is matched again against the whole match text and rewritten by
                    // replaceAll, so $n refers to this match's groups. For example, (\d+)/(\d+) on
                    // "3/4" with "$2-$1" gives "4-3".
                    if (regex.getGroupsReplacement() != null && !regex.getGroupsReplacement().isEmpty()) {
                        Matcher rm = regex.getPatternCompiled().matcher(mres.group(0));
                        valstr = rm.replaceAll(regex.getGroupsReplacement());
                    } else {
                        valstr = mres.group(1);
                    }

                    // group(1) is null when that group took no part in the match; such finds are
                    // skipped.
                    if ((valstr != null)) {
                        Value value = new Value(valstr, rline.getSubTextZone(start, start + valstr.length()));
                        elementsRes.add(value);
                    }
                }
            });
        } catch (IndexOutOfBoundsException e) {
            // A replacement that names a group the pattern lacks throws this exception. It is
            // logged, and whatever was collected before it is returned.
            logger.error("Error when try to apply group replacement on regex: " + e.getMessage());
        }
        return elementsRes;
    }

    @Override
    public void cleanInfos() {
        // From here on, extract yields only an empty list, extractText returns "" and isValueValid
        // returns false, until setRegexManager installs a manager.
        regexManager = null;
    }

    @Override
    public void addElement(Object value) {

        if (regexManager != null && value instanceof AOBRegex) {
            regexManager.add((AOBRegex) value);

        }
    }

    @Override
    public void removeElement(Object value) {

        if (regexManager != null && value instanceof AOBRegex) {
            regexManager.remove((AOBRegex) value);

        }
    }

    @Override
    public boolean updateMe(IndexUpdateMessage pMessage) {

        // Returns true for either regex message even when the manager is null or the value is not
        // an AOBRegex. Other keys return false so that subclasses can handle them.
        if (pMessage.isAbout(IndexUpdateMessageKey.ADD_REGEX)) {
            this.addElement(pMessage.value);
            return true;
        } else if (pMessage.isAbout(IndexUpdateMessageKey.REMOVE_REGEX)) {
            this.removeElement(pMessage.value);
            return true;
        }
        return false;
    }


}
