package com.drarotro.easycapture.core.business.document.helper.regex;

import com.google.inject.Inject;
import com.drarotro.common.utils.OBConfigurationKey;
import com.drarotro.easycapture.core.business.document.builder.extractor.obregex.AOBRegex;
import com.drarotro.easycapture.core.business.document.builder.extractor.obregex.OBRegex;
import com.drarotro.easycapture.core.business.document.builder.extractor.obregex.OBRegexDate;
import com.drarotro.easycapture.core.business.document.builder.extractor.obregex.OBRegexManager;
import com.typesafe.config.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Catalogue of the regular expressions preset for French and European documents (invoices): phone, VAT and SIRET numbers,
 * amounts, dates, invoice numbers, currencies, document types, mails and urls.
 * <p>
 * Every pattern gives the value in its group 1. Inside a manager the patterns of the highest priority are tried first, the
 * next priority only when they found nothing.
 */
public class RegexPatternPreConf {

    /** Default language when the configuration gives none */
    private static final String DEFAULT_LANGUAGE = "fr";

    /* Building blocks ------------------------------------------------------ */

    /** A day of month: 1..31, with or without leading 0 */
    private static final String DAY = "(?:0?[1-9]|[12]\\d|3[01])";
    /** A month number: 1..12, with or without leading 0 */
    private static final String MONTH = "(?:0?[1-9]|1[0-2])";
    /** A day of month above 12 (cannot be a month) */
    private static final String DAY_OVER_12 = "(?:1[3-9]|2\\d|3[01])";
    /** A four digits year */
    private static final String YEAR4 = "(?:19|20)\\d{2}";
    /** A two digits year */
    private static final String YEAR2 = "\\d{2}";
    /** Month names (full and short, French, English, German, Italian), longest first */
    private static final String MONTH_NAMES = "(?:janvier|f[ée]vrier|mars|avril|mai|juin|juillet|ao[uû]t|septembre|octobre|novembre|d[ée]cembre"
            + "|january|february|march|april|may|june|july|august|september|october|november|december"
            + "|januar|j[äa]nner|februar|m[äa]rz|maerz|juni|juli|oktober|dezember"
            + "|gennaio|febbraio|marzo|aprile|maggio|giugno|luglio|agosto|settembre|ottobre|dicembre"
            + "|janv|f[ée]vr|f[ée]v|avr|juil|sept|d[ée]c|jan|feb|mar|apr|jun|jul|aug|sep|oct|nov|dec|okt|dez)";

    /** A decimal amount: 2 decimals with thousands grouped by space/dot/apostrophe and a comma, or by space/comma/apostrophe and a dot; 1 or 2 decimals ungrouped (12,5 / 1200.0) */
    private static final String AMOUNT = "(?:\\d{1,3}(?:[ .\\u00A0\\u202F']\\d{3})+,\\d{2}"
            + "|\\d{1,3}(?:[ ,\\u00A0\\u202F']\\d{3})+\\.\\d{2}"
            + "|\\d+[.,]\\d{1,2})";
    /** An integer amount, thousands grouped or not */
    private static final String INTEGER_AMOUNT = "(?:\\d{1,3}(?:[ .\\u00A0\\u202F']\\d{3})+|\\d+)";
    /** Nothing of a number just before */
    private static final String NO_NUMBER_BEFORE = "(?<![\\d.,])";
    /** Nothing of a number just after */
    private static final String NO_NUMBER_AFTER = "(?![.,]?\\d)";
    /** A currency after an amount */
    private static final String CURRENCY_AFTER = "\\s?(?:\u20AC|EUR\\b|(?i:euros?)\\b)";

    /** VAT rates by language of the application (the countries that speak it in Europe) */
    private static final Map<String, List<String>> VAT_RATES_BY_LANGUAGE;

    static {
        Map<String, List<String>> rates = new LinkedHashMap<>();
        // France (incl. Corsica and overseas, and the former 19.6 / 7 rates), Belgium, Luxembourg, Switzerland
        rates.put("fr", Arrays.asList("20", "19.6", "10", "7", "5.5", "2.1", "8.5", "13", "1.75", "1.05", "0.9",
                                      "21", "12", "6", "17", "16", "14", "8", "3", "8.1", "7.7", "3.8", "3.7", "2.6", "2.5"));
        // United Kingdom, Ireland
        rates.put("en", Arrays.asList("20", "5", "23", "13.5", "9", "4.8"));
        // Germany, Austria, Switzerland
        rates.put("de", Arrays.asList("19", "16", "7", "5", "20", "13", "10", "8.1", "7.7", "3.8", "2.6", "2.5"));
        // Italy
        rates.put("it", Arrays.asList("22", "10", "5", "4"));
        // Spain
        rates.put("es", Arrays.asList("21", "10", "4"));
        // Portugal
        rates.put("pt", Arrays.asList("23", "13", "6"));
        // Netherlands, Belgium
        rates.put("nl", Arrays.asList("21", "9", "6", "12"));
        VAT_RATES_BY_LANGUAGE = Collections.unmodifiableMap(rates);
    }

    /* Presets -------------------------------------------------------------- */

    /**
     * Phone numbers: French ones (0X XX XX XX XX, +33 X XX XX XX XX, +33 (0)X..., 0033...), and international ones
     */
    public static final OBRegexManager PHONE_NUMBER_REGEXPS = manager(
            new OBRegex("(?<![\\d+])(?<!\\+\\d{2}\\s)(?<!00\\d{2}\\s)(0[1-9](?:[\\s.\\-]?\\d{2}){4})(?!\\d)"),
            new OBRegex("(?<![\\d+])((?:\\+|00)\\s?33\\s?(?:\\(0\\)\\s?|0)?[1-9](?:[\\s.\\-]?\\d{2}){4})(?!\\d)"),
            new OBRegex("(?<![\\d+])((?:\\+|00)\\s?(?!33)[1-9]\\d{0,2}[\\s.\\-]?(?:\\(0\\)[\\s.\\-]?)?\\d{1,4}(?:[\\s.\\-]?\\d{2,4}){2,4})(?!\\d)"));

    /**
     * Intra-community VAT numbers (and the Swiss UID), as printed: FR 12 345678901, BE 0123.456.789, DE123456789...
     */
    public static final OBRegexManager VAT_NUMBER_REGEXPS = manager(
            vatNumber("FR\\s?[0-9A-HJ-NP-Z]{2}\\s?\\d{3}\\s?\\d{3}\\s?\\d{3}"),
            vatNumber("BE\\s?(?:[01]\\d{3}|\\d{3})[\\s.]?\\d{3}[\\s.]?\\d{3}"),
            vatNumber("LU\\s?\\d{8}"),
            vatNumber("DE\\s?\\d{3}\\s?\\d{3}\\s?\\d{3}"),
            vatNumber("ATU\\s?\\d{8}"),
            vatNumber("IT\\s?\\d{11}"),
            vatNumber("ES\\s?[A-Z0-9]\\d{7}[A-Z0-9]"),
            vatNumber("NL\\s?\\d{9}B\\d{2}"),
            vatNumber("PT\\s?\\d{9}"),
            vatNumber("(?:GB|XI)\\s?\\d{3}\\s?\\d{4}\\s?\\d{2}(?:\\s?\\d{3})?"),
            vatNumber("IE\\s?\\d[A-Z0-9+*]\\d{5}[A-Z]{1,2}"),
            vatNumber("CHE[\\s\\-]?\\d{3}[.\\s]?\\d{3}[.\\s]?\\d{3}(?:\\s?(?:TVA|MWST|IVA))?"),
            vatNumber("(?:BG|CY|CZ|DK|EE|EL|FI|HR|HU|LT|LV|MT|PL|RO|SE|SI|SK)\\s?[0-9A-Z]{8,12}"));

    /**
     * Unsigned amounts with 2 decimals (1 234,56 / 1.234,56 / 1,234.56 / 12.50); integer amounts followed by a currency
     * only when the page holds no decimal amount
     */
    public static final OBRegexManager DECIMAL_CAPT = manager(
            new OBRegex(NO_NUMBER_BEFORE + "(" + AMOUNT + ")" + NO_NUMBER_AFTER, 1),
            new OBRegex(NO_NUMBER_BEFORE + "(" + INTEGER_AMOUNT + ")" + NO_NUMBER_AFTER + "(?=" + CURRENCY_AFTER + ")", 0));

    /**
     * Signed amounts with 2 decimals (-12,50, - 12,50 and the accounting form 12,50-); signed integers when the page holds no
     * decimal amount
     */
    public static final OBRegexManager DECIMAL_CAPT_WITH_MINUS = manager(
            new OBRegex(NO_NUMBER_BEFORE + "((?:-\\s?)?" + AMOUNT + "(?:-(?!\\d))?)" + NO_NUMBER_AFTER, 1),
            new OBRegex(NO_NUMBER_BEFORE + "((?:-\\s?)?" + INTEGER_AMOUNT + ")" + NO_NUMBER_AFTER, 0));

    /**
     * Whole numbers
     */
    public static final OBRegexManager NUMERIC_CAPT = manager(
            new OBRegex(NO_NUMBER_BEFORE + "(\\d+)" + NO_NUMBER_AFTER));

    /**
     * Texts: runs of words, cut at colons, semicolons, pipes, tabs and double spaces
     */
    public static final OBRegexManager TEXT_CAPT = manager(
            new OBRegex("([^\\s:;|]+(?: [^\\s:;|]+)*)"));

    /**
     * Dates with the format that reads them (the first pattern that finds a date gives its format): numeric day first
     * (dd/MM/yyyy, dd-MM-yyyy, dd.MM.yyyy, then two digits years), ISO, American month first when the day is above 12,
     * and with month names (12 mars 2024, 1er février 2024, March 12, 2024)
     */
    public static final OBRegexManager DATE_FORMAT_REGEXPS = manager(
            numericDate("/", YEAR4, "dd/MM/yyyy"),
            numericDate("-", YEAR4, "dd-MM-yyyy"),
            numericDate(".", YEAR4, "dd.MM.yyyy"),
            numericDate("/", YEAR2, "dd/MM/yy"),
            numericDate("-", YEAR2, "dd-MM-yy"),
            numericDate(".", YEAR2, "dd.MM.yy"),
            new OBRegexDate("(?<![\\d/.\\-])(" + YEAR4 + "-" + "(?:0[1-9]|1[0-2])-(?:0[1-9]|[12]\\d|3[01]))(?![\\d/.\\-]?\\d)", "yyyy-MM-dd"),
            new OBRegexDate("(?<![\\d/.\\-])(" + YEAR4 + "/" + "(?:0[1-9]|1[0-2])/(?:0[1-9]|[12]\\d|3[01]))(?![\\d/.\\-]?\\d)", "yyyy/MM/dd"),
            new OBRegexDate("(?<![\\d/.\\-])(" + MONTH + "\\s?/\\s?" + DAY_OVER_12 + "\\s?/\\s?" + YEAR4 + ")(?!\\d)", "MM/dd/yyyy"),
            new OBRegexDate("(?iu)(?<![\\d\\p{L}])(" + DAY + "(?:er|st|nd|rd|th|\\.)?\\s?" + MONTH_NAMES + "\\.?,?\\s?" + YEAR4 + ")(?!\\d)", "dd MMMM yyyy"),
            new OBRegexDate("(?iu)(?<![\\d\\p{L}])(" + MONTH_NAMES + "\\.?\\s" + DAY + "(?:st|nd|rd|th)?,?\\s?" + YEAR4 + ")(?!\\d)", "MMMM dd, yyyy"));

    /**
     * Invoice numbers: a token of letters, digits and inner - / _ . holding at least one digit (FA-2024-0153, F2024001,
     * 2024/0153, 123456), neither a date nor a decimal number
     */
    public static final OBRegexManager INVOICE_NUMBER_REGEXPS = manager(
            new OBRegex("(?<![\\w/\\-.]|\\d,)"
                    + "(?!" + DAY + "[/.\\-]" + MONTH + "[/.\\-](?:\\d{4}|\\d{2})(?![\\w/\\-]))"
                    + "(?!\\d{4}[/.\\-]" + MONTH + "[/.\\-]" + DAY + "(?![\\w/\\-]))"
                    + "(?!" + MONTH + "[/.\\-]" + DAY_OVER_12 + "[/.\\-]\\d{4}(?![\\w/\\-]))"
                    + "(?!\\d+[.,]\\d{1,3}(?![\\w/\\-]|[.,]\\d))"
                    + "(?=[\\w/\\-.]*\\d)"
                    + "([A-Za-z0-9](?:[A-Za-z0-9]|[\\-/_.](?=[A-Za-z0-9])){2,29})"
                    + "(?![\\w/\\-]|[.,]\\d)"));

    /**
     * Currencies, as codes, symbols or names (EUR, €, euros, USD, $, GBP, £, CHF)
     */
    public static final OBRegexManager DEVISE_REGEX = manager(
            new OBRegex("(?i)(?<![a-z])(euros?|eur|dollars?|usd|pounds?|gbp|chf|\u20AC|\\$|\u00A3)(?![a-z])"));

    /**
     * Document type words: invoice or credit note, in French, English, German, Italian, Spanish and Portuguese
     */
    public static final OBRegexManager TYPEDOC_REGEX = manager(
            new OBRegex("(?iu)(?<!\\p{L})(facture d['\u2019]avoir|facture avoir|avoir|credit note|nota di credito|nota di accredito|nota de abono"
                    + "|nota de cr[ée]dito|gutschrift|stornorechnung|abono"
                    + "|facture|invoice|rechnung|fattura|factura|fatura)(?!\\p{L})"));

    /**
     * Web addresses (http(s)://..., www...., or a bare domain with a usual European top level domain)
     */
    public static final OBRegexManager URL_REGEX = manager(
            new OBRegex("(?i)(?<![@\\w.\\-/])((?:https?://|www\\.)[a-z0-9\\-]+(?:\\.[a-z0-9\\-]+)+(?:/[\\w\\-./?%&=#~+]*)?"
                    + "|[a-z0-9][a-z0-9\\-]*(?:\\.[a-z0-9\\-]+)*\\.(?:fr|com|eu|net|org|be|ch|de|it|es|lu|nl|pt|uk|io)(?![\\w\\-@]))"));

    /**
     * Mail addresses
     */
    public static final OBRegexManager MAIL_REGEX = manager(
            new OBRegex("(?<![\\w.+\\-])([A-Za-z0-9._%+\\-]+@[A-Za-z0-9\\-]+(?:\\.[A-Za-z0-9\\-]+)*\\.[A-Za-z]{2,})(?![\\w\\-])"));

    /**
     * SIRET numbers (14 digits, 3 3 3 5): after the word SIRET first, else anywhere
     */
    public static final OBRegexManager SIRET_REGEX = manager(
            new OBRegex("(?i)siret\\W{0,4}(?:n[°o]\\W{0,3})?(\\d{3}[\\s.]?\\d{3}[\\s.]?\\d{3}[\\s.]?\\d{5})(?!\\d)", 1),
            new OBRegex("(?<![\\d])(\\d{3}[\\s.]?\\d{3}[\\s.]?\\d{3}[\\s.]?\\d{5})(?![\\d])", 0));

    /**
     * Corporate names: up to five words (the first one capitalised) before a legal form (ACME SAS, Dupont et Fils SARL, Muster GmbH); else the
     * company's web address
     */
    public static final OBRegexManager CORPORATE_NAME_INDEX = manager(
            new OBRegex("(?u)([\\p{Lu}\\d&][\\p{L}\\d&'\u2019.\\-]*\\s"
                    + "(?:(?:[\\p{Lu}\\d&][\\p{L}\\d&'\u2019.\\-]*|et|de|du|des|la|le|les|and|und)\\s){0,4}"
                    + "(?:SASU|SAS|SARL|EURL|SA|SNC|SCI|SCOP|SCS|SCA|SELARL|GIE|GmbH|AG|KG|Ltd|LTD|LLP|PLC|plc|BV|NV|SRL|SpA|S\\.p\\.A\\.|S\\.A\\.S\\.?|S\\.A\\.R\\.L\\.?|S\\.A\\.))(?![\\p{L}\\d])",
                    1),
            new OBRegex("(?i)(?<![@\\w.\\-/])((?:https?://)?www\\.[a-z0-9\\-]+(?:\\.[a-z0-9\\-]+)+)", 0));

    /* Instance ------------------------------------------------------------- */

    private final String language;

    @Inject
    public RegexPatternPreConf(Config config) {
        String lang = config != null && config.hasPath(OBConfigurationKey.KEY_APPLICATION_CURRENT_LANGUAGE)
                ? config.getString(OBConfigurationKey.KEY_APPLICATION_CURRENT_LANGUAGE) : null;
        this.language = (lang == null || lang.isEmpty()) ? DEFAULT_LANGUAGE : lang.toLowerCase(Locale.ROOT);
    }

    /**
     * VAT rates of the countries speaking the application's language: the known rates followed by % first, then any
     * percentage, then the known rates alone (in a VAT table column).
     *
     * @return a new manager of VAT rate patterns
     */
    public OBRegexManager getRegexVATFromLanguage() {
        String lang = language.length() > 2 ? language.substring(0, 2) : language;
        List<String> rates = VAT_RATES_BY_LANGUAGE.getOrDefault(lang, VAT_RATES_BY_LANGUAGE.get(DEFAULT_LANGUAGE));

        String knownRates = rates.stream()
                .distinct()
                .sorted((a, b) -> b.length() - a.length())
                .map(RegexPatternPreConf::ratePattern)
                .collect(Collectors.joining("|", "(?:", ")"));

        return manager(
                new OBRegex("(?<![\\d.,])(" + knownRates + ")(?![.,]?\\d)\\s?%", 2),
                new OBRegex("(?<![\\d.,])(\\d{1,2}(?:[.,]\\d{1,3})?)(?![.,]?\\d)\\s?%", 1),
                new OBRegex("(?<![\\d.,/\\-])(" + knownRates + ")(?![.,/\\-]?\\d)", 0));
    }

    /* Helpers -------------------------------------------------------------- */

    private static OBRegexManager manager(AOBRegex... regexps) {
        return new OBRegexManager(new ArrayList<>(Arrays.asList(regexps)));
    }

    private static OBRegex vatNumber(String number) {
        return new OBRegex("(?<![A-Za-z0-9])(" + number + ")(?![A-Za-z0-9])");
    }

    private static OBRegexDate numericDate(String separator, String year, String format) {
        String sep = "\\s?\\" + separator + "\\s?";
        return new OBRegexDate("(?<![\\d/.\\-])(" + DAY + sep + MONTH + sep + year + ")(?![\\d/.\\-]?\\d)", format);
    }

    /**
     * @param rate a rate, "." as decimal separator (5.5)
     * @return the pattern of the rate as printed: 5,5 / 5.50 / 20 / 20,00
     */
    private static String ratePattern(String rate) {
        int dot = rate.indexOf('.');
        if (dot < 0) {
            return rate + "(?:[.,]0{1,2})?";
        }
        String decimals = rate.substring(dot + 1);
        return rate.substring(0, dot) + "[.,]" + decimals + (decimals.length() < 2 ? "0?" : "");
    }
}
