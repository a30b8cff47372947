/*
 * Regex extractor for amounts that can rewrite every extracted text using a configured decimal
 * separator. extract first runs the inherited regex extraction. Only when hasSpecificSeparator is
 * true and decimalSeparator is set does it pass each value through DataUtil.parseStringAmount.
 * updateMe lets the base class handle regex messages before it checks the two separator settings.
 */
package com.drarotro.easycapture.core.business.document.builder.extractor;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.easycapture.core.business.document.builder.ExtendedZoneSearch;
import com.drarotro.easycapture.core.business.document.builder.ZoneExtractorInfo;
import com.drarotro.easycapture.core.business.document.builder.extractor.obregex.OBRegexManager;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessage;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessageKey;
import com.drarotro.easycapture.core.model.docData.DocElements;
import com.drarotro.easycapture.core.model.docData.Value;
import com.drarotro.easycapture.core.model.sourceinformation.ISourceInformationPart;

import java.util.Collections;
import java.util.Objects;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
public class ElementExtractorDecimal extends AElementExtractorRegex {

    /**
     * Used only when hasSpecificSeparator is true; a null value disables the rewrite even then.
     */
    private Character decimalSeparator;
    private boolean hasSpecificSeparator;

    public ElementExtractorDecimal(@JsonProperty("name") String name,
                                   @JsonProperty("regexManager") OBRegexManager regexManager,
                                   @JsonProperty("zoneExtractorInfo") ZoneExtractorInfo zoneExtractorInfo,
                                   @JsonProperty("decimalSeparator") Character decimalSeparator,
                                   @JsonProperty("hasSpecificSeparator") boolean hasSpecificSeparator) {
        super(name, regexManager, zoneExtractorInfo);
        this.decimalSeparator = decimalSeparator;
        this.hasSpecificSeparator = hasSpecificSeparator;
    }

    /**
     * Builds the extractor with no separator and the flag off, so extract returns the plain regex
     * results.
     */
    public ElementExtractorDecimal(String name, OBRegexManager regexManager, ZoneExtractorInfo zoneExtractorInfo) {
        this(name, regexManager, zoneExtractorInfo, null, false);
    }

    @Override
    public DocElements extract(ISourceInformationPart rpage, ExtendedZoneSearch searchMode) {
        DocElements res = super.extract(rpage, searchMode);

        // Each Value's text is replaced in place by calling parseStringAmount with '.', true and a
        // one-element list holding decimalSeparator.
        if (hasSpecificSeparator && decimalSeparator != null) {
            for (Value val : res.elements) {
                val.text = DataUtil.parseStringAmount(val.text, '.', true, Collections.singletonList(decimalSeparator));
            }
            return res;
        } else {
            return res;
        }
    }

    public Character getDecimalSeparator() {
        return decimalSeparator;
    }

    public void setDecimalSeparator(Character decimalSeparator) {
        this.decimalSeparator = decimalSeparator;
    }

    public boolean getHasSpecificSeparator() {
        return hasSpecificSeparator;
    }

    public void setHasSpecificSeparator(boolean hasSpecificSeparator) {
        this.hasSpecificSeparator = hasSpecificSeparator;
    }

    @Override
    public boolean updateMe(IndexUpdateMessage pMessage) {

        // Regex add and remove messages are handled by the base class and end the dispatch.
        if (super.updateMe(pMessage)) return true;

        // Returns true only when the setting actually changes; resending the current value gives
        // false. isAbout also checks the payload type that the cast below relies on.
        if (pMessage.isAbout(IndexUpdateMessageKey.CHANGE_HAS_DECIMAL_SEPARATOR, Boolean.class)) {
            if (Objects.equals(this.hasSpecificSeparator, pMessage.value))
                return false;

            this.hasSpecificSeparator = (Boolean) pMessage.value;

            return true;
        } else if (pMessage.isAbout(IndexUpdateMessageKey.CHANGE_DECIMAL_SEPARATOR, String.class)) {
            // Only the first character is kept, so ",;" sets ','. The string must not be empty, or
            // charAt(0) throws StringIndexOutOfBoundsException.
            if (Objects.equals(this.decimalSeparator, ((String) pMessage.value).charAt(0)))
                return false;

            this.decimalSeparator = ((String) pMessage.value).charAt(0);

            return true;
        }

        return false;
    }

}
