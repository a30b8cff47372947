/*
 * Pulls date values out of a page through the regex extractor it inherits and rewrites each
 * matched text as dd/MM/yyyy. For each value, the first date regex in the regex manager that
 * matches supplies an input pattern, which is parsed strictly under a fixed series of locales. If
 * every strict parse fails, a fallback builds the date from a month name, trailing year digits and
 * leading day digits. The American flag decides whether patterns starting with M or y are accepted
 * first, and in extract it also swaps the first two numeric groups before formatting. An update
 * message can change that flag at runtime.
 */
package com.drarotro.easycapture.core.business.document.builder.extractor;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.easycapture.core.business.document.builder.ExtendedZoneSearch;
import com.drarotro.easycapture.core.business.document.builder.ZoneExtractorInfo;
import com.drarotro.easycapture.core.business.document.builder.extractor.obregex.AOBRegex;
import com.drarotro.easycapture.core.business.document.builder.extractor.obregex.OBRegexDate;
import com.drarotro.easycapture.core.business.document.builder.extractor.obregex.OBRegexManager;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessage;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessageKey;
import com.drarotro.easycapture.core.model.docData.DocElements;
import com.drarotro.easycapture.core.model.docData.Value;
import com.drarotro.easycapture.core.model.exceptions.OBException;
import com.drarotro.easycapture.core.model.sourceinformation.ISourceInformationPart;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Date simple object matcher
 *
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
public class ElementExtractorSimpleDate extends AElementExtractorRegex {

    /**
     * locale
     */
    public final Locale locale;

    /**
     * flag to use us date format, by default all element is set to french format (dd/MM/yyyy).
     */
    public boolean enabledAmericanFormat;

    /**
     * constructor
     *
     * @param name                   name of element
     * @param locale                 locale
     * @param zoneExtractorInfo      zone extractor info
     * @param enabledAmericanFormat flag for hit mm/dd/yyyy format for all document element
     * @param regexManager           the regex manager
     */
    @JsonCreator
    public ElementExtractorSimpleDate(@JsonProperty("name") final String name,
                                      @JsonProperty("locale") final Locale locale,
                                      @JsonProperty("zoneExtractorInfo") final ZoneExtractorInfo zoneExtractorInfo,
                                      @JsonProperty("enabledAmericanFormat") final boolean enabledAmericanFormat,
                                      @JsonProperty("regexManager") final OBRegexManager regexManager
    ) {
        super(name, regexManager, zoneExtractorInfo);

        // A null locale falls back to the JVM default, so the field is never null.
        this.locale = (locale == null ? Locale.getDefault() : locale);
        this.enabledAmericanFormat = enabledAmericanFormat;
    }

    @Override
    public DocElements extract(final ISourceInformationPart rpage, final ExtendedZoneSearch searchMode) {

        // The parent does the matching; each resulting value then has its text replaced in place,
        // and the same DocElements is returned.
        DocElements res = super.extract(rpage, searchMode);

        for (final com.drarotro.easycapture.core.model.docData.Value val : res.elements) {
            String formattedSource = val.text;
            if (enabledAmericanFormat) {
                // Swaps the first two numeric groups and joins with dots, e.g. "12/31/2020" gives
                // groups 2="12", 3="31", 4="2020" and becomes "31.12.2020".
                final Pattern p = Pattern.compile("((\\d{2})[\\/\\-\\.\\s](\\d{2})[\\/\\-\\.\\s](\\d{4}|\\d{2}))");
                final Matcher m = p.matcher(val.text);
                formattedSource = m.replaceAll("$3.$2.$4");
            }
            String newValue = formatDateString(formattedSource);
            // formatDateString returns its input unchanged only when nothing parsed, so equality
            // here means the swapped text failed and the unswapped original gets its own attempt.
            if (newValue.equals(formattedSource) && enabledAmericanFormat) {
                formattedSource = val.text;
                newValue = formatDateString(formattedSource);
            }
            val.text = newValue;
        }
        return res;
    }

    /**
     * Format a given date using Locale for pattern and output pattern
     *
     * @param beginDate date to format
     * @return formated date or begin date if impossible to parse
     */
    public String formatDateString(final String beginDate) {

        // The first pass honours the flag; the second accepts every pattern, so with the flag off
        // an M- or y-leading pattern is still used when no other regex matched.
        String dateFormat = determineDateFormat(beginDate, enabledAmericanFormat);
        if (dateFormat == null) {
            dateFormat = determineDateFormat(beginDate, true);
        }
        if (dateFormat != null) {
            // Locales are tried in this order and the first strict parse wins; the locale matters
            // for patterns holding month or day names.
            final List<Locale> listFormat = new ArrayList<Locale>();
            listFormat.add(Locale.FRENCH);
            listFormat.add(Locale.ENGLISH);
            listFormat.add(Locale.US);
            listFormat.add(Locale.ITALIAN);
            listFormat.add(Locale.GERMAN);

            for (final Locale inLocal : listFormat) {
                try {
                    return formatDateString(beginDate, inLocal, dateFormat, "dd/MM/yyyy");
                } catch (final ParseException e) {
                    // Do nothing
                }
            }
            // If nothing match do a last try
            for (final Locale inLocal : listFormat) {
                try {
                    return formatDateStringLastChance(beginDate, inLocal, "dd/MM/yyyy");
                } catch (final ParseException | OBException e) {
                    // Do nothing
                }
            }
        }
        // Returning the unchanged input is the failure signal that extract compares against.
        return beginDate;
    }

    /**
     * Extract a date format string for extracting date using a simple dateFormatter
     *
     * @param dateString          date string to analyse
     * @param pAcceptAmericanFormat flag indicating if american format (M) should be accepted
     * @return the str date format
     */
    private String determineDateFormat(final String dateString, boolean pAcceptAmericanFormat) {

        // Regexes are checked in the manager's list order against the lowercased text; only
        // OBRegexDate entries with a compiled pattern count, and find() accepts a match anywhere
        // in the string.
        for (AOBRegex regex : getRegexManager().getRegexList()) {
            final Pattern regexp = regex.getPatternCompiled();
            if (regexp != null && regex instanceof OBRegexDate) {
                final Matcher matcher = regexp.matcher(dateString.toLowerCase());
                if (matcher.find()) {
                    OBRegexDate regexDate = (OBRegexDate) regex;
                    // A rejected pattern moves on to the next regex rather than ending the search.
                    if (!pAcceptAmericanFormat && (regexDate.getFormat().startsWith("M") || regexDate.getFormat().startsWith("y"))) {
                        continue;
                    }
                    return regexDate.getFormat();
                }
            }
        }
        return null;
    }

    /**
     * Parser method which parse beginDate to other pattern and locale.
     *
     * @param pBeginDate begin date to be parsed
     * @param localIn    local of date to be parsed
     * @param pFormatIn  pattern date to be parsed
     * @return Parsed date
     * @throws ParseException throw when date can not be parsed
     */
    private String formatDateString(final String pBeginDate, final Locale localIn, final String pFormatIn, final String dateFormatOut) throws ParseException {
        // Must be done before due to sometime we find '13 / 12/14'...
        final String formatIn = (pFormatIn != null ? pFormatIn.replaceAll(" ", "") : null);
        // Stripping spaces from both pattern and text turns "13 / 12/14" into "13/12/14"; if that
        // fails, the originals are retried for patterns that need their spaces. Any exception,
        // including one from null input, only leaves date null.
        final String beginDate = (pBeginDate != null ? pBeginDate.replaceAll(" ", "") : null);
        Date date = null;
        try {
            date = formatToDate(beginDate, localIn, formatIn);
        } catch (final Exception e) {
            // Try with original beginDate and pattern
            try {
                date = formatToDate(pBeginDate, localIn, pFormatIn);
            } catch (final Exception e1) {
                // do nothing
            }
        }
        if (date == null) {
            // Callers catch this to try the next locale.
            throw (new ParseException("Unparsable Date", 0));
        }
        final DateFormat dateFormatterOut = new SimpleDateFormat(dateFormatOut);
        return (dateFormatterOut.format(date));
    }

    private Date formatToDate(final String beginDate, final Locale localIn, final String formatIn) throws ParseException {
        final DateFormat dateFormatterIn = new SimpleDateFormat(formatIn, localIn);
        // Non-lenient parsing rejects values such as 31/02 instead of rolling them into March,
        // which lets the locale loop and the American retry move on. parse(String) may still stop
        // before the end of the text.
        dateFormatterIn.setLenient(false);
        return dateFormatterIn.parse(beginDate);
    }

    private String formatDateStringLastChance(final String beginDate, final Locale localIn, final String dateFormatOut) throws ParseException, OBException {
        // last chance
        String formattedSource = DataUtil.removeDiacritics(beginDate.toLowerCase());
        // Month names of the given locale are compared lowercased and without diacritics, so "12
        // décembre 2020" matches "decembre" at index 11; the first month in calendar order found
        // anywhere in the text wins.
        final DateFormatSymbols symbols = new DateFormatSymbols(localIn);
        int m = -1;
        for (int i = 0; i < 12; i++) {
            final String monthWithoutDiacritic = DataUtil.removeDiacritics(symbols.getMonths()[i].toLowerCase());
            if (formattedSource.contains(monthWithoutDiacritic)) {
                m = i;
                break;
            }
        }
        if (m >= 0) {
            // find year
            final String strYear = getLastChanceYear(formattedSource);
            if (!strYear.isEmpty()) {
                int y = DataUtil.parseStringAmountToDouble(strYear).intValue();
                // Two-digit years pivot at 50: "14" becomes 2014 and "87" becomes 1987; longer
                // values are kept as they are.
                if (y < 100) {
                    if (y < 50) {
                        y += 2000;
                    } else {
                        y += 1900;
                    }
                }
                // find day
                int d = getlastChanceDay(formattedSource);
                // m is zero-based, as GregorianCalendar expects; this calendar is lenient by
                // default, so a day beyond the month's length rolls into the next month.
                final GregorianCalendar formattedDate = new GregorianCalendar(y, m, d);
                final DateFormat dateFormatterOut = new SimpleDateFormat(dateFormatOut);
                return (dateFormatterOut.format(formattedDate.getTime()));
            }
            throw new OBException("Can not find year in given date");
        }
        throw new OBException("Can not find month in given date");
    }

    /**
     * Scans backwards from the end, collecting at most four digits and skipping spaces, and stops
     * at the first other character: "5 mai 2021" gives "2021", and "mai 20 20" gives "2020".
     */
    private String getLastChanceYear(final String formattedSource) {
        boolean continueSearchYear = true;
        int i = formattedSource.length() - 1;
        final StringBuilder strYear = new StringBuilder();
        while (i >= 0 && continueSearchYear) {
            final char val = formattedSource.charAt(i);
            boolean isInteger = false;
            try {
                // A non-digit character makes parseInt throw, leaving isInteger false.
                final int intVal = Integer.parseInt(Character.toString(val));
                if (intVal >= 0 && intVal <= 9) {
                    strYear.insert(0, val);
                    isInteger = true;
                }
            } catch (final NumberFormatException e) {
                // Do nothing
            }
            if ((!isInteger && val != ' ') || strYear.length() >= 4) {
                continueSearchYear = false;
            }
            i--;
        }
        return strYear.toString();
    }

    /**
     * Scans forwards from the start in the same way but keeps at most two digits: "5 mai 2021"
     * gives 5, and "mai 2021" stops at 'm' and falls back to day 1.
     */
    private int getlastChanceDay(final String formattedSource) {
        boolean continueSearchDay = true;
        final StringBuilder strDay = new StringBuilder();
        for (int i = 0; i < formattedSource.length() && continueSearchDay; i++) {
            final char val = formattedSource.charAt(i);
            boolean isInteger = false;
            try {
                final int intVal = Integer.parseInt(Character.toString(val));
                if (intVal >= 0 && intVal <= 9) {
                    strDay.append(val);
                    isInteger = true;
                }
            } catch (final NumberFormatException e) {
                // Do nothing
            }
            // Spaces do not end the scan, so "1 5 mai" reads as day 15.
            if ((!isInteger && val != ' ') || strDay.length() >= 2) {
                continueSearchDay = false;
            }
        }
        if (strDay.length() > 0) {
            return DataUtil.parseStringAmountToDouble(strDay.toString()).intValue();
        } else {
            return 1;
        }
    }

    @Override
    public boolean isValueValid(final String pValue) {
        // Every value is accepted here, so only the regex match and the formatting shape the
        // result.
        return true;
    }

    @Override
    public boolean updateMe(IndexUpdateMessage pMessage) {
        // The parent handles its own message keys first; only a message it leaves unconsumed is
        // checked for the US date key.
        if (super.updateMe(pMessage)) {
            return true;
        }
        if (pMessage.isAbout(IndexUpdateMessageKey.CHANGE_US_DATE, Boolean.class)) {
            // A value equal to the current flag reports no change; true is returned only when the
            // flag actually flips.
            if (Objects.equals(enabledAmericanFormat, pMessage.value)) {
                return false;
            }
            this.enabledAmericanFormat = (Boolean) pMessage.value;
            return true;
        }
        return false;
    }
}
