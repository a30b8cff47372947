package com.drarotro.easycapture.core.business.document.builder.extractor;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.business.document.builder.ElementExtractor;
import com.drarotro.easycapture.core.business.document.builder.ExtendedZoneSearch;
import com.drarotro.easycapture.core.business.document.builder.ZoneExtractorInfo;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessage;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessageKey;
import com.drarotro.easycapture.core.business.document.utils.DocElementZoneFilter;
import com.drarotro.easycapture.core.model.docData.DocElements;
import com.drarotro.easycapture.core.model.sourceinformation.ISourceInformationPart;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;

import play.Logger;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
public class ElementExtractorTextual implements ElementExtractor {

    private final static Logger.ALogger logger = Logger.of(ElementExtractorTextual.class);

    public String name;
    private List<String> listText = new ArrayList<String>();
    private List<String> ignoreText;
    private ZoneExtractorInfo zoneExtractorInfo;

    /**
     * Constructor
     *
     * @param name              name of element
     * @param listText          list of text to match
     * @param ignoreText        list of text set to be ignored
     * @param zoneExtractorInfo zone extractor information
     */
    @JsonCreator
    public ElementExtractorTextual(@JsonProperty("name") final String name,
                                   @JsonProperty("listText") final List<String> listText,
                                   @JsonProperty("ignoreText") final List<String> ignoreText,
                                   @JsonProperty("zoneExtractorInfo") final ZoneExtractorInfo zoneExtractorInfo
    ) {
        this.name = name;
        this.ignoreText = ignoreText;
        this.zoneExtractorInfo = zoneExtractorInfo;
        if (listText != null) {
            this.listText = listText;
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(final String name) {
        this.name = name;
    }

    public List<String> getListText() {
        return listText;
    }

    public void setListText(final List<String> pList) {
        listText = pList;
    }

    public ZoneExtractorInfo getZoneExtractorInfo() {
        return zoneExtractorInfo;
    }

    public void setZoneExtractorInfo(final ZoneExtractorInfo zoneExtractorInfo) {
        this.zoneExtractorInfo = zoneExtractorInfo;
    }

    @JsonIgnore
    @Override
    public ZoneExtractorInfo getZoneInfo() {
        return (zoneExtractorInfo);
    }

    @JsonIgnore
    @Override
    public void SetZoneInfo(final ZoneExtractorInfo info) {
        zoneExtractorInfo = info;
    }

    @Override
    public DocElements extract(final ISourceInformationPart rpage, final ExtendedZoneSearch searchMode) {

        final List<com.drarotro.easycapture.core.model.docData.Value> elementsRes = new LinkedList<com.drarotro.easycapture.core.model.docData.Value>();
        rpage.readSourceInformationValues(line -> {
            final String txt = line.text().toLowerCase();
            for (String elementTxt : listText) {
                final String marker = elementTxt.toLowerCase();
                String markerCondition = marker;
                String txtCondition = txt;
                try {
                    txtCondition = new String(txt.getBytes("ISO-8859-15"), StandardCharsets.UTF_8);
                    markerCondition = new String(marker.getBytes("ISO-8859-15"), StandardCharsets.UTF_8);
                } catch (final UnsupportedEncodingException e) {
                    logger.debug("ElementExtractorTextual failed to extract", e);
                }

                int indexOfElem = txtCondition.indexOf(markerCondition);
                boolean foundIgnored = false;
                while (indexOfElem >= 0) {
                    if (ignoreText != null && !ignoreText.isEmpty()) {
                        for (final String ignored : ignoreText) {
                            if (ignored.contains(elementTxt.toLowerCase())) {
                                final int indexElementInIgnoredTxt = ignored.indexOf(elementTxt.toLowerCase());
                                final int indexOfIgnored = indexOfElem - indexElementInIgnoredTxt;
                                final int endIndexOfignored = indexOfElem - indexElementInIgnoredTxt + ignored.length();
                                if (indexOfIgnored >= 0 && endIndexOfignored <= txt.length()) {
                                    final String extracted = txt.substring(indexOfElem - indexElementInIgnoredTxt,
                                            indexOfElem - indexElementInIgnoredTxt + ignored.length());
                                    if (extracted.equals(ignored)) {
                                        foundIgnored = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    if (foundIgnored) {
                        indexOfElem = txt.indexOf(marker, indexOfElem + 1);
                        foundIgnored = false;
                        continue;
                    }
                    char beforeChar = ' ';
                    if (indexOfElem > 0) {
                        beforeChar = line.text().charAt(indexOfElem - 1);
                    }
                    if (beforeChar == ' ' || beforeChar == '.' || beforeChar == '(' || beforeChar == '-'
                            || beforeChar == '\'') {
                        final com.drarotro.easycapture.core.model.docData.Value value = new com.drarotro.easycapture.core.model.docData.Value(marker,
                                line.getSubTextZone(indexOfElem, indexOfElem + marker.length()));
                        elementsRes.add(value);
                    }
                    indexOfElem = txt.indexOf(marker, indexOfElem + 1);
                }
            }
        });
        DocElements filtred = DocElementZoneFilter.Filter(new DocElements(this.name, elementsRes), this.zoneExtractorInfo, rpage.getPosition(), searchMode);
        return new DocElements(this.name, new ArrayList(new LinkedHashSet(filtred.elements)));
    }

    @Override
    public boolean isValueValid(final String pValue) {
        return true;
    }

    @Override
    public void cleanInfos() {
        this.listText = null;
        this.ignoreText = null;

    }

    @Override
    public void addElement(final Object value) {
        if (this.listText != null && value instanceof String) {
            this.listText.add((String) value);
        }
    }

    @Override
    public void removeElement(final Object value) {
        if (this.listText != null && value instanceof String) {
            this.listText.remove(value);
        }
    }

    @Override
    public boolean updateMe(IndexUpdateMessage pMessage) {
        if (pMessage.isAbout(IndexUpdateMessageKey.ADD_REGEX)) {
            this.addElement(pMessage.value);
            return true;
        }
        if (pMessage.isAbout(IndexUpdateMessageKey.REMOVE_REGEX)) {
            this.removeElement(pMessage.value);
            return true;
        }
        return false;
    }
}
