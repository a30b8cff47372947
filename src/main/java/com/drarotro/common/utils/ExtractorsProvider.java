/*
 * Builds the default extraction setup for document templates. It provides ordered lists of index
 * names to display, and it builds DocIndexExtractorImpl objects that each pair a keyword "marker"
 * extractor with a value extractor, a merger and a crossing filter. Attached to these are the
 * date, arithmetic and zone rules that cross-check the captured indexes. Every public provide
 * method rebuilds the name-keyed maps from getElementsExtractor and getElementsMerges and then
 * looks parts up by string key, so a misspelt key puts null into the constructor call. The
 * configured branding string decides which invoice indexes are built and how many VAT rates the
 * amount triplet group accepts. provideTranscodValueToTemplate separately saves currency and
 * document-type transcoding values for an already saved template through the injected service.
 */
package com.drarotro.common.utils;

import com.google.inject.Inject;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorSimpleGroup;
import com.drarotro.easycapture.core.business.document.builder.ElementExtractor;
import com.drarotro.easycapture.core.business.document.builder.ElementsMerger;
import com.drarotro.easycapture.core.business.document.builder.ElementsProcessor;
import com.drarotro.easycapture.core.business.document.builder.ExtractorZoneType;
import com.drarotro.easycapture.core.business.document.builder.SimpleDocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.ZoneExtractorInfo;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorDecimal;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorFullText;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorNull;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorRegex;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorSimpleDate;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorTextual;
import com.drarotro.easycapture.core.business.document.builder.merger.CartesianProductMerger;
import com.drarotro.easycapture.core.business.document.builder.merger.CartesianProductMergerWithNull;
import com.drarotro.easycapture.core.business.document.builder.merger.CartesianProductNoCollect;
import com.drarotro.easycapture.core.business.document.builder.merger.ElementsCrossingFilter;
import com.drarotro.easycapture.core.business.document.builder.merger.OnlyValueElementsMerger;
import com.drarotro.easycapture.core.business.document.builder.rules.element.DateConstantElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.DateConstants;
import com.drarotro.easycapture.core.business.document.builder.rules.element.DateIndexElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.DecimalConstantElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.DecimalIndexElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.DurationConstantElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.DurationConstants;
import com.drarotro.easycapture.core.business.document.builder.rules.element.IndexElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.OperatorElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.RuleOperators;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.ARuleIndexExpression;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.ExpressionRuleComparator;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.RuleDateExpression;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.RuleDecimalExpression;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.SearchConstraint;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.ValidationLevel;
import com.drarotro.easycapture.core.business.document.builder.rules.position.ARuleIndexZone;
import com.drarotro.easycapture.core.business.document.builder.rules.position.AlignementRule;
import com.drarotro.easycapture.core.business.document.builder.rules.position.PagePositionRule;
import com.drarotro.easycapture.core.business.document.builder.rules.position.ZoneDifferentRule;
import com.drarotro.easycapture.core.business.document.builder.sorter.VerticalHandicapOrdonner;
import com.drarotro.easycapture.core.business.document.builder.transcoder.TranscodValue;
import com.drarotro.easycapture.core.business.document.builder.transcoder.TranscodValueVarchar;
import com.drarotro.easycapture.core.business.document.builder.transcoder.ValueTranscoder;
import com.drarotro.easycapture.core.business.document.builder.type.DisplayState;
import com.drarotro.easycapture.core.business.document.helper.regex.RegexPatternPreConf;
import com.drarotro.easycapture.core.configuration.MessagesI18n;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.drarotro.easycapture.core.services.template.transcod.TranscodValueService;
import com.drarotro.easycapture.core.template.IndexToDisplay;
import com.drarotro.easycapture.core.template.Template;
import com.drarotro.easycapture.core.template.index.TypeIndexModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import play.Logger;

/**
 * Created by Guice through the injected constructor. Apart from its three collaborators it keeps
 * no state between calls, so each call to a provide or get method builds new lists, maps,
 * extractors and rules. The static methods need no instance.
 */
public class ExtractorsProvider {
    private static final Logger.ALogger logger = Logger.of(ExtractorsProvider.class);
    /**
     * Pixel tolerance (20) used by the "Right+SmallError", "Right+Down+SmallError" and
     * "Right+Down+VerticalHandicap" crossing filters.
     */
    private static final double
        SMALL_ERROR_IN_PX = 20;

    /**
     * Pixel tolerance (40) used by the "Right+Left+BigError" and "Right+Down+BigError" filters. It
     * is also the numeric argument given to the AMOUNT_INCLUDING_VAT, DATE, VAT_RATE and
     * VAT_AMOUNT extractors.
     */
    private static final double
        BIG_ERROR_IN_PX = 40;

    /**
     * Widest tolerance (200), used by the "Right+Down+BigBigError" filter. Most invoice and amount
     * extractors here use that filter.
     */
    public static final double BIGBIG_ERROR_IN_PX = 200;

    // top right zone of the buyer's name, in percent of the page (zones are read as percentages):
    // the pixels 1000,500 - 2000,1000 of an A4 page at 300 dpi
    private static final int
        X_1 = 40,
        Y_1 = 14,

        X_2 = 81,
        Y_2 = 29;

    /**
     * Only used for the language-dependent VAT rate regex. Every other pattern in this class is
     * read from static constants of RegexPatternPreConf.
     */
    private final RegexPatternPreConf regexPatternPreConf;
    /**
     * Resolves every display label and rule message in this class from message keys. The stored
     * transcoded values for document types therefore depend on its messages.
     */
    private final MessagesI18n messagesI18n;
    /**
     * Used only by provideTranscodValueToTemplate, which persists each TranscodValueVarchar it
     * builds.
     */
    private final TranscodValueService transcodValueService;

    @Inject
    public ExtractorsProvider(final MessagesI18n pMessagesI18n, final TranscodValueService transcodValueService, final RegexPatternPreConf pRegexPatternPreConf) {
        this.messagesI18n = pMessagesI18n;
        this.transcodValueService = transcodValueService;
        this.regexPatternPreConf = pRegexPatternPreConf;
    }

    /**
     * Seven entries at positions 0 to 6, each with true as the boolean argument. Unlike the other
     * two lists, it includes page count and file name, and it has no invoice-specific index.
     */
    public static List<IndexToDisplay> provideEmptyIndexToDisplay() {
        List<IndexToDisplay> indexes = new ArrayList<>();
        indexes.add(new IndexToDisplay(0, true, "BEAN_DOCUMENTNUMBER"));
        indexes.add(new IndexToDisplay(1, true, "BEAN_HANDLINGDATE"));
        indexes.add(new IndexToDisplay(2, true, "BEAN_DOCUMENTTYPE"));
        indexes.add(new IndexToDisplay(3, true, "BEAN_BUYERNAME"));
        indexes.add(new IndexToDisplay(4, true, "BEAN_THIRDPARTNAME"));
        indexes.add(new IndexToDisplay(5, true, "BEAN_NBPAGE"));
        indexes.add(new IndexToDisplay(6, true, "BEAN_FILENAME"));
        return indexes;
    }

    /**
     * Six generic entries. Buyer name, TYPEDOC_INDEX and document type are given false, and the
     * rest true.
     */
    public static List<IndexToDisplay> provideGeneralIndexToDisplay() {
        List<IndexToDisplay> indexes = new ArrayList<>();
        indexes.add(new IndexToDisplay(0, true, "BEAN_DOCUMENTNUMBER"));
        indexes.add(new IndexToDisplay(1, false, "BEAN_BUYERNAME"));
        indexes.add(new IndexToDisplay(2, true, "BEAN_HANDLINGDATE"));
        indexes.add(new IndexToDisplay(3, true, "BEAN_THIRDPARTNAME"));
        indexes.add(new IndexToDisplay(4, false, "TYPEDOC_INDEX"));
        indexes.add(new IndexToDisplay(5, false, "BEAN_DOCUMENTTYPE"));
        return indexes;
    }

    /**
     * Starts with the same five entries as the general list. It then adds the ids built by
     * provideDocIndexExtractorInvoiceIndexes and getAmountGroup, including TRIPLET_GROUP_INDEX,
     * the id of the amount group itself. A new index shown here should use the same id string as
     * its extractor.
     */
    public static List<IndexToDisplay> provideIndexToDisplay() {
        List<IndexToDisplay> indexes = new ArrayList<>();
        indexes.add(new IndexToDisplay(0, true, "BEAN_DOCUMENTNUMBER"));
        indexes.add(new IndexToDisplay(1, false, "BEAN_BUYERNAME"));
        indexes.add(new IndexToDisplay(2, true, "BEAN_HANDLINGDATE"));
        indexes.add(new IndexToDisplay(3, true, "BEAN_THIRDPARTNAME"));
        indexes.add(new IndexToDisplay(4, false, "TYPEDOC_INDEX"));
        indexes.add(new IndexToDisplay(5, true, "DATE_INDEX"));
        indexes.add(new IndexToDisplay(6, false, "DUE_DATE_INDEX"));
        indexes.add(new IndexToDisplay(7, true, "INVOICE_NUMBER_INDEX"));
        indexes.add(new IndexToDisplay(8, true, "AMOUNT_EX_VAT_INDEX"));
        indexes.add(new IndexToDisplay(9, false, "VAT_RATE_INDEX"));
        indexes.add(new IndexToDisplay(10, false, "VAT_AMOUNT_INDEX"));
        indexes.add(new IndexToDisplay(10, false, "TRIPLET_GROUP_INDEX"));
        indexes.add(new IndexToDisplay(11, true, "AMOUNT_INCLUDING_VAT_INDEX"));
        indexes.add(new IndexToDisplay(12, false, "DEVISE_INDEX"));
        indexes.add(new IndexToDisplay(13, false, "BEAN_DOCUMENTTYPE"));
        return indexes;
    }

    /**
     * Names the three indexes used for duplicate control. All three are built as mandatory and
     * active by provideDocIndexExtractorInvoiceIndexes, whatever the branding.
     */
    public static List<String> provideIndexToManageControlDuplicate() {
        List<String> indexes = new ArrayList<>();
        indexes.add("DATE_INDEX");
        indexes.add("INVOICE_NUMBER_INDEX");
        indexes.add("AMOUNT_INCLUDING_VAT_INDEX");
        return indexes;
    }

    /**
     * Saves transcoding values keyed by index id and template id. A null template or a template
     * without an id returns at once, because every saved value must carry template.getId(). The
     * currency block runs only when the template holds DEVISE_INDEX as a DocIndexExtractorImpl,
     * and the document-type block only when TYPEDOC_INDEX is found on the template or its parent.
     * Calling this twice saves each value again.
     */
    public void provideTranscodValueToTemplate(final Template template) {
        if (template == null || template.getId() == null) {
            return;
        }

        // The class filter means a DEVISE_INDEX extractor of another type counts as absent.
        // Templates built under the branding that skips DEVISE_INDEX never enter this block.
        DocIndexExtractorImpl extractorDevise = template.getExtractorByIdByClass("DEVISE_INDEX", DocIndexExtractorImpl.class);
        if (extractorDevise != null) {
            // The pattern argument is a semicolon-joined set of alternatives, most with the (?i)
            // case-insensitive flag. The euro sign is given as a Unicode escape. EUR is kept in a
            // variable because its transcoded value is reused as the default just below.
            TranscodValue value = new TranscodValueVarchar(null, "DEVISE_INDEX", template.getId(), "EUR", "(?i)EUR;" + "\u20AC" + ";(?i)euro;(?i)euros", Collections.singletonList("APPLICATION_SOURCE"), null);
            transcodValueService.save(value);
            // The default is set only if the extractor carries a transcoder.
            // provideDocIndexExtractorInvoiceIndexes gives DEVISE_INDEX one, with free values
            // disallowed.
            if (extractorDevise.getValueTranscoder() != null) {
                extractorDevise.getValueTranscoder().setDefaultValue(value.getTranscodedValue());
            }

            // USD and GBP are saved after EUR and do not change the transcoder default, so EUR
            // remains the default currency.
            transcodValueService.save(new TranscodValueVarchar(null, "DEVISE_INDEX", template.getId(), "USD", "\\$;(?i)dollar;(?i)USD;(?i)dollars", Collections.singletonList("APPLICATION_SOURCE"), null));
            transcodValueService.save(new TranscodValueVarchar(null, "DEVISE_INDEX", template.getId(), "GBP", "\u00A3;(?i)GBP;(?i)pound;(?i)pounds", Collections.singletonList("APPLICATION_SOURCE"), null));
        }

        // Unlike the currency check, this lookup also searches the parent template and puts no
        // class limit on the extractor found.
        if (template.getExtractorOrParentExtractorByID("TYPEDOC_INDEX") != null) {
            // The credit-note value comes from the messages for the current setup, and its
            // alternatives cover several languages in one semicolon-joined string.
            transcodValueService.save(new TranscodValueVarchar(null, "TYPEDOC_INDEX", template.getId(),
                                                                       messagesI18n.getMessage("index.template.type.value.creditnote"),
                                                                       "(?i)avoir;(?i)facture d'avoir;(?i)facture avoir;(?i)nota di credito;(?i)nota de abono;(?i)abono;(?i)nota di accredito;(?i)nota de credito;(?i)credito;(?i)crédito;(?i)reembolso;"
                                                                               + "(?i)stornorechnung;(?i)guthaben;(?i)Gutschrift;(?i)credit note;(?i)credit",
                                                                       Collections.singletonList("APPLICATION_SOURCE"), null));

            // The invoice value is saved after the credit-note value, in the same form: a
            // localised label plus case-insensitive keyword alternatives.
            transcodValueService.save(new TranscodValueVarchar(null, "TYPEDOC_INDEX", template.getId(),
                                                                       messagesI18n.getMessage("index.template.type.value.invoice"),
                                                                       "(?i)facture;(?i)doit;(?i)invoice;(?i)fatura;(?i)fattura;(?i)fatura;(?i)factura;(?i)rechnung;(?i)conto",
                                                                       Collections.singletonList("APPLICATION_SOURCE"), null));
        }


    }

    /**
     * Builds the invoice extractors in a fixed order: the amount triplet group, the total
     * including VAT, the date and the invoice number. Then come either four optional indexes for
     * one branding value, or currency, document type and due date for every other value. The
     * exception handler logs and rethrows the same exception, so callers still get the failure.
     */
    public List<DocIndexExtractor> provideDocIndexExtractorInvoiceIndexes() {

        try {

            System.setProperty("file.encoding", "UTF-8");

            // Both maps are rebuilt for this call. All later lookups use the names given in
            // provideElementExtractors and provideElementMerger.
            Map<String, ElementExtractor> elemExtractors = getElementsExtractor();
            Map<String, ElementsProcessor> merger = getElementsMerges();

            // Three merger strategies are used below. DATE_INDEX gets the variant "WithNull",
            // INVOICE_NUMBER_INDEX gets "NoCollect", and every other index here gets the plain
            // cartesian product.
            ElementsMerger cartesianProduct = new CartesianProductMerger();
            ElementsMerger cartesianProductMergerWithNull = new CartesianProductMergerWithNull();
            ElementsMerger cartesianProductNoCollect = new CartesianProductNoCollect();

            // Each transcoder is handed to exactly one extractor, DEVISE_INDEX or TYPEDOC_INDEX,
            // and both have free values disabled.
            ValueTranscoder deviseTranscoder = new ValueTranscoder();
            deviseTranscoder.setAllowFreeValue(false);

            ValueTranscoder typeDooTranscoder = new ValueTranscoder();
            typeDooTranscoder.setAllowFreeValue(false);

            // The named flags keep the long constructor calls readable. The optional branded
            // indexes pass them negated with ! to get inactive, non-mandatory or uncaptured
            // extractors.
            boolean removeSpace = false;
            boolean isActived = true;
            boolean isMandatory = true;
            boolean nonMandatory = false;
            boolean isCaptured = true;

            ArrayList<DocIndexExtractor> returnList = new ArrayList<>();

            // The amount group is added first, so its three sub-indexes come before the total that
            // is checked against them.
            returnList.add(getAmountGroup());

            // The total is read as a DECIMAL value after one of its markers, with
            // LIMIT_POSITION.AFTER. It is checked by the rule "ex-VAT plus VAT". A zone rule keeps
            // it out of the ex-VAT zone, because both marker lists share words such as "Total" and
            // "Montant".
            returnList.add(new DocIndexExtractorImpl("AMOUNT_INCLUDING_VAT_INDEX", messagesI18n.getMessage("index.template.name.amount_including_vat"), elemExtractors.get("AMOUNT_INCLUDING_VAT_ELEMENT_MARKER"),
                                          elemExtractors.get("DECIMAL"), cartesianProduct, Collections.singletonList(merger.get("Right+Down+BigBigError")), removeSpace, isActived, isMandatory, BIG_ERROR_IN_PX, DocIndexExtractorImpl.LIMIT_POSITION.AFTER,
                                          DocIndexExtractor.STATE.INITIAL, ExtractorZoneType.HorizontalAndVerticalZoning, DocIndexType.DECIMAL, null, isCaptured, getCalculationRuleAmountIncludingVAT(), getZoneRuleAmountIncludingVAT(), null, DisplayState.ALTERABLE));

            // The date uses the French-locale DATE_ELEMENT with the null-tolerant merger and
            // LIMIT_POSITION.BEFORE. Its one rule demands at Mandatory level that the date is not
            // after today.
            returnList.add(new DocIndexExtractorImpl("DATE_INDEX", messagesI18n.getMessage("index.template.name.date"), elemExtractors.get("DATE_ELEMENT_MARKER"), elemExtractors.get("DATE_ELEMENT"),
                                          cartesianProductMergerWithNull, Collections.singletonList(merger.get("Right+Down+BigBigError")), removeSpace, isActived, isMandatory, BIG_ERROR_IN_PX, DocIndexExtractorImpl.LIMIT_POSITION.BEFORE,
                                          DocIndexExtractor.STATE.INITIAL, ExtractorZoneType.HorizontalAndVerticalZoning, DocIndexType.DATE, null, isCaptured, getDateRuleExpressions(), null, null, DisplayState.ALTERABLE));

            // The invoice number is the only index here that uses the
            // "Right+Down+VerticalHandicap" filter, which adds a VerticalHandicapOrdonner to the
            // 20 px tolerance. Its numeric argument is 35, and it carries no rules.
            returnList.add(new DocIndexExtractorImpl("INVOICE_NUMBER_INDEX", messagesI18n.getMessage("index.template.name.invoice_number"), elemExtractors.get("INVOICE_NUMBER_ELEMENT_MARKER"),
                                          elemExtractors.get("INVOICE_NUMBER_ELEMENT"), cartesianProductNoCollect, Collections.singletonList(merger.get("Right+Down+VerticalHandicap")), removeSpace, isActived, isMandatory, 35,
                                          DocIndexExtractorImpl.LIMIT_POSITION.BEFORE, DocIndexExtractor.STATE.INITIAL, ExtractorZoneType.HorizontalAndVerticalZoning, DocIndexType.VARCHAR, null, isCaptured, null, null, null, DisplayState.ALTERABLE));

            // An exact, case-sensitive match on the branding setting. The next check tests the
            // opposite, so a template gets either these four indexes or currency, document type
            // and due date, never both sets.
            if (ConfigurationFactory.getInstance().getConfiguration().getString("app.application.branding").equals("Berger-Levrault")) {
                // SERVICE_INDEX has a marker but a null value extractor. It is inactive,
                // non-mandatory, not captured and uses 0 as its numeric argument.
                returnList.add(new DocIndexExtractorImpl("SERVICE_INDEX", messagesI18n.getMessage("index.template.name.service_index"), elemExtractors.get("SERVICE_INDEX_ELEMENT_MARKER"),
                                              null, cartesianProduct, Collections.singletonList(merger.get("Right+Down+BigBigError")), removeSpace, !isActived, !isMandatory, 0,
                                              DocIndexExtractorImpl.LIMIT_POSITION.AFTER,
                                              DocIndexExtractor.STATE.INITIAL, ExtractorZoneType.HorizontalAndVerticalZoning, DocIndexType.VARCHAR, null, !isCaptured, null, null, null, DisplayState.ALTERABLE
                ));

                // The commitment number reuses the invoice-number regex as its value extractor.
                // Unlike the other three branded indexes it is captured, although still inactive
                // and non-mandatory.
                returnList.add(new DocIndexExtractorImpl("NUM_ENGAGEMENT_INDEX", messagesI18n.getMessage("index.template.name.num_engagement"), elemExtractors.get("NUM_ENGAGEMENT_ELEMENT_MARKER"),
                                              elemExtractors.get("INVOICE_NUMBER_ELEMENT"), cartesianProduct, Collections.singletonList(merger.get("Right+Down+BigBigError")), removeSpace, !isActived, !isMandatory, 0, DocIndexExtractorImpl.LIMIT_POSITION.AFTER,
                                              DocIndexExtractor.STATE.INITIAL, ExtractorZoneType.HorizontalAndVerticalZoning, DocIndexType.VARCHAR, null, isCaptured, null, null, null, DisplayState.ALTERABLE));

                // BUDGET_INDEX and PROCEDURE_INDEX both use EMPTY_MARKER, whose keyword list is
                // empty, with a null value extractor. Both are inactive and not captured.
                returnList.add(new DocIndexExtractorImpl("BUDGET_INDEX", messagesI18n.getMessage("index.template.name.budget"), elemExtractors.get("EMPTY_MARKER"),
                                              null, cartesianProduct, Collections.singletonList(merger.get("Right+Down+BigBigError")), removeSpace, !isActived, !isMandatory, 0, DocIndexExtractorImpl.LIMIT_POSITION.AFTER,
                                              DocIndexExtractor.STATE.INITIAL, ExtractorZoneType.HorizontalAndVerticalZoning, DocIndexType.VARCHAR, null, !isCaptured, null, null, null, DisplayState.ALTERABLE));

                returnList.add(new DocIndexExtractorImpl("PROCEDURE_INDEX", messagesI18n.getMessage("index.template.name.procedure"), elemExtractors.get("EMPTY_MARKER"),
                                              null, cartesianProduct, Collections.singletonList(merger.get("Right+Down+BigBigError")), removeSpace, !isActived, !isMandatory, 0, DocIndexExtractorImpl.LIMIT_POSITION.AFTER,
                                              DocIndexExtractor.STATE.INITIAL, ExtractorZoneType.HorizontalAndVerticalZoning, DocIndexType.VARCHAR, null, !isCaptured, null, null, null, DisplayState.ALTERABLE));
            }
            if (!ConfigurationFactory.getInstance().getConfiguration().getString("app.application.branding").equals("Berger-Levrault")) {
                // DEVISE_INDEX is the extractor that provideTranscodValueToTemplate later looks up
                // by id and class to set the EUR default on its transcoder.
                returnList.add(new DocIndexExtractorImpl("DEVISE_INDEX", messagesI18n.getMessage("index.template.name.currency"), elemExtractors.get("DEVISE_INDEX_ELEMENT_MARKER"),
                                              elemExtractors.get("DEVISE_INDEX_ELEMENT"), cartesianProduct, Collections.singletonList(merger.get("Right+Down+BigBigError")), removeSpace, isActived, isMandatory, 0, DocIndexExtractorImpl.LIMIT_POSITION.AFTER,
                                              DocIndexExtractor.STATE.INITIAL, ExtractorZoneType.HorizontalAndVerticalZoning, DocIndexType.VARCHAR, deviseTranscoder, isCaptured, null, null, null, DisplayState.ALTERABLE));

                // The TYPEDOC marker has an empty keyword list, so only TYPEDOC_INDEX_ELEMENT and
                // the transcoder carry document-type knowledge. The numeric argument is 50, with
                // LIMIT_POSITION.BEFORE.
                returnList.add(new DocIndexExtractorImpl("TYPEDOC_INDEX", messagesI18n.getMessage("index.template.name.typedoc"), elemExtractors.get("TYPEDOC_INDEX_ELEMENT_MARKER"),
                                              elemExtractors.get("TYPEDOC_INDEX_ELEMENT"), cartesianProduct, Collections.singletonList(merger.get("Right+Down+BigBigError")), removeSpace, isActived, isMandatory, 50,
                                              DocIndexExtractorImpl.LIMIT_POSITION.BEFORE, DocIndexExtractor.STATE.INITIAL, ExtractorZoneType.HorizontalAndVerticalZoning, DocIndexType.VARCHAR, typeDooTranscoder, isCaptured, null, null, null, DisplayState.ALTERABLE));

                // The due date is the only index here limited to HorizontalZoning. It must not
                // come before DATE_INDEX and must lie in a different zone from it. Its default
                // expression is DATE_INDEX plus 30 days.
                returnList.add(new DocIndexExtractorImpl("DUE_DATE_INDEX", messagesI18n.getMessage("index.template.name.due_date"), elemExtractors.get("DUE_DATE_ELEMENT_MARKER"), elemExtractors.get("DATE_ELEMENT"),
                                              cartesianProduct, Collections.singletonList(merger.get("Right+Down+BigBigError")), removeSpace, isActived, isMandatory, 95, DocIndexExtractorImpl.LIMIT_POSITION.BEFORE,
                                              DocIndexExtractor.STATE.INITIAL, ExtractorZoneType.HorizontalZoning, DocIndexType.DATE, null, isCaptured, getDueDateRuleExpression(), getZoneRuleDueDate(),
                                              getDefaultValueDueDate(), DisplayState.ALTERABLE));
            }
            return returnList;

        } catch (Exception ex) {
            // Logs with the cause and rethrows the same exception. The try block throws no checked
            // exception, so the method needs no throws clause.
            logger.error("Enable to build default templates invoice extractors", ex);
            throw ex;
        }
    }

    /**
     * Builds six supplier extractors, all active, non-mandatory and captured. PHONE, FAX and
     * VAT_NUMBER pair a marker with a regex under different crossing filters. MAIL, SIRET and
     * KEYWORD use ElementExtractorNull as marker with the value-only merger and a null filter
     * list. The result comes from Arrays.asList, so its size is fixed and add or remove throws.
     */
    public List<DocIndexExtractor> provideDocIndexExtractorSupplierIdentifier() {
        try {
            Map<String, ElementExtractor> elemExtractors = getElementsExtractor();
            Map<String, ElementsProcessor> merger = getElementsMerges();

            ElementsMerger cartesianProduct = new CartesianProductMerger();
            ElementsMerger onlyValueMerger = new OnlyValueElementsMerger();

            boolean isActivated = true;
            boolean nonMandatory = false;
            boolean isCaptured = true;
            boolean removeSpace = false;

            // PHONE uses "Right+Left+BigError", FAX uses "Right+SmallError", and VAT_NUMBER uses
            // "Right+Down+SmallError". VAT_NUMBER borrows the VAT_AMOUNT_ELEMENT_MARKER keyword
            // list as its marker.
            return Arrays.asList(
                    new DocIndexExtractorImpl("PHONE_INDEX", messagesI18n.getMessage("index.template.tiers.phone"), elemExtractors.get("PHONE_ELEMENT_MARKER"),
                                              elemExtractors.get("PHONE_NUMBER"), cartesianProduct, Collections.singletonList(merger.get("Right+Left+BigError")), removeSpace, isActivated, nonMandatory, 40, DocIndexExtractorImpl.LIMIT_POSITION.BEFORE,
                                              DocIndexExtractor.STATE.INITIAL, ExtractorZoneType.HorizontalAndVerticalZoning, DocIndexType.VARCHAR, null, isCaptured, null, null, null, DisplayState.ALTERABLE),

                    new DocIndexExtractorImpl("FAX_INDEX", messagesI18n.getMessage("index.template.tiers.fax"), elemExtractors.get("FAX_ELEMENT_MARKER"),
                                              elemExtractors.get("PHONE_NUMBER"), cartesianProduct, Collections.singletonList(merger.get("Right+SmallError")), removeSpace, isActivated, nonMandatory, 40, DocIndexExtractorImpl.LIMIT_POSITION.BEFORE,
                                              DocIndexExtractor.STATE.INITIAL, ExtractorZoneType.HorizontalAndVerticalZoning, DocIndexType.VARCHAR, null, isCaptured, null, null, null, DisplayState.ALTERABLE),

                    new DocIndexExtractorImpl("VAT_NUMBER_INDEX", messagesI18n.getMessage("index.template.tiers.vat_number"), elemExtractors.get("VAT_AMOUNT_ELEMENT_MARKER"),
                                              elemExtractors.get("VAT_NUMBER"), cartesianProduct, Collections.singletonList(merger.get("Right+Down+SmallError")), removeSpace, isActivated, nonMandatory, 100,
                                              DocIndexExtractorImpl.LIMIT_POSITION.BEFORE, DocIndexExtractor.STATE.INITIAL, ExtractorZoneType.HorizontalAndVerticalZoning, DocIndexType.VARCHAR, null, isCaptured, null, null, null, DisplayState.ALTERABLE),

                    new DocIndexExtractorImpl("MAIL_INDEX", messagesI18n.getMessage("index.template.tiers.mail"), ElementExtractorNull.getInstance(),
                                              elemExtractors.get("MAIL_ELEMENT"), onlyValueMerger, null, removeSpace, isActivated, nonMandatory, 40, DocIndexExtractorImpl.LIMIT_POSITION.BEFORE,
                                              DocIndexExtractor.STATE.INITIAL, ExtractorZoneType.HorizontalAndVerticalZoning, DocIndexType.VARCHAR, null, isCaptured, null, null, null, DisplayState.ALTERABLE),

                    new DocIndexExtractorImpl("SIRET_INDEX", messagesI18n.getMessage("index.template.tiers.siret"), ElementExtractorNull.getInstance(),
                                              elemExtractors.get("SIRET_INDEX"), onlyValueMerger, null, removeSpace, isActivated, nonMandatory, 100, DocIndexExtractorImpl.LIMIT_POSITION.BEFORE,
                                              DocIndexExtractor.STATE.INITIAL, ExtractorZoneType.HorizontalAndVerticalZoning, DocIndexType.VARCHAR, null, isCaptured, null, null, null, DisplayState.ALTERABLE),

                    new DocIndexExtractorImpl("KEYWORD_INDEX", messagesI18n.getMessage("index.template.tiers.keyword"), ElementExtractorNull.getInstance(),
                                              new ElementExtractorFullText("index.template.tiers.keyword", null), onlyValueMerger, null, !removeSpace, isActivated, nonMandatory, 100, DocIndexExtractorImpl.LIMIT_POSITION.BEFORE,
                                              DocIndexExtractor.STATE.INITIAL, ExtractorZoneType.HorizontalAndVerticalZoning, DocIndexType.KEYWORD, null, isCaptured, null, null, null, DisplayState.ALTERABLE)
                                );

        } catch (Exception ex) {
            // Logs and rethrows the same runtime exception, as the other provide methods do.
            logger.error("Enable to build default template supplier extractors", ex);
            throw ex;
        }
    }

    /**
     * Returns one KEYWORD_INDEX extractor built the same way as the supplier one: full-text value,
     * removeSpace true, DocIndexType.KEYWORD. It needs no element or filter map, so it builds
     * neither.
     */
    public List<DocIndexExtractor> provideDocIndexExtractorClientIdentifier() {
        try {

            boolean isActivated = true;
            boolean nonMandatory = false;
            boolean isCaptured = true;
            boolean removeSpace = false;
            ElementsMerger onlyValueMerger = new OnlyValueElementsMerger();

            return Arrays.asList(
                    new DocIndexExtractorImpl("KEYWORD_INDEX", messagesI18n.getMessage("index.template.tiers.keyword"), ElementExtractorNull.getInstance(),
                                              new ElementExtractorFullText("index.template.tiers.keyword", null), onlyValueMerger, null, !removeSpace, isActivated, nonMandatory, 100, DocIndexExtractorImpl.LIMIT_POSITION.BEFORE,
                                              DocIndexExtractor.STATE.INITIAL, ExtractorZoneType.HorizontalAndVerticalZoning, DocIndexType.KEYWORD, null, isCaptured, null, null, null, DisplayState.ALTERABLE)
                                );
        } catch (Exception ex) {
            logger.error("Enable to build default template client extractors", ex);
            throw ex;
        }
    }

    /**
     * Returns a single buyer extractor whose id is URL_INDEX but whose label is the buyer-name
     * message. Its value comes from the "URL_INDEX" element, the corporate-name regex limited to
     * the fixed top-right zone, not from URL_ELEMENT. The singleton list cannot be changed.
     */
    public List<DocIndexExtractor> provideDocIndexExtractorBuyerIdentifier() {
        try {
            Map<String, ElementExtractor> elemExtractors = getElementsExtractor();

            ElementsMerger onlyValueMerger = new OnlyValueElementsMerger();

            boolean isActivated = true;
            boolean nonMandatory = false;
            boolean isCaptured = true;
            boolean removeSpace = false;

            return Collections.singletonList(
                    new DocIndexExtractorImpl("URL_INDEX", messagesI18n.getMessage("index.template.buyer.name"), ElementExtractorNull.getInstance(),
                                              elemExtractors.get("URL_INDEX"), onlyValueMerger, null, removeSpace, isActivated, nonMandatory, 40, DocIndexExtractorImpl.LIMIT_POSITION.BEFORE,
                                              DocIndexExtractor.STATE.INITIAL, ExtractorZoneType.HorizontalAndVerticalZoning, DocIndexType.VARCHAR, null, isCaptured, null, null, null, DisplayState.ALTERABLE));
        } catch (Exception ex) {
            logger.error("Enable to build default template buyer extractors", ex);
            throw ex;
        }
    }

    /**
     * Keys each extractor by its getName() in insertion order. If two extractors report the same
     * name, the later one replaces the earlier, and a key not present comes back as null from get.
     */
    private Map<String, ElementExtractor> getElementsExtractor() {
        Map<String, ElementExtractor> res = new LinkedHashMap<>();
        for (ElementExtractor elem : this.provideElementExtractors()) {
            res.put(elem.getName(), elem);
        }
        return res;
    }

    /**
     * Builds every element extractor used above. Regex extractors find values such as phone, VAT,
     * invoice number, currency, mail and SIRET. Decimal and date extractors parse numbers and
     * dates. Textual extractors hold multilingual keyword lists that act as markers near a value.
     * The names given here are the keys every provide method looks up.
     */
    private List<ElementExtractor> provideElementExtractors() {
        List<ElementExtractor> res = new LinkedList<>();
        try {
            System.setProperty("file.encoding", "UTF-8");
            // Left null for every extractor except URL_INDEX, which alone gets the fixed top-right
            // zone.
            ZoneExtractorInfo zoneExtractorInfo = null;
            // The rectangle is built from the percentage constants X_1, Y_1, X_2 and Y_2, and
            // marked ZoneFixe so the zone is fixed rather than derived from zoning.
            ZoneExtractorInfo topRightExtractorInfo = new ZoneExtractorInfo();
            topRightExtractorInfo.zone = new Rectangle(X_1, Y_1, X_2, Y_2);
            topRightExtractorInfo.zoneType = ExtractorZoneType.ZoneFixe;

            res.add(new ElementExtractorRegex("PHONE_NUMBER", RegexPatternPreConf.PHONE_NUMBER_REGEXPS, zoneExtractorInfo));
            res.add(new ElementExtractorRegex("VAT_NUMBER", RegexPatternPreConf.VAT_NUMBER_REGEXPS, zoneExtractorInfo));
            // DECIMAL uses DECIMAL_CAPT. getDefaultTypeIndexModel instead uses the pattern
            // DECIMAL_CAPT_WITH_MINUS for the DECIMAL type.
            res.add(new ElementExtractorDecimal("DECIMAL", RegexPatternPreConf.DECIMAL_CAPT, zoneExtractorInfo));
            // The only pattern that depends on the injected instance, through its language-based
            // VAT regex. VAT_RATE_INDEX uses it in getAmountGroup.
            res.add(new ElementExtractorDecimal("VAT_RATE_PATTERN", this.regexPatternPreConf.getRegexVATFromLanguage(), zoneExtractorInfo));
            // Dates are parsed with the fr-FR locale against the shared DATE_FORMAT_REGEXPS.
            // DATE_INDEX and DUE_DATE_INDEX both use this extractor.
            res.add(new ElementExtractorSimpleDate("DATE_ELEMENT", Locale.forLanguageTag("fr-FR"), zoneExtractorInfo, false, RegexPatternPreConf.DATE_FORMAT_REGEXPS));

            // An empty keyword list, used as the marker for BUDGET_INDEX and PROCEDURE_INDEX.
            res.add(new ElementExtractorTextual("EMPTY_MARKER", new ArrayList<>(), null, zoneExtractorInfo));

            res.add(new ElementExtractorTextual("PHONE_ELEMENT_MARKER", Arrays.asList("Tél.", "Téléphone", "un appel", "tel", "Tél", "Tel.", "Phone", "appel", "Telefon",
                                                                                      "Telefono", "tel", "telephone", "telephone no", "telephone number",
                                                                                      "tel no"),
                                                null, zoneExtractorInfo));
            // Fax keywords in several languages. Only FAX_INDEX uses this marker, together with
            // the PHONE_NUMBER regex.
            res.add(new ElementExtractorTextual("FAX_ELEMENT_MARKER", Arrays.asList("Fax", "télécopie", "faxen", "telefax"), null, zoneExtractorInfo));
            // Used only by SERVICE_INDEX, which is built for one branding value.
            res.add(new ElementExtractorTextual("SERVICE_INDEX_ELEMENT_MARKER", Arrays.asList("service", "code service", "service exécutant", "service destinataire"), null, zoneExtractorInfo));
            // Markers for the commitment or purchase-order number, including abbreviated "num" and
            // "n°" forms. Only NUM_ENGAGEMENT_INDEX uses this marker.
            res.add(new ElementExtractorTextual("NUM_ENGAGEMENT_ELEMENT_MARKER",
                                                Arrays.asList("numéro engagement", "numéro bon de commande", "numéro BDC", "mouvement", "procédure", "num engagement", "num bon de commande", "num BDC", "n° engagement",
                                                              "n° bon de commande", "n° BDC", "N° engagement", "N° bon de commande", "N° BDC"), null, zoneExtractorInfo));
            // Invoice-date markers in French, Italian, German, Spanish, English and Portuguese.
            // Very short entries such as "du" and "le " are included.
            res.add(new ElementExtractorTextual("DATE_ELEMENT_MARKER", Arrays.asList("Date", ", le", "du", "Date :", "le ", "Date:", "Facture", "Date de la facture", "Date de facture", "Date facture:", "data", "data documento",
                                                                                     "data fattura", "del", "fattura", "datum", "den", "fakturadatum", "invoice date", "rech datum", "rechnungs datum", "rechnungsdatum", "vom",
                                                                                     "einsatzdatum", "Emision", "Fech", "Fecha", "Fecha factura", "invdate", "invoice date", "invoice datetaxpoint", "POINTDATE", "taxdate",
                                                                                     "taxpoint", "taxpointdate", "dt fatura", "Data da fatura", "data documento", "data do documento"
                    ), null, zoneExtractorInfo));

            // Due-date markers in several languages. They differ from the invoice-date list, which
            // lets DATE_INDEX and DUE_DATE_INDEX look near different labels.
            res.add(new ElementExtractorTextual("DUE_DATE_ELEMENT_MARKER", Arrays.asList("réglement le", "somme à payer le", "reçu le", "Date d'échéance", "Echéance de paiement",
                                                                                         "Echéance", "avant le :", "jours le", "LCR au", "pour le",
                                                                                         "Payée par :", "échéance au", "au plus tard", "condizioni di pagamento", "data dovuta", "dovuta", "pagamento", "scadenza", "scadenze", "scad.", "pagamento", "fällig",
                                                                                         "fàllig", "fallig", "leistungszeitraum", "due date", "terms of payment", "fecha de vencimiento", "ultimo dia dia pago", "suspension a partir del", "periodo facturacion",
                                                                                         "payment terms",
                                                                                         "Data de Vencimento", "Condições de Pagamento", "Termos de Pagamento"),
                                                null, zoneExtractorInfo));

            // Among the textual markers here, this one alone gets a non-null third argument: a
            // single phrase that itself contains the keyword "facture".
            res.add(new ElementExtractorTextual("INVOICE_NUMBER_ELEMENT_MARKER",
                                                Arrays.asList("numéro", "facture", "Facture n°", "Facture N°", "FACTURE N° :", "FACTURE", "N°", "N° :", "No.", "N° de Facture", "Numéro", "N° facture",
                                                              "FACTURE N°", "N° de facture", "Facture - N°", "Facture", "Facture", "Facture numéro", "facture:", "FACTURE:", "FACTURE :",
                                                              "n° de facture", "NUMERO", "NUMÉRO", "num.", "Numéro de facture", "facture client n°", "documento",
                                                              "documento n", "documento no", "estratto", "fattura", "fattura n", "n°documento", "n° documento", "nodocumento", "ndocumento", "num doc",
                                                              "number", "numero del documento", "numero documento", "numero fattura", "belege nr", "belegenr", "belegnr", "beleg nr", "belegnummer", "beleg nummer",
                                                              "dokumentnummer", "dokument nummer", "nrno", "nr no", "nummer", "nummerdatum", "nummer datum", "rechgnr", "rechg nr", "rechnr", "rech nr", "rechnung", "rechnungnr",
                                                              "rechnungsnr", "rechnung nr",
                                                              "rechnungnummer", "rechnung-nummer", "rechnung nummer", "rechnungsnr", "rechnungs nr", "rechnungsnummer", "rechnungs nummer", "projektnummer", "nr.",
                                                              "factura", "no doc", "no factura", "nodefactura", "num", "numero factura", "facture n°", "factura de venta", "Número", "document",
                                                              "document no", "document number", "inv", "inv no", "invoice", "invoice no", "invoice number", "no", "nvoce", "reference number", "Documento Numero",
                                                              "Fat", "Fat Nº", "Fatura", "Fatura Nº", "Fatura Número", "Número de Referência"),
                                                Collections.singletonList("date de facture"), zoneExtractorInfo));

            // Currency markers lean on generic amount words such as "Total" and "Montant". The
            // currency sign itself is matched by the DEVISE_INDEX_ELEMENT regex.
            res.add(new ElementExtractorTextual("DEVISE_INDEX_ELEMENT_MARKER",
                                                Arrays.asList("Montant", "Devise", "Facture en", "Document en", "Total", "dummy", "währung", "wahrung", "rechnungsbetrag in", "rechnungsbetrag gesamt in", "bonus in", "mehrwertsteuer in", "Total", "Total fatura"), null, zoneExtractorInfo));
            // An empty keyword list. TYPEDOC_INDEX relies on its value regex and transcoder
            // instead.
            res.add(new ElementExtractorTextual("TYPEDOC_INDEX_ELEMENT_MARKER", new ArrayList<>(), null, zoneExtractorInfo));
            res.add(new ElementExtractorRegex("INVOICE_NUMBER_ELEMENT", RegexPatternPreConf.INVOICE_NUMBER_REGEXPS, zoneExtractorInfo));
            res.add(new ElementExtractorRegex("DEVISE_INDEX_ELEMENT", RegexPatternPreConf.DEVISE_REGEX, zoneExtractorInfo));
            res.add(new ElementExtractorRegex("TYPEDOC_INDEX_ELEMENT", RegexPatternPreConf.TYPEDOC_REGEX, zoneExtractorInfo));
            res.add(new ElementExtractorRegex("URL_ELEMENT", RegexPatternPreConf.URL_REGEX, zoneExtractorInfo));
            res.add(new ElementExtractorRegex("MAIL_ELEMENT", RegexPatternPreConf.MAIL_REGEX, zoneExtractorInfo));
            res.add(new ElementExtractorRegex("SIRET_INDEX", RegexPatternPreConf.SIRET_REGEX, zoneExtractorInfo));
            // Despite its name, this element matches CORPORATE_NAME_INDEX, and it is limited to
            // the fixed top-right rectangle. provideDocIndexExtractorBuyerIdentifier looks it up
            // by this name.
            res.add(new ElementExtractorRegex("URL_INDEX", RegexPatternPreConf.CORPORATE_NAME_INDEX, topRightExtractorInfo));

            // Ex-VAT markers. They share generic words such as "Total", "Montant" and "amount"
            // with the including-VAT list. The zone and arithmetic rules on the amount indexes are
            // what tell the two totals apart.
            res.add(new ElementExtractorTextual("AMOUNT_EX_VAT_ELEMENT_MARKER",
                                                Arrays.asList("HT", "H.T", "Hors taxes", "Hors TVA", "Hors T.V.A", "Hors T V A", "Hors TTC", "Hors T.T.C", "Total HT",
                                                              "Base TVA", "Base T.V.A", "Bases TVA", "Bases T.V.A", "Sous-total", "Sous total", "NET H.T.", "Montant",
                                                              "debito", "imponibile", "importo netto", "totale imponibile","vsdebito",
                                                              "rechnungsbetrag", "rechnungsbetrag netto", "gesamt netto", "gesamtnetto", "gesamtpreis", "gesamt preis", "netto", "nettobetrag",
                                                              "netto betrag", "nettoentgelt", "netto entgelt", "nettopreis", "netto preis", "nettosumme", "netto summe", "nettowarenwert", "netto warenwert",
                                                              "steuerpfl betrag", "steurerpflichtigerbetrag", "steurerpflichtiger betrag", "summe", "summeposition", "summe position", "warenwert", "Zwischensumme", "Zwischen summe", "steuer basis",
                                                              "gesamt", "totale netto", "base", "basedeiva", "base imponible", "bases", "imponible",
                                                              "imposable", "liquid", "liquido", "netto", "subtotal", "suma", "totalbase", "b. imponibile", "antes de impuesto",
                                                              "amount", "goods", "goods amount", "goods total", "goods value", "net", "net amount", "net cost", "nett", "nett goods",
                                                              "net total", "net value", "sale amount", "sub", "subtotal", "sub-total", "sub total", "total", "total exvat",
                                                              "total goods", "total net", "totals", "value", "amount excl. vat",
                                                              "Montante", "Mercadorias", "Quantidade de Mercadoria", "Total de mercadoria", "Valor da mercadoria", "líquido", "Valor Líquido", "Custo líquido",
                                                              "Total líquido", "Valor líquido", "Valor da venda", "Sub", "Sutotal", "Sub-Total", "Total", "Total sem IVA", "Total de mercadoria",
                                                              "Total Líquido", "Totais", "Valor"), null, zoneExtractorInfo));
            // VAT-rate markers. The list includes the bare "%" sign and several words it shares
            // with the VAT amount list.
            res.add(new ElementExtractorTextual("VAT_RATE_ELEMENT_MARKER",
                                                Arrays.asList("Taux TVA", "Taux de TVA", "CT Taux", "Taux", "Taxe", "TVA", "T.V.A", "T VA", "T VA", "TV A", "T V A",
                                                              "codice IVA", "IVA", "percentuale", "percentuale IVA",
                                                              "ausgangssteuer", "mehrwertsteuer", "mehrwertsteuersatz", "mwst", "mwst.", "steuer", "umsatzsteuer", "ust", "zzgl", "zuzüglich",
                                                              "impost", "impuesto", "iva", "porc", "porcentaje", "tasa", "taxa", "tipo", "tipolva", "i.v.a",
                                                              "tasso iva", "analysis", "rate", "vat", "vat rate", "%", "Análise", "taxa", "IVA", "Taxa de IVA"), null, zoneExtractorInfo));
            // VAT-amount markers. VAT_NUMBER_INDEX in the supplier extractors also uses this list
            // as its marker.
            res.add(new ElementExtractorTextual("VAT_AMOUNT_ELEMENT_MARKER",
                                                Arrays.asList("TVA", "T.V.A", "TAXE", "T VA", "T VA", "TV A", "T V A", "Montant", "importo IVA", "imposta", "RL", "tot IVA", "totale IVA", "ausgangssteuer", "mehrwertsteuer",
                                                              "mwst", "mwst.", "summeust", "umsatzsteuer", "ust",
                                                              "vat", "v.a.t", "zzgl", "zuzüglich", "steuer", "steuern gesamt", "cuota", "cuotas", "importelva", "impost", "impuesto", "iva",
                                                              "i.v.a", "totaliva", "total iva", "monto iva", "tax", "total tax", "total vat", "total vat amount", "vat", "vat amount", "vat due", "vat total", "vat value",
                                                              "Imposto", "Total de imposto", "Total IVA", "Total Montante IVA", "IVA", "Montante IVA", "Iva devido", "Total IVA", "Valor do IVA"), null, zoneExtractorInfo
                                               ));
            // Including-VAT and amount-due markers in six languages, used only by
            // AMOUNT_INCLUDING_VAT_INDEX.
            res.add(new ElementExtractorTextual("AMOUNT_INCLUDING_VAT_ELEMENT_MARKER",
                                                Arrays.asList("Total TTC", "Total T.T.C", "TTC", "T.T.C", "Net", "Toutes taxes comprises", "Total", "A payer", "à payer", "à regler",
                                                              "a payer", "Somme prélevée", "Montant", "MONTANT",
                                                              "NET", "debito", "importo", "importo totale", "netto a pagare", "totale documento", "totale fattura", "vsdebito",
                                                              "bruttobetrag", "endbetrag", "endsumme", "gesamt", "gesamtbetrag", "gesamtsumme", "rechnungsbetrag", "rechnungsbetrag gesamt", "rechnungsendwert",
                                                              "rechnungssumme", "summe", "brutto",
                                                              "summe netto", "euros", "pagar", "total", "totalapagar", "total a pagar", "totaleuros", "total euros", "total factura",
                                                              "totalfactura", "amount", "amount due",
                                                              "amount payable", "balance", "balance due", "due", "grand total", "gross", "invoice total", "invoice value", "now due", "payable", "total", "total amount",
                                                              "total due", "total incl vat", "total invoice", "total payable", "total value",
                                                              "Montante", "Valor devido", "Quantidade pagável", "Balanço", "Saldo em Dívida", "Dívida", "Total geral", "Bruto", "Total da fatura", "Valor da fatura",
                                                              "Dívida atual", "A pagar", "Total", "Valor total", "Total em dívida", "Total com IVA", "Total da Fatura", "Total a Pagar", "Valor Total"), null, zoneExtractorInfo));

            return res;
        } catch (Exception ex) {
            // Logs and rethrows the same exception, so none of the provide methods receives a
            // partial list.
            logger.error("An elements extractor can't be build", ex);
            throw ex;
        }
    }

    /**
     * Keys each crossing filter by its getName(), in the same way as getElementsExtractor. Keys
     * the callers ask for must match the names in provideElementMerger exactly.
     */
    private Map<String, ElementsProcessor> getElementsMerges() {
        Map<String, ElementsProcessor> res = new LinkedHashMap<>();
        for (ElementsProcessor elem : this.provideElementMerger()) {
            res.put(elem.getName(), elem);
        }
        return res;
    }

    /**
     * Builds the six named crossing filters. Each name records the direction and the pixel
     * tolerance used, and the integer argument varies between 2, 3 and 10. Only the
     * vertical-handicap filter adds a VerticalHandicapOrdonner, with factor 0.2.
     */
    private List<ElementsProcessor> provideElementMerger() {
        try {
            return Arrays.asList(
                    new ElementsCrossingFilter("Right+Left+BigError", BIG_ERROR_IN_PX, 3),
                    new ElementsCrossingFilter("Right+Down+BigError", BIG_ERROR_IN_PX, 10),
                    new ElementsCrossingFilter("Right+SmallError", SMALL_ERROR_IN_PX, 2),
                    new ElementsCrossingFilter("Right+Down+BigBigError", BIGBIG_ERROR_IN_PX, 10),
                    new ElementsCrossingFilter("Right+Down+SmallError", SMALL_ERROR_IN_PX, 10),
                    new ElementsCrossingFilter("Right+Down+VerticalHandicap", SMALL_ERROR_IN_PX, 10, new VerticalHandicapOrdonner(0.2)));
        } catch (Exception ex) {
            logger.error("An indexes extractor can't be build", ex);
            throw ex;
        }
    }

    /**
     * Zone rules for the ex-VAT amount: it must be aligned with VAT_AMOUNT_INDEX, and
     * page-position constrained together with VAT_RATE_INDEX and VAT_AMOUNT_INDEX. The list is
     * attached in getAmountGroup.
     */
    private List<ARuleIndexZone> getZoneRuleExcludVAT() {
        ArrayList<ARuleIndexZone> rules = new ArrayList<>();

        rules.add(new AlignementRule(messagesI18n.getMessage("index.rule.subamount.alignment"), "AMOUNT_EX_VAT_INDEX", Collections.singletonList(new IndexElement("VAT_AMOUNT_INDEX")), false));
        rules.add(new PagePositionRule(messagesI18n.getMessage("index.rule.page.constraint"), "AMOUNT_EX_VAT_INDEX", Arrays.asList(new IndexElement("VAT_RATE_INDEX"), new IndexElement("VAT_AMOUNT_INDEX")), false));

        return rules;
    }

    /**
     * Keeps the total including VAT in a different zone from AMOUNT_EX_VAT_INDEX. Without it, a
     * shared marker like "Total" could make both indexes take the same value.
     */
    private List<ARuleIndexZone> getZoneRuleAmountIncludingVAT() {
        List<ARuleIndexZone> rules = new ArrayList<>();

        rules.add(new ZoneDifferentRule(messagesI18n.getMessage("index.rule.zone.different"), "AMOUNT_INCLUDING_VAT_INDEX", Arrays.asList(new IndexElement("AMOUNT_EX_VAT_INDEX")), false));

        return rules;
    }

    /**
     * Keeps the due date in a different zone from the invoice date, so both date indexes cannot
     * settle on the same printed date.
     */
    private List<ARuleIndexZone> getZoneRuleDueDate() {
        List<ARuleIndexZone> rules = new ArrayList<>();
        rules.add(new ZoneDifferentRule(messagesI18n.getMessage("index.rule.zone.different.date"), "DUE_DATE_INDEX", Arrays.asList(new IndexElement("DATE_INDEX")), false));
        return rules;
    }

    /**
     * Keeps the VAT rate in a different zone from the VAT amount. With a rate of 20 and an amount
     * of 20 on an ex-VAT base of 100, both would otherwise match the same number.
     */
    private List<ARuleIndexZone> getZoneRuleVATRate() {
        List<ARuleIndexZone> rules = new ArrayList<>();
        rules.add(new ZoneDifferentRule(messagesI18n.getMessage("index.rule.notequaltovatamount"), "VAT_RATE_INDEX", Collections.singletonList(new IndexElement("VAT_AMOUNT_INDEX")), false));
        return rules;
    }

    /**
     * The expression reads DATE_INDEX, Plus, 30, Day, so the default due date is 30 days after the
     * invoice date. It has validation and search set to None.
     */
    private ARuleIndexExpression getDefaultValueDueDate() {
        return new RuleDateExpression(messagesI18n.getMessage("index.rule.default.due.date"), "DUE_DATE_INDEX", Arrays.asList(
                new DateIndexElement("DATE_INDEX"), new OperatorElement(RuleOperators.Plus), new DecimalConstantElement(30), new DurationConstantElement(DurationConstants.Day)),
                                      false,
                                      ExpressionRuleComparator.Equal, ValidationLevel.None, SearchConstraint.None);
    }

    /**
     * The due date must be greater than or equal to DATE_INDEX. A failure is reported at
     * Information level only, with deduction disabled.
     */
    private List<ARuleIndexExpression> getDueDateRuleExpression() {
        ArrayList<ARuleIndexExpression> rules = new ArrayList<>();
        rules.add(new RuleDateExpression(messagesI18n.getMessage("index.rule.greater.than.date"), "DUE_DATE_INDEX", Arrays.asList(new DateIndexElement("DATE_INDEX")), false,
                                         ExpressionRuleComparator.GreaterOrEqual, ValidationLevel.Information, SearchConstraint.DeductionDisable));
        return rules;
    }

    /**
     * The invoice date must be lower than or equal to today. This is checked at Mandatory level,
     * and the date is never deduced from other indexes.
     */
    private List<ARuleIndexExpression> getDateRuleExpressions() {
        ArrayList<ARuleIndexExpression> rules = new ArrayList<>();
        rules.add(new RuleDateExpression(messagesI18n.getMessage("index.rule.greater.than.today"), "DATE_INDEX", Arrays.asList(new DateConstantElement(DateConstants.Today)), false,
                                         ExpressionRuleComparator.LowerOrEqual, ValidationLevel.Mandatory, SearchConstraint.DeductionDisable));
        return rules;
    }

    /**
     * Three checks on the ex-VAT amount: it is not zero, it equals VAT amount * 100 / VAT rate,
     * and it equals total including VAT minus VAT amount. The last two allow deduction. With VAT
     * 20, rate 20 and total 120, both formulas give 20*100/20 = 100 and 120-20 = 100. The trailing
     * numbers differ per rule: 0.03, 0.2 and 0.03.
     */
    private List<ARuleIndexExpression> getCalculationRuleExcludVAT() {
        ArrayList<ARuleIndexExpression> rules = new ArrayList<>();

        rules.add(new RuleDecimalExpression(messagesI18n.getMessage("index.rule.exvat.not.zero"), "AMOUNT_EX_VAT_INDEX", Collections.singletonList(new DecimalConstantElement(0)), false, ExpressionRuleComparator.NotEqual,
                                            ValidationLevel.None, SearchConstraint.DeductionDisable, 0.03));

        rules.add(new RuleDecimalExpression(messagesI18n.getMessage("index.rule.calcul.exvat.amount"), "AMOUNT_EX_VAT_INDEX", Arrays.asList(
                new DecimalIndexElement("VAT_AMOUNT_INDEX"),
                new OperatorElement(RuleOperators.Multiplier),
                new DecimalConstantElement(100),
                new OperatorElement(RuleOperators.Divide),
                new DecimalIndexElement("VAT_RATE_INDEX")

                                                                      ), true, ExpressionRuleComparator.Equal, ValidationLevel.Information, SearchConstraint.DeductionEnable, 0.2));

        rules.add(new RuleDecimalExpression(messagesI18n.getMessage("index.rule.calcul.exvat.from.includingvat"), "AMOUNT_EX_VAT_INDEX", Arrays.asList(
                new DecimalIndexElement("AMOUNT_INCLUDING_VAT_INDEX"),
                new OperatorElement(RuleOperators.Minus),
                new DecimalIndexElement("VAT_AMOUNT_INDEX")
                                                                      ), true, ExpressionRuleComparator.Equal, ValidationLevel.None, SearchConstraint.DeductionEnable, 0.03
        ));

        return rules;
    }

    /**
     * The VAT rate is checked as VAT amount / ex-VAT * 100, evaluated in the listed order. For
     * example, 20 / 100 * 100 = 20. Deduction is enabled, with trailing number 0.15.
     */
    private List<ARuleIndexExpression> getCalculationRuleVATRate() {
        ArrayList<ARuleIndexExpression> rules = new ArrayList<>();

        rules.add(new RuleDecimalExpression(messagesI18n.getMessage("index.rule.calcul.vatrate"), "VAT_RATE_INDEX", Arrays.asList(
                new DecimalIndexElement("VAT_AMOUNT_INDEX"),
                new OperatorElement(RuleOperators.Divide),
                new DecimalIndexElement("AMOUNT_EX_VAT_INDEX"),
                new OperatorElement(RuleOperators.Multiplier),
                new DecimalConstantElement(100)), false, ExpressionRuleComparator.Equal, ValidationLevel.Information, SearchConstraint.DeductionEnable, 0.15));

        return rules;
    }

    /**
     * The VAT amount is checked as ex-VAT * rate / 100. For example, 100 * 20 / 100 = 20, which
     * matches the other three rules for the same invoice.
     */
    private List<ARuleIndexExpression> getCalculationRuleVATAmount() {
        ArrayList<ARuleIndexExpression> rules = new ArrayList<>();

        rules.add(new RuleDecimalExpression(messagesI18n.getMessage("index.rule.calcul.vatamount"), "VAT_AMOUNT_INDEX", Arrays.asList(
                new DecimalIndexElement("AMOUNT_EX_VAT_INDEX"),
                new OperatorElement(RuleOperators.Multiplier),
                new DecimalIndexElement("VAT_RATE_INDEX"),
                new OperatorElement(RuleOperators.Divide),
                new DecimalConstantElement(100)
                                                                ), true, ExpressionRuleComparator.Equal, ValidationLevel.Information, SearchConstraint.DeductionEnable, 0.15));

        return rules;
    }

    /**
     * The total is checked as ex-VAT plus VAT amount, for example 100 + 20 = 120. It is public,
     * unlike the other rule builders. Its boolean argument is false, where the ex-VAT and VAT
     * amount formulas pass true.
     */
    public List<ARuleIndexExpression> getCalculationRuleAmountIncludingVAT() {
        ArrayList<ARuleIndexExpression> rules = new ArrayList<>();

        rules.add(new RuleDecimalExpression(messagesI18n.getMessage("index.rule.calcul.includingvat"), "AMOUNT_INCLUDING_VAT_INDEX", Arrays.asList(
                new DecimalIndexElement("AMOUNT_EX_VAT_INDEX"),
                new OperatorElement(RuleOperators.Plus),
                new DecimalIndexElement("VAT_AMOUNT_INDEX")
                                                                      ), false, ExpressionRuleComparator.Equal, ValidationLevel.Information, SearchConstraint.DeductionEnable, 0.03));

        return rules;
    }

    /**
     * Picks the maximum number of VAT rates from the branding setting: 3 by default, or 1 for the
     * one branding value also tested in provideDocIndexExtractorInvoiceIndexes.
     */
    public DocIndexExtractorSimpleGroup getAmountGroup() {

        int nbMaxVatRates = 3; // Nominal value
        if (ConfigurationFactory.getInstance().getConfiguration().getString("app.application.branding").equals("Berger-Levrault")) {
            nbMaxVatRates = 1;
        }

        return getAmountGroup(nbMaxVatRates); // Number of different possible VAT rate
    }

    /**
     * Builds the three decimal sub-extractors (ex-VAT, VAT rate, VAT amount), each with its
     * arithmetic rules, and wraps them in the TRIPLET_GROUP_INDEX group. nbMaxVatRates is passed
     * as the group's last argument. The group list is typed as SimpleDocIndexExtractor, so
     * DocIndexExtractorImpl must implement that type to be added.
     */
    public DocIndexExtractorSimpleGroup getAmountGroup(final int nbMaxVatRates) {
        Map<String, ElementExtractor> elemExtractors = getElementsExtractor();
        Map<String, ElementsProcessor> merger = getElementsMerges();

        ElementsMerger cartesianProduct = new CartesianProductMerger();

        boolean removeSpace = false;
        boolean isActived = true;
        boolean isMandatory = true;
        boolean isCaptured = true;

        ArrayList<SimpleDocIndexExtractor> returnList = new ArrayList<>();

        // The ex-VAT amount uses 0 as its numeric argument, where the other two sub-indexes use
        // BIG_ERROR_IN_PX. Its zone rules are alignment and page position against the VAT indexes.
        returnList.add(new DocIndexExtractorImpl("AMOUNT_EX_VAT_INDEX", messagesI18n.getMessage("index.template.name.ex_vat"), elemExtractors.get("AMOUNT_EX_VAT_ELEMENT_MARKER"),
                                      elemExtractors.get("DECIMAL"), cartesianProduct, Collections.singletonList(merger.get("Right+Down+BigBigError")), removeSpace, isActived, isMandatory, 0, DocIndexExtractorImpl.LIMIT_POSITION.AFTER,
                                      DocIndexExtractor.STATE.INITIAL, ExtractorZoneType.HorizontalAndVerticalZoning, DocIndexType.DECIMAL, null, isCaptured, getCalculationRuleExcludVAT(), getZoneRuleExcludVAT(), null, DisplayState.ALTERABLE));

        // Only this sub-index uses the language-dependent VAT_RATE_PATTERN instead of the plain
        // DECIMAL extractor.
        returnList.add(new DocIndexExtractorImpl("VAT_RATE_INDEX", messagesI18n.getMessage("index.template.name.vat_rate"), elemExtractors.get("VAT_RATE_ELEMENT_MARKER"), elemExtractors.get(
                "VAT_RATE_PATTERN"), cartesianProduct, Collections.singletonList(merger.get("Right+Down+BigBigError")), removeSpace, isActived, isMandatory, BIG_ERROR_IN_PX, DocIndexExtractorImpl.LIMIT_POSITION.AFTER,
                                      DocIndexExtractor.STATE.INITIAL, ExtractorZoneType.HorizontalAndVerticalZoning, DocIndexType.DECIMAL, null, isCaptured, getCalculationRuleVATRate(), getZoneRuleVATRate(), null, DisplayState.ALTERABLE));

        // The VAT amount has arithmetic rules only. Its zone separation from the VAT rate is
        // declared on VAT_RATE_INDEX.
        returnList.add(new DocIndexExtractorImpl("VAT_AMOUNT_INDEX", messagesI18n.getMessage("index.template.name.vat_amount"), elemExtractors.get("VAT_AMOUNT_ELEMENT_MARKER"),
                                      elemExtractors.get("DECIMAL"), cartesianProduct, Collections.singletonList(merger.get("Right+Down+BigBigError")), removeSpace, isActived, isMandatory, BIG_ERROR_IN_PX,
                                      DocIndexExtractorImpl.LIMIT_POSITION.AFTER,
                                      DocIndexExtractor.STATE.INITIAL, ExtractorZoneType.HorizontalAndVerticalZoning, DocIndexType.DECIMAL, null, isCaptured, getCalculationRuleVATAmount(), null, null, DisplayState.ALTERABLE));

        return new DocIndexExtractorSimpleGroup(
            "TRIPLET_GROUP_INDEX", messagesI18n.getMessage("index.template.name.sub.amount"), true, true, DocIndexType.GROUP, true, returnList, nbMaxVatRates);
    }

    /**
     * One default type model per DocIndexType, each with a null first argument. TEXT and VARCHAR
     * share TEXT_CAPT, and DECIMAL uses the pattern named DECIMAL_CAPT_WITH_MINUS rather than the
     * DECIMAL_CAPT used by the DECIMAL element extractor.
     */
    public static List<TypeIndexModel> getDefaultTypeIndexModel() {
        List<TypeIndexModel> typeList = new ArrayList<>();

        typeList.add(new TypeIndexModel(null, DocIndexType.DATE, RegexPatternPreConf.DATE_FORMAT_REGEXPS));
        typeList.add(new TypeIndexModel(null, DocIndexType.DECIMAL, RegexPatternPreConf.DECIMAL_CAPT_WITH_MINUS));
        typeList.add(new TypeIndexModel(null, DocIndexType.NUMERIC, RegexPatternPreConf.NUMERIC_CAPT));
        typeList.add(new TypeIndexModel(null, DocIndexType.TEXT, RegexPatternPreConf.TEXT_CAPT));
        typeList.add(new TypeIndexModel(null, DocIndexType.VARCHAR, RegexPatternPreConf.TEXT_CAPT));

        return typeList;
    }
}
