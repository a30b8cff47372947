/*
 * Builds candidate VAT breakdowns for one invoice page, each pairing one or more triplets (pre-tax
 * amount, VAT rate, VAT amount) with a total including VAT. generateDetections turns every valid
 * mix of detected values into triplets and groups them by rate. It then tries subsets of groups
 * with one triplet per group, keeping a combination only when its pre-tax plus VAT sum matches a
 * detected total, and deduplicates and ranks the result. The findTripletWhitout* methods cover
 * pages missing one or two values: they deduce them arithmetically and return at most five ranked
 * candidates. All parsing shares one French-locale formatter that yields BigDecimal.
 */
package com.drarotro.easycapture.core.business.invoices;

import com.google.inject.Inject;
import com.drarotro.common.utils.Configuration;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.common.utils.InvoiceType;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorRegex;
import com.drarotro.easycapture.core.business.document.builder.extractor.OBRegex;
import com.drarotro.easycapture.core.business.flatDetections.INDEX_INFO_SOURCE;
import com.drarotro.easycapture.core.configuration.MessagesI18n;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.model.docData.DocIndexes;
import com.drarotro.easycapture.core.model.docData.PairValue;
import com.drarotro.easycapture.core.model.docData.ParsedDetection;
import com.drarotro.easycapture.core.model.docData.Value;
import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.drarotro.easycapture.core.model.rdocument.RLine;
import com.drarotro.easycapture.core.model.rdocument.RPage;
import com.drarotro.easycapture.core.template.Template;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import play.Logger;

/**
 * Every candidate built here is an AmountDetectionIndexes of kind "FrTvaInfoMultiTva". Its
 * TripletInfo entries carry text, position and source, and its TripletBean entries carry the
 * BigDecimal numbers that deduplication and ranking compare.
 */
public class AmountDetectionsGenerator {
    /**
     * Shared by all methods of an instance and not reassigned after the instance initializer sets
     * it.
     */
    private DecimalFormat decimalFormat;

    /**
     * I18N messages
     */
    private final MessagesI18n messagesI18n;

    {
        // Runs before the constructor body, so the formatter is ready before any method can be
        // called on a new instance.
        decimalFormat = getDecimalFormatter();
    }

    /**
     * Guice supplies the message source, used here only to fetch the display names of the four
     * index kinds.
     */
    @Inject
    public AmountDetectionsGenerator(MessagesI18n pMessagesI18n) {
        this.messagesI18n = pMessagesI18n;
    }

    /**
     * Returns null, not an empty list, when any of the four lists is null or no rate group could
     * be formed, so callers must check for null. Triplets are built from the VAT, pre-tax and rate
     * lists, while pAmountTTC is used only to match combination sums. The template must be
     * non-null once groups exist, because GenerateCombinations reads its maximum rate count.
     */
    public List<AmountDetectionIndexes> generateDetections(RPage rpage, List<ParsedDetection> pAmountExVatIndexes, List<ParsedDetection> pVatRateIndexes, List<ParsedDetection> pVatIndexes, List<ParsedDetection> pAmountTTC, List<Double> rates, Template template, InvoiceType invoiceType, Configuration conf) {
        // Every triplet built from the detected lists is stamped with this page number.
        int numPage = rpage.numPage;
        List<AmountDetectionIndexes> filtredTripletCombination = null;
        if(pAmountExVatIndexes != null && pVatRateIndexes != null && pVatIndexes != null && pAmountTTC != null) {
            List<TripletInfo> allTripletsFiltred = new LinkedList<>();
            // An exception anywhere in triplet building, for example a rate text that fails to
            // parse in isRateInList, aborts the whole build. The assignment then never happens, so
            // the list stays empty, and the exception is logged rather than propagated.
            try {
                allTripletsFiltred = getAllPossibleTriplets(pVatIndexes, pAmountExVatIndexes, pVatRateIndexes, rates, invoiceType, numPage, conf);
            }
            catch(Exception e) {
                Logger.warn("Problem during calculate triplet combination", e);
            }
            // With several known rates this gives one list per rate, possibly empty. With at most
            // one rate it gives a single list, or no list when there are no triplets.
            List<List<TripletInfo>> inputList = prepareInputForTripletsGeneration(rates, allTripletsFiltred);
            if (!inputList.isEmpty()) {
                filtredTripletCombination = GenerateCombinations(inputList, template, pAmountTTC);
            }
        }
        if (filtredTripletCombination != null) {
            // Deduplication keeps the first of each equivalent candidate in generation order, then
            // sortDetections ranks by triplet count and priorityOfInvoice score.
            filtredTripletCombination = sortDetections(removeRedondantDetections(filtredTripletCombination));
        }
        return filtredTripletCombination;
    }

    /**
     * Sorts the caller's list in place and returns that same list, so the findTripletWhitout*
     * methods reorder their arguments. Values whose text contains a dot come first, and each group
     * runs from largest to smallest amount. Example: "30", "8.0", "12.5" become "12.5", "8.0",
     * "30"; a comma decimal such as "12,5" sorts with the undotted group.
     */
    private static List<ParsedDetection> sortParsedValue(List<ParsedDetection> parsedDetections){

         parsedDetections.sort((o1, o2) -> {
               boolean o1Dot = o1.stringAmount.contains(".");
               boolean o2Dot = o2.stringAmount.contains(".");

               if(o1Dot==o2Dot && o1.decimalAmount == o2.decimalAmount){
                 return 0;
               }
               else if (o1Dot==o2Dot){
                 // Returning 1 when o1 is smaller puts larger amounts first.
                 return o1.decimalAmount<o2.decimalAmount ? 1:-1;
               }
               else {
                 if(o1Dot){
                   return -1;
                 }else{
                   return 1;
                 }
               }

            });

        return parsedDetections;
    }

    /*
     * calculate the missing exVAT index if VAT amount, VatRate and TTC are detected
     */
    public List<AmountDetectionIndexes> findTripletWhitoutExVAT(List<ParsedDetection> vatRate, List<ParsedDetection> vatAmount, List<ParsedDetection> pTTCs) {
        // For every rate, total and VAT amount, all non-zero and with VAT below the total, deduces
        // pre-tax as total minus VAT. It keeps the result when VAT × 100 / rate agrees within
        // DataUtil.almostEqual's 0.03 tolerance. Example: total 120, VAT 20, rate 20 gives 100,
        // and 20 × 100 / 20 = 100, so it is kept. With rate 5.5 the check gives about 363.6 and
        // the triple is dropped.
        List<AmountDetectionIndexes> result = new LinkedList<>();
        // Sorting first puts candidates built from dotted, larger values earlier, which decides
        // which duplicate survives in reduceOrderDetections.
        List<ParsedDetection> detectedTTCS = sortParsedValue(pTTCs);
        List<ParsedDetection> detectedVatRate = sortParsedValue(vatRate);
        List<ParsedDetection> detectedVatAmount = sortParsedValue(vatAmount);

        for (ParsedDetection pairVATRate : detectedVatRate) {
            // Zero rates are skipped, since the agreement check divides by the rate.
            if(!DataUtil.almostZero(pairVATRate.decimalAmount)) {
                for (ParsedDetection pairTTC : detectedTTCS) {
                    if(!DataUtil.almostZero(pairTTC.decimalAmount)) {  
                        for (ParsedDetection pairVatAmount : detectedVatAmount) {
                            if(pairVatAmount.decimalAmount < pairTTC.decimalAmount && !DataUtil.almostZero(pairVatAmount.decimalAmount)) {
                                // The difference is a double, so the deduced text is
                                // BigDecimal.valueOf's rendering of it, for example "100.0" for
                                // 120 minus 20.
                                Double exVATCalculate = pairTTC.decimalAmount - pairVatAmount.decimalAmount;
                                if (DataUtil.almostEqual((100 * pairVatAmount.decimalAmount / pairVATRate.decimalAmount), exVATCalculate,0.03)) {
                                    BigDecimal exVatBig = BigDecimal.valueOf(exVATCalculate);
                                    // The deduced value is built with no marker and no text
                                    // position of its own on the page.
                                    PairValue pairValue = new PairValue(null, new Value(exVatBig.toPlainString()), -1);
                                    ParsedDetection pairExVat = new ParsedDetection(pairValue);
                                    try {
                                        // Only document strings are parsed here; a ParseException
                                        // drops this single triple and the loops go on.
                                        BigDecimal vatAmountBig = (BigDecimal)decimalFormat.parse(pairVatAmount.stringAmount);
                                        BigDecimal vatRateBig = (BigDecimal)decimalFormat.parse(pairVATRate.stringAmount);

                                        List<TripletInfo> tripletInfo = new ArrayList<>();
                                        // Only the pre-tax entry is marked DEDUCED; rate and VAT
                                        // amount keep DOCUMENT because they were read from the
                                        // page.
                                        tripletInfo.add(new TripletInfo(
                                                new FrIndexInfoAmount("AMOUNT_EX_VAT_INDEX", messagesI18n.getMessage("index.template.name.ex_vat"), pairExVat.stringAmount, pairExVat.pair.getNumberPage(), (pairExVat.pair.marker), pairExVat.pair.value, DocIndexType.DECIMAL, pairExVat, INDEX_INFO_SOURCE.DEDUCED),
                                            new FrIndexInfoAmount("VAT_RATE_INDEX", messagesI18n.getMessage("index.template.name.vat_rate"), pairVATRate.stringAmount, pairVATRate.pair.getNumberPage(), (pairVATRate.pair.marker), pairVATRate.pair.value, DocIndexType.DECIMAL, pairVATRate, INDEX_INFO_SOURCE.DOCUMENT),
                                                new FrIndexInfoAmount("VAT_AMOUNT_INDEX", messagesI18n.getMessage("index.template.name.vat_amount"), pairVatAmount.stringAmount, pairVatAmount.pair.getNumberPage(), (pairVatAmount.pair.marker), pairVatAmount.pair.value, DocIndexType.DECIMAL, pairVatAmount, INDEX_INFO_SOURCE.DOCUMENT)
                                        ));

                                        List<TripletBean> bean = new ArrayList<>();
                                        // The bean holds the numbers, in pre-tax, rate, amount
                                        // order, that removeRedondantDetections and the sorts
                                        // compare.
                                        bean.add(new TripletBean(exVatBig, vatRateBig, vatAmountBig));

                                        AmountDetectionIndexes newDetection =
                                                new AmountDetectionIndexes("FrTvaInfoMultiTva", pairTTC.pair.getNumberPage(), tripletInfo,
                                                        new FrIndexInfo("AMOUNT_INCLUDING_VAT_INDEX", messagesI18n.getMessage("index.template.name.amount_including_vat"), pairTTC.stringAmount, pairTTC.pair.getNumberPage(), (pairTTC.pair.marker), pairTTC.pair.value, DocIndexType.DECIMAL, INDEX_INFO_SOURCE.DOCUMENT)
                                                    , bean);
                                        result.add(newDetection);
                                    } catch (ParseException p) {
                                        Logger.error("Can't parse value in calculateWithout ExVAT: " + p.getMessage());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Deduplicates, orders and caps the output at five.
        return reduceOrderDetections(result);
    }
    /*
    *   reduce number of detection to max 5 detection all ordered totalAmount descending
    * */
    public static List<AmountDetectionIndexes> reduceOrderDetections(List<AmountDetectionIndexes> pDetections) {
        // Works on the list it receives and returns a view of at most its first five elements,
        // backed by the sorted list. Example: seven distinct candidates yield the first five after
        // sorting; three yield all three.
        List<AmountDetectionIndexes> detections = removeRedondantDetections(pDetections);
        detections = filterDetectionByTotamAmount(detections);
        int max = 5;
        // With fewer than five candidates, max shrinks to the size so subList stays in bounds; an
        // empty list gives an empty view.
        if (detections != null && detections.size() < 5) max = detections.size();
        return detections != null ? detections.subList(0, max) : new LinkedList<>();
    }
    /*
    *   put the detections whose total amount has decimals at top, then order by total amount descending
    * */
    private static List<AmountDetectionIndexes> filterDetectionByTotamAmount(List<AmountDetectionIndexes> pDetections) {
        // Sorts in place. A total whose display text contains a dot or a comma ranks before one
        // with no separator. Ties fall back to the reverse of FrIndexInfo's own compareTo.
        Collections.sort(pDetections, (p1, p2) -> {
            if (p2.AMOUNT_INCLUDING_VAT_INDEX.getValueAff().matches(".*[\\.,].*") && !p1.AMOUNT_INCLUDING_VAT_INDEX.getValueAff().matches(".*[\\.,].*")) {
                return 1;
            }
            if (!p2.AMOUNT_INCLUDING_VAT_INDEX.getValueAff().matches(".*[\\.,].*") && p1.AMOUNT_INCLUDING_VAT_INDEX.getValueAff().matches(".*[\\.,].*")) {
                return -1;
            }
            return p2.getAMOUNT_INCLUDING_VAT_INDEX().compareTo(p1.getAMOUNT_INCLUDING_VAT_INDEX());
        });
        return pDetections;
    }
    /*
     * calculate the missing VAT index if other index are detected
     */
    public List<AmountDetectionIndexes> findTripletWhitoutVatAmount(List<ParsedDetection> vatRate, List<ParsedDetection> exVat, List<ParsedDetection> pTTCs) {
        // Mirrors findTripletWhitoutExVAT, but deduces the VAT amount as total minus pre-tax. It
        // keeps the result when pre-tax × rate / 100 agrees within 0.03. Example: pre-tax 100,
        // total 120, rate 20 gives VAT 20, and 100 × 20 / 100 = 20 matches; at rate 10 the check
        // expects 10 and the triple is dropped.
        List<AmountDetectionIndexes> result = new LinkedList<>();
        List<ParsedDetection> detectedTTCS = sortParsedValue(pTTCs);
        List<ParsedDetection> detectedVatRate = sortParsedValue(vatRate);
        List<ParsedDetection> detectedExVat = sortParsedValue(exVat);

        for (ParsedDetection pairVATRate : detectedVatRate) {
            if(!DataUtil.almostZero(pairVATRate.decimalAmount)) {
                for (ParsedDetection pairTTC : detectedTTCS) {
                    if(!DataUtil.almostZero(pairTTC.decimalAmount)) {
                        for (ParsedDetection pairExVat : detectedExVat) {
                            // Pre-tax must be non-zero and strictly below the total, so this
                            // method never deduces a zero VAT amount.
                            if(pairExVat.decimalAmount < pairTTC.decimalAmount && !DataUtil.almostZero(pairExVat.decimalAmount)) {
                            Double vatAmountCalculate = pairTTC.decimalAmount - pairExVat.decimalAmount;
                                if (DataUtil.almostEqual((pairExVat.decimalAmount * pairVATRate.decimalAmount / 100), vatAmountCalculate, 0.03)) {
                                    BigDecimal vatAmountBig = BigDecimal.valueOf(vatAmountCalculate);
                                    PairValue pairValue = new PairValue(null, new Value(vatAmountBig.toPlainString()), -1);
                                    ParsedDetection pairVatAmount = new ParsedDetection(pairValue);

                                    try {
                                        BigDecimal vatRateBig = (BigDecimal)decimalFormat.parse(pairVATRate.stringAmount);
                                        BigDecimal exVatBig = (BigDecimal)decimalFormat.parse(pairExVat.stringAmount);

                                        List<TripletInfo> tripletInfo = new ArrayList<>();
                                        // Here the VAT amount is the DEDUCED entry and its text
                                        // comes from the double difference; pre-tax and rate keep
                                        // their document strings.
                                        tripletInfo.add(new TripletInfo(
                                            new FrIndexInfoAmount("AMOUNT_EX_VAT_INDEX", messagesI18n.getMessage("index.template.name.ex_vat"), pairExVat.stringAmount, pairExVat.pair.getNumberPage(), (pairExVat.pair.marker), pairExVat.pair.value, DocIndexType.DECIMAL, pairExVat, INDEX_INFO_SOURCE.DOCUMENT),
                                            new FrIndexInfoAmount("VAT_RATE_INDEX", messagesI18n.getMessage("index.template.name.vat_rate"), pairVATRate.stringAmount, pairVATRate.pair.getNumberPage(), (pairVATRate.pair.marker), pairVATRate.pair.value, DocIndexType.DECIMAL, pairVATRate, INDEX_INFO_SOURCE.DOCUMENT),
                                            new FrIndexInfoAmount("VAT_AMOUNT_INDEX", messagesI18n.getMessage("index.template.name.vat_amount"), pairVatAmount.stringAmount, pairVatAmount.pair.getNumberPage(), (pairVatAmount.pair.marker), pairVatAmount.pair.value, DocIndexType.DECIMAL, pairVatAmount, INDEX_INFO_SOURCE.DEDUCED)
                                        ));

                                        List<TripletBean> bean = new ArrayList<>();
                                        bean.add(new TripletBean(exVatBig, vatRateBig, vatAmountBig));

                                        AmountDetectionIndexes newDetection =
                                        new AmountDetectionIndexes("FrTvaInfoMultiTva", pairTTC.pair.getNumberPage(), tripletInfo,
                                            new FrIndexInfo("AMOUNT_INCLUDING_VAT_INDEX", messagesI18n.getMessage("index.template.name.amount_including_vat"), pairTTC.stringAmount, pairTTC.pair.getNumberPage(), (pairTTC.pair.marker), pairTTC.pair.value, DocIndexType.DECIMAL, INDEX_INFO_SOURCE.DOCUMENT)
                                            , bean);
                                        result.add(newDetection);
                                    } catch (ParseException p) {
                                        Logger.error("Can't parse value in calculateWithout vatAmount: " + p.getMessage());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return reduceOrderDetections(result);
    }

    /*
     * calculate the missing VAT amount and VAT rate if exVAT and TTC are detected
     */
    public List<AmountDetectionIndexes> findTripletWhitoutAllVATValues(List<ParsedDetection> exVat, List<ParsedDetection> ttc, Template template) {
        // Needs only pre-tax amounts and totals: VAT amount is total minus pre-tax, and the rate
        // comes from tryToCalculateVAT. Both are marked DEDUCED. A pair is skipped when
        // tryToCalculateVAT returns null, which happens unless the template's regex-based VAT rate
        // extractor accepts a computed rate.
        List<AmountDetectionIndexes> result = new LinkedList<>();
        List<ParsedDetection> detectedTTC = sortParsedValue(ttc);
        List<ParsedDetection> detectedExVat = sortParsedValue(exVat);
        // When the template's pre-tax and total extractors are both CUSTOMIZED, a pre-tax amount
        // equal to the total is accepted, giving zero VAT. Otherwise pre-tax must be strictly
        // below the total.
        boolean valuesCustomized = false;
        if(template != null) {
            // A null template or a missing extractor leaves valuesCustomized false.
            if(template.getExtractorByID("AMOUNT_EX_VAT_INDEX") != null && template.getExtractorByID("AMOUNT_INCLUDING_VAT_INDEX") != null) {
                if(template.getExtractorByID("AMOUNT_EX_VAT_INDEX").getState().equals(DocIndexExtractor.STATE.CUSTOMIZED) && template.getExtractorByID("AMOUNT_INCLUDING_VAT_INDEX").getState().equals(DocIndexExtractor.STATE.CUSTOMIZED)) {
                    valuesCustomized = true;
                }
            }
        }

        for (ParsedDetection pairTTC : detectedTTC) {
            if(!DataUtil.almostZero(pairTTC.decimalAmount)) {
                for (ParsedDetection pairExVAT : detectedExVat) {
                    if(!DataUtil.almostZero(pairExVAT.decimalAmount) &&
                        (pairExVAT.decimalAmount < pairTTC.decimalAmount || ((valuesCustomized) && (pairExVAT.decimalAmount <= pairTTC.decimalAmount)))) {
                            // Example: total 120 and pre-tax 100 give 20.0; in the customized
                            // case, 100 and 100 give 0.0.
                            Double vatAmount = pairTTC.decimalAmount - pairExVAT.decimalAmount;

                            BigDecimal vatAmountBig = BigDecimal.valueOf(vatAmount);
                            PairValue pairValue = new PairValue(null, new Value(vatAmountBig.toPlainString()), -1);
                            ParsedDetection pairVatAmount = new ParsedDetection(pairValue);

                            // Rate deduction uses the VAT amount detection just built, so it sees
                            // the same double difference that is stored.
                            String vatRate = tryToCalculateVAT(pairExVAT, pairVatAmount, template);
                               // A null rate skips the pair entirely, so every candidate from this
                               // method carries a rate, unlike findTripletWhitoutRateTVA.
                               if(vatRate != null) {
                            try {
                                PairValue vatRatePair = new PairValue(null, new Value(vatRate), -1);
                                ParsedDetection pairVatRate = new ParsedDetection(vatRatePair);

                                BigDecimal exVatBig =(BigDecimal)decimalFormat.parse(pairExVAT.stringAmount);
                                // The rate text comes from Double.toString inside
                                // tryToCalculateVAT, not from the page.
                                BigDecimal vatRateBig = (BigDecimal)decimalFormat.parse(pairVatRate.stringAmount);

                                List<TripletInfo> tripletInfo = new ArrayList<>();
                                tripletInfo.add(new TripletInfo(
                                    new FrIndexInfoAmount("AMOUNT_EX_VAT_INDEX",
                                        messagesI18n.getMessage("index.template.name.ex_vat"),
                                        pairExVAT.stringAmount,
                                        pairExVAT.pair.getNumberPage(),
                                        (pairExVAT.pair.marker),
                                        pairExVAT.pair.value,
                                        DocIndexType.DECIMAL,
                                        pairExVAT,
                                        INDEX_INFO_SOURCE.DOCUMENT),
                                    new FrIndexInfoAmount("VAT_RATE_INDEX",
                                        messagesI18n.getMessage("index.template.name.vat_rate"),
                                        pairVatRate.stringAmount,
                                        pairVatRate.pair.getNumberPage(),
                                        (pairVatRate.pair.marker),
                                        pairVatRate.pair.value,
                                        DocIndexType.DECIMAL,
                                        pairVatRate,
                                        INDEX_INFO_SOURCE.DEDUCED),
                                    new FrIndexInfoAmount("VAT_AMOUNT_INDEX",
                                        messagesI18n.getMessage("index.template.name.vat_amount"),
                                        pairVatAmount.stringAmount,
                                        pairVatAmount.pair.getNumberPage(),
                                        (pairVatAmount.pair.marker),
                                        pairVatAmount.pair.value,
                                        DocIndexType.DECIMAL,
                                        pairVatAmount,
                                        INDEX_INFO_SOURCE.DEDUCED)
                                ));

                                List<TripletBean> bean = new ArrayList<>();
                                bean.add(new TripletBean(exVatBig, vatRateBig, vatAmountBig));

                                AmountDetectionIndexes newDetection =
                                    new AmountDetectionIndexes("FrTvaInfoMultiTva", pairTTC.pair.getNumberPage(), tripletInfo,
                                        new FrIndexInfo("AMOUNT_INCLUDING_VAT_INDEX",
                                            messagesI18n.getMessage("index.template.name.amount_including_vat"),
                                            pairTTC.stringAmount, pairTTC.pair.getNumberPage(),
                                            (pairTTC.pair.marker), pairTTC.pair.value,
                                            DocIndexType.DECIMAL, INDEX_INFO_SOURCE.DOCUMENT), bean);
                                result.add(newDetection);
                            } catch (ParseException p) {
                            Logger.error("Can't parse value in calculateAll vatAmountValues: " + p.getMessage());
                        }
                                    }
                    }
                }
            }
        }
        return reduceOrderDetections(result);
    }


    /*
     * calculate the missing TTC index if exVAT and VAT and VatRate are detected
     */
    public List<AmountDetectionIndexes> findTripletWhitoutTTCAmount(List<ParsedDetection> vatRate, List<ParsedDetection> exVat, List<ParsedDetection> pVATs) {
        // Deduces the total as VAT plus pre-tax when pre-tax exceeds VAT and pre-tax × rate / 100
        // agrees with VAT within 0.03. Example: pre-tax 250, rate 5.5, VAT 13.75 gives 250 × 5.5 /
        // 100 = 13.75, so the total 263.75 is produced and marked DEDUCED.
        List<AmountDetectionIndexes> result = new LinkedList<>();
        List<ParsedDetection> detectedVAT = sortParsedValue(pVATs);
        List<ParsedDetection> detectedVatRate = sortParsedValue(vatRate);
        List<ParsedDetection> detectedExVat = sortParsedValue(exVat);

        for (ParsedDetection pairVATRate : detectedVatRate) {
            if(!DataUtil.almostZero(pairVATRate.decimalAmount)) {
                for (ParsedDetection pairVAT : detectedVAT) {
                    if(!DataUtil.almostZero(pairVAT.decimalAmount)) {
                        for (ParsedDetection pairExVat : detectedExVat) {
                            // With no total available, the only ordering test is that pre-tax
                            // exceeds the VAT amount.
                            if ((pairExVat.decimalAmount > pairVAT.decimalAmount) && !DataUtil.almostZero(pairExVat.decimalAmount)) {
                                if (DataUtil.almostEqual((pairExVat.decimalAmount * pairVATRate.decimalAmount / 100), pairVAT.decimalAmount, 0.03)) {
                                    // The total's text is the decimal form of the double sum, for
                                    // example 263.75 for the case above.
                                    BigDecimal TTCCalculated = BigDecimal.valueOf(pairVAT.decimalAmount + pairExVat.decimalAmount);
                                    PairValue pairValue = new PairValue(null, new Value(TTCCalculated.toPlainString()), -1);
                                    ParsedDetection pairTTCAmount = new ParsedDetection(pairValue);

                                    try {
                                        BigDecimal vatAmountBig = (BigDecimal) decimalFormat.parse(pairVAT.stringAmount);
                                        BigDecimal vatRateBig = (BigDecimal) decimalFormat.parse(pairVATRate.stringAmount);
                                        BigDecimal exVatBig = (BigDecimal) decimalFormat.parse(pairExVat.stringAmount);
                                        List<TripletInfo> tripletInfo = new ArrayList<>();
                                        tripletInfo.add(new TripletInfo(
                                                new FrIndexInfoAmount("AMOUNT_EX_VAT_INDEX", messagesI18n.getMessage("index.template.name.ex_vat"), pairExVat.stringAmount, pairExVat.pair.getNumberPage(), (pairExVat.pair.marker), pairExVat.pair.value, DocIndexType.DECIMAL, pairExVat, INDEX_INFO_SOURCE.DOCUMENT),
                                                new FrIndexInfoAmount("VAT_RATE_INDEX", messagesI18n.getMessage("index.template.name.vat_rate"), pairVATRate.stringAmount, pairVATRate.pair.getNumberPage(), (pairVATRate.pair.marker), pairVATRate.pair.value, DocIndexType.DECIMAL, pairVATRate, INDEX_INFO_SOURCE.DOCUMENT),
                                                new FrIndexInfoAmount("VAT_AMOUNT_INDEX", messagesI18n.getMessage("index.template.name.vat_amount"), pairVAT.stringAmount, pairVAT.pair.getNumberPage(), (pairVAT.pair.marker), pairVAT.pair.value, DocIndexType.DECIMAL, pairVAT, INDEX_INFO_SOURCE.DOCUMENT)
                                        ));


                                        List<TripletBean> bean = new ArrayList<>();
                                        bean.add(new TripletBean(exVatBig, vatRateBig, vatAmountBig));

                                        // The total's page is read from the synthetic pair built
                                        // above, not from the VAT or pre-tax detections.
                                        AmountDetectionIndexes newDetection =
                                                new AmountDetectionIndexes("FrTvaInfoMultiTva", pairTTCAmount.pair.getNumberPage(), tripletInfo,
                                                        new FrIndexInfo("AMOUNT_INCLUDING_VAT_INDEX", messagesI18n.getMessage("index.template.name.amount_including_vat"), pairTTCAmount.stringAmount, pairTTCAmount.pair.getNumberPage(), pairTTCAmount.pair.marker, pairTTCAmount.pair.value,
                                                                DocIndexType.DECIMAL, INDEX_INFO_SOURCE.DEDUCED), bean);
                                        result.add(newDetection);
                                    } catch (ParseException p) {
                                        Logger.error("Can't parse value in calculateWithout vatAmount: " + p.getMessage());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return reduceOrderDetections(result);
    }


    /*
     * Find a best VAT Rate if triplet are detected - WITHOUT TVA RATE
     */
    public List<AmountDetectionIndexes> findTripletWhitoutRateTVA(List<ParsedDetection> exVATIndex, List<ParsedDetection> vatAmount, List<ParsedDetection> pTTCs, Template template) {
      // Handles a missing rate: keeps each total, pre-tax and VAT trio whose rectangles are
      // distinct, with non-zero VAT below pre-tax. The total must equal pre-tax plus VAT when both
      // are formatted to one fraction digit. tryToCalculateVAT then deduces the rate; a trio is
      // kept even without one, but such candidates rank after those with a rate.
      List<AmountDetectionIndexes> result = new LinkedList<>();
        List<ParsedDetection> detectedTTCS = sortParsedValue(pTTCs);
        List<ParsedDetection> detectedExVAT = sortParsedValue(exVATIndex);
        List<ParsedDetection> detectedVatAmount = sortParsedValue(vatAmount);

        for (ParsedDetection pairTTC: detectedTTCS) {
            if(!DataUtil.almostZero(pairTTC.decimalAmount)) {
            for (ParsedDetection pairExVat: detectedExVAT) {
                if(!DataUtil.almostZero(pairExVat.decimalAmount)) {
                    for (ParsedDetection pairVatAmount: detectedVatAmount) {
                        // Only rectangles actually present are collected, so a value without a
                        // pair or value takes no part in the distinctness check.
                        List<Rectangle> listRect = new ArrayList<>();

                        if (pairTTC.pair != null && pairTTC.pair.value != null) {
                            listRect.add(pairTTC.pair.value.rectangle);
                        }
                        if (pairExVat.pair != null && pairExVat.pair.value != null) {
                            listRect.add(pairExVat.pair.value.rectangle);
                        }
                        if (pairVatAmount != null && pairVatAmount.pair != null && pairVatAmount.pair.value != null) {
                            listRect.add(pairVatAmount.pair.value.rectangle);
                        }
                        // A default-locale format with exactly one fraction digit; both sides go
                        // through the same format, so the locale's separator cannot change the
                        // comparison.
                        DecimalFormat customFormat = new DecimalFormat();
                        customFormat.setMaximumFractionDigits(1);
                        customFormat.setMinimumFractionDigits(1);

                        // Example: total 120.04 and pre-tax 100 plus VAT 20 both format to 120.0
                        // and match, while a total of 120.06 formats to 120.1 and does not. The
                        // distinct-rectangle test keeps one printed number from filling two roles.
                        if(notSameRect(listRect)  && pairVatAmount.decimalAmount < pairExVat.decimalAmount && !DataUtil.almostZero(pairVatAmount.decimalAmount) && customFormat.format(pairTTC.decimalAmount).equals(customFormat.format(pairExVat.decimalAmount + pairVatAmount.decimalAmount))) {
                            String vatRate;
                            try {
                                BigDecimal vatAmountBig = (BigDecimal) decimalFormat.parse(pairVatAmount.stringAmount);
                                BigDecimal exVatBig = (BigDecimal) decimalFormat.parse(pairExVat.stringAmount);
                                //calculate of best ideal VAT Rate
                                vatRate = tryToCalculateVAT(pairExVat, pairVatAmount, template);

                                BigDecimal vatRateBig = null;
                                ParsedDetection PairVATRate = null;
                                Value valVatRate = null;
                                // A null or zero rate leaves vatRateBig, the rate detection and
                                // its value null, and the rate entry is then sourced NONE instead
                                // of DEDUCED.
                                if (vatRate != null) {
                                    double vatRateDouble = Double.parseDouble(vatRate);
                                    if (!DataUtil.almostZero(vatRateDouble)) {
                                        vatRateBig = BigDecimal.valueOf(vatRateDouble);
                                        valVatRate = new Value(vatRate, null);
                                        PairValue pairValue = new PairValue(null, valVatRate, -1);
                                        // This detection gets its text and parsed double directly,
                                        // while deduced values elsewhere in this class are built
                                        // from a PairValue alone.
                                        PairVATRate = new ParsedDetection(pairValue, vatRate, vatRateDouble);
                                    }
                                }

                                List<TripletInfo> tripletInfo = new ArrayList<>();
                                tripletInfo.add(new TripletInfo(
                                        new FrIndexInfoAmount("AMOUNT_EX_VAT_INDEX", messagesI18n.getMessage("index.template.name.ex_vat"), pairExVat.stringAmount, pairExVat.pair.getNumberPage(), (pairExVat.pair.marker), pairExVat.pair.value, DocIndexType.DECIMAL, pairExVat, INDEX_INFO_SOURCE.DOCUMENT),
                                    new FrIndexInfoAmount("VAT_RATE_INDEX", messagesI18n.getMessage("index.template.name.vat_rate"), vatRate, -1, null, valVatRate, DocIndexType.DECIMAL, PairVATRate, ((valVatRate != null) ? INDEX_INFO_SOURCE.DEDUCED : INDEX_INFO_SOURCE.NONE)),
                                        new FrIndexInfoAmount("VAT_AMOUNT_INDEX", messagesI18n.getMessage("index.template.name.vat_amount"), pairVatAmount.stringAmount, pairVatAmount.pair.getNumberPage(), (pairVatAmount.pair.marker), pairVatAmount.pair.value, DocIndexType.DECIMAL, pairVatAmount, INDEX_INFO_SOURCE.DOCUMENT)
                                ));
                                List<TripletBean> bean = new ArrayList<>();
                                // vatRateBig may be null here; the sort below relies on that to
                                // put rate-less candidates last.
                                bean.add(new TripletBean(exVatBig, vatRateBig, vatAmountBig));

                                AmountDetectionIndexes newDetection =
                                        new AmountDetectionIndexes("FrTvaInfoMultiTva", pairTTC.pair.getNumberPage(), tripletInfo,
                                                new FrIndexInfo("AMOUNT_INCLUDING_VAT_INDEX", messagesI18n.getMessage("index.template.name.amount_including_vat"), pairTTC.stringAmount, pairTTC.pair.getNumberPage(), (pairTTC.pair.marker), pairTTC.pair.value, DocIndexType.DECIMAL, INDEX_INFO_SOURCE.DOCUMENT)
                                            , bean);
                                result.add(newDetection);
                            } catch (ParseException p) {
                                Logger.error(p.getMessage());
                                }
                            }
                        }
                    }
                }
            }
        }
        // Deduplicates before ranking, so only the first of equivalent trios is kept.
        result = removeRedondantDetections(result);

        // Candidates with a deduced rate come first, then within each group the first bean's
        // getvatAmountLong orders them, larger first. Each candidate built here has exactly one
        // bean, so get(0) always exists.
        Collections.sort(result, (p1, p2) -> {
            if (p2.getInfoBean().get(0).getVAT_RATE_INDEX() != null && p1.getInfoBean().get(0).getVAT_RATE_INDEX() == null) {
                return 1;
            }
            if (p2.getInfoBean().get(0).getVAT_RATE_INDEX() == null && p1.getInfoBean().get(0).getVAT_RATE_INDEX() != null) {

                return -1;
            }
            if (Objects.equals(p2.getInfoBean().get(0).getvatAmountLong(), p1.getInfoBean().get(0).getvatAmountLong())) {
                return 0;
            } else if (p2.getInfoBean().get(0).getvatAmountLong() > p1.getInfoBean().get(0).getvatAmountLong()) {
                return 1;
            } else {
                return -1;
            }
        });
        // Same five-candidate cap as reduceOrderDetections, applied after this method's own
        // ordering.
        int max = 5;
        if (result != null && result.size() < 5) max = result.size();
        return result != null ? result.subList(0,max) : new LinkedList<>();
    }

    /**
     * Keeps the first PairValue for each exact value text, preserving order and ignoring
     * positions. Example: texts "12,00", "5", "12,00" keep the first two. Every value and its text
     * must be non-null, and the cost grows with the square of the list size.
     */
    public static List<PairValue> removeRedundantValues (List<PairValue> ttcs){
        List<PairValue> result = new LinkedList<>();
        for (PairValue val: ttcs){
            boolean founded = false;
            for (PairValue val2: result){
                if(val.value.text.equals(val2.value.text)){
                    founded = true;
                    break;
                }
            }
            if(!founded){
                result.add(val);
            }
        }
       return result;
    }

        /**
         * Returns null if an argument is null, VAT exceeds pre-tax, or the rounded rate fails the
         * re-check. It also returns null if the template lacks a regex-based VAT rate extractor
         * with a regex manager, or no pattern finds a candidate. Otherwise it returns the first
         * candidate rate text, in Double.toString form, that a pattern accepts.
         */
        private String tryToCalculateVAT (ParsedDetection exVat, ParsedDetection vatAmount, Template template){
            String result = null;
            if (exVat != null && vatAmount != null) {
                if (vatAmount.decimalAmount>exVat.decimalAmount) return  null;
                // The rate is 100 × VAT / pre-tax, passed to DataUtil.amountRounded with 1.
                // Example: VAT 20 on 100 gives 20.0, and VAT 13.75 on 250 gives 5.5.
                double vatCalculate = DataUtil.amountRounded(100 * vatAmount.decimalAmount / exVat.decimalAmount, 1);
                // The rounded rate is checked back against the amounts before any pattern is
                // tried: pre-tax × rate / 100 must agree with the VAT amount within 0.02.
                if (DataUtil.almostEqual(vatAmount.decimalAmount, (exVat.decimalAmount * vatCalculate / 100),0.02) && template != null && template.getExtractorByID("VAT_RATE_INDEX") != null && template.getExtractorByID("VAT_RATE_INDEX").getValueExtractor() != null && template.getExtractorByID("VAT_RATE_INDEX").getValueExtractor() instanceof ElementExtractorRegex) {

                    ElementExtractorRegex elemRegex = (ElementExtractorRegex) template.getExtractorByID("VAT_RATE_INDEX").getValueExtractor();
                    if (elemRegex.getRegexManager() != null) {
                        // Offsets start at 0 and grow by 0.1 while not above 0.3, so smaller
                        // offsets are tried first. For each offset, every pattern is tried in list
                        // order, first on the raised rate and then on the lowered one.
                        for (double i = 0; i <= 0.3; i += 0.1) {
                            // test if one regex is ok
                            for (OBRegex regex :
                                    elemRegex.getRegexManager().getRegexList()) {
                                Pattern p = regex.getPatternCompiled();
                                if (p != null) {
                                    // find() accepts a match anywhere in the string, so a pattern
                                    // need only occur inside the rate text, not cover all of it.
                                    String vatIUpString = Double.toString(vatCalculate + i);
                                    Matcher m = p.matcher(vatIUpString);
                                    if (m.find()) {
                                        result = vatIUpString;
                                        return result;
                                    } else {
                                        Double vatIDown = vatCalculate - i;
                                        // Lowered candidates are tried only for a positive offset,
                                        // since at offset 0 they would repeat the raised one, and
                                        // never below zero.
                                        if (i > 0 && vatIDown >= 0) {
                                            String vatIDownString = vatIDown.toString();
                                            m = p.matcher(vatIDownString);
                                            if (m.find()) {
                                                result = vatIDownString;
                                                return result;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return result;
        }

    /**
     * Removes values from the DocIndexes in place and returns the same object. A value is dropped
     * when an earlier kept value has the same text and an equal rectangle, or one rectangle
     * contains the other. Null input or a null index list comes back unchanged, and every value
     * needs a non-null rectangle.
     */
    public static DocIndexes removeRedundantWithRectValues(DocIndexes values){
        if (values != null && values.getIndexes() != null){
            List<PairValue> result = new ArrayList<>();
            for (PairValue val: values.getIndexes()){
                boolean founded = false;
                for (PairValue val2: result){
                    if (val.value.text.equals(val2.value.text) && (val.value.rectangle.equals(val2.value.rectangle) || val.value.rectangle.contains(val2.value.rectangle) ||  val2.value.rectangle.contains(val.value.rectangle))){
                        founded = true;
                        break;
                    }
                }
                if (!founded){
                    result.add(val);
                }
            }
            // Replaces the index list with the deduplicated copy, which keeps first occurrences in
            // order.
            values.setValue(result);
            return values;
        }
        else {
            return values;
        }
    }

    /**
     * Turns one combination of triplets, at most one per rate group, into detections. The
     * combination must be aligned; its pre-tax and VAT amounts are summed, and every total within
     * DataUtil.almostEqual's 0.05 tolerance yields one detection. Example: triplets (100, 20, 20)
     * and (50, 5.5, 2.75) sum to 177.75, so a total of 177.75 matches and 120 does not.
     */
    private List<AmountDetectionIndexes> generateAmountDetections(List<TripletInfo> tripletCombination, List<ParsedDetection> pAmountIncludingVatList) {
        List<AmountDetectionIndexes> result = new LinkedList<>();
        // A non-aligned combination yields an empty list, so generatePartCombinations adds nothing
        // for it.
        if(!aligned(tripletCombination)) return result;
        // The sum covers every triplet of the combination and is computed in doubles.
        Double _sum = 0d;
        for (TripletInfo info : tripletCombination) {
            _sum = _sum + (info.AMOUNT_EX_VAT_INDEX.getParsedDetection().decimalAmount + info.VAT_AMOUNT_INDEX.getParsedDetection().decimalAmount);
        }

        for (ParsedDetection amountIncludingVatIndex : pAmountIncludingVatList) {
            Double _amountIncludingVatIndex = amountIncludingVatIndex.decimalAmount;
            try {

              // Each total is tried on its own; a parse failure for one total is logged and the
              // next total is still tried.
              if (DataUtil.almostEqual(_amountIncludingVatIndex, _sum, 0.05)) {
                // verify if the ht rect = ttc rect
                boolean hT_TTCSameRect = false;
                // List of triplet beans for one detection without Ttc
                List<TripletBean> tripletBeans = new LinkedList<>();
                for (TripletInfo info : tripletCombination) {
                  // If a triplet's pre-tax value sits in exactly the total's rectangle, one
                  // printed number would be both pre-tax and total, so this total is skipped.
                  if(info.AMOUNT_EX_VAT_INDEX.getValue() != null && info.AMOUNT_EX_VAT_INDEX.getValue().rectangle != null && info.AMOUNT_EX_VAT_INDEX.getValue().rectangle.equals(amountIncludingVatIndex.pair.getRight().rectangle)) {
                    hT_TTCSameRect = true;
                    break;
                  }
                  // Bean numbers come from display strings normalized by DataUtil.prepareBigDec
                  // before French-format parsing.
                  String amountExVatString = DataUtil.prepareBigDec(info.AMOUNT_EX_VAT_INDEX.getValueAff());
                  BigDecimal _amountExVat = (BigDecimal) decimalFormat.parse(amountExVatString);

                  String vatAmountString = DataUtil.prepareBigDec(info.VAT_AMOUNT_INDEX.getValueAff());
                  BigDecimal _vatAmount = (BigDecimal) decimalFormat.parse(vatAmountString);

                  String vatRateString = DataUtil.prepareBigDec(info.VAT_RATE_INDEX.getValueAff());
                  BigDecimal _vatRate = (BigDecimal) decimalFormat.parse(vatRateString);

                  TripletBean bean = new TripletBean(_amountExVat, _vatRate, _vatAmount);
                  tripletBeans.add(bean);
                }
                if (!hT_TTCSameRect) {
                  // Each detection is built on the same tripletCombination list object, so all
                  // detections for one combination share it.
                  AmountDetectionIndexes amountDetectionIndexes =
                      new AmountDetectionIndexes("FrTvaInfoMultiTva", amountIncludingVatIndex.pair.getNumberPage(), tripletCombination,
                          new FrIndexInfo("AMOUNT_INCLUDING_VAT_INDEX",
                              messagesI18n.getMessage("index.template.name.amount_including_vat"),
                              amountIncludingVatIndex.stringAmount, amountIncludingVatIndex.pair.getNumberPage(),
                              (amountIncludingVatIndex.pair.marker), amountIncludingVatIndex.pair.value, DocIndexType.DECIMAL,
                            INDEX_INFO_SOURCE.DOCUMENT)
                          , tripletBeans);
                  result.add(amountDetectionIndexes);
                }
              }

            } catch(Exception e) {
                Logger.warn("Can not generate amount detections", e);
            }
        }
        return result;
    }

    /**
     * Returns a new sorted list. Candidates with more triplets come first, the size difference
     * weighted by 10; at equal size, a lower priorityOfInvoice score ranks higher. Example: two
     * triplets scoring 2 against one triplet scoring 1 gives −10 + 1 = −9, so the two-triplet
     * candidate leads.
     */
    private static List<AmountDetectionIndexes> sortDetections (List<AmountDetectionIndexes> pDetections) {

        return pDetections.stream().sorted((o1, o2) -> {
            int sizeDiff = o2.getInfoBean().size() - o1.getInfoBean().size();
            int priorityDiff = priorityOfInvoice(o1) - priorityOfInvoice(o2);
            return sizeDiff * 10 + priorityDiff;
        }).collect(Collectors.toList());
    }
    /*
     * Check for duplicate detections.
     */
    private static List<AmountDetectionIndexes> removeRedondantDetections(List<AmountDetectionIndexes> pDetections) {
        // Keeps the first of each group of candidates whose bean lists have the same length and
        // match position by position. Null matches only null; other beans are compared by
        // TripletBean.equals with a tolerance. Survivors keep their input order.
        List<AmountDetectionIndexes> resultRes = new LinkedList<>();
        // The tolerance is handed to TripletBean.equals, which decides how it applies to the three
        // numbers.
        BigDecimal tolerance = BigDecimal.valueOf(0.3);

        for (int i = 0; i < pDetections.size(); i++) {
            List<TripletBean> SortedResInfoBean = pDetections.get(i).getInfoBean();
            // Duplicate detection on the triplet beans
            boolean equals = false;
            for (AmountDetectionIndexes resultR : resultRes) {
                // Once a match is found, the remaining kept candidates are not compared.
                if(equals){
                    break;
                }
                if (resultR.getInfoBean().size() == SortedResInfoBean.size()) {
                    boolean allEqual = true;
                    for (int j = 0; j < SortedResInfoBean.size() && allEqual; j++) {
                        TripletBean triplet = resultR.getInfoBean().get(j);
                        TripletBean tripletSorted = SortedResInfoBean.get(j);
                        if (triplet == null && tripletSorted == null) {
                            allEqual = true;
                        } else {
                            if(tripletSorted == null || triplet == null) {
                                allEqual = false;
                            } else {
                                allEqual = resultR.getInfoBean().get(j).equals(SortedResInfoBean.get(j), tolerance);
                            }
                        }
                    }
                    // Requiring a non-empty list means candidates with empty bean lists are never
                    // treated as duplicates.
                    equals = allEqual && !SortedResInfoBean.isEmpty();
                }
            }
            if (!equals) {
                resultRes.add(pDetections.get(i));
            }
        }
        return resultRes;
    }

    /**
     * Create an empty triplet info
     */
    public AmountDetectionIndexes getEmptyTriplet() {
        // Builds a placeholder with one triplet whose entries have null text, empty Value objects,
        // page 0 and source NONE, plus a total of the same kind. Its bean list is null.
        LinkedList<TripletInfo> listTripletNull = new LinkedList<>();
        listTripletNull.add(new TripletInfo(
            new FrIndexInfoAmount("AMOUNT_EX_VAT_INDEX", messagesI18n.getMessage("index.template.name.ex_vat"), null, 0, new Value(null, null, 0, null), new Value(null, null, 0, null), DocIndexType.DECIMAL, null, INDEX_INFO_SOURCE.NONE),
            new FrIndexInfoAmount("VAT_RATE_INDEX", messagesI18n.getMessage("index.template.name.vat_rate"), null, 0, new Value(null, null, 0, null), new Value(null, null, 0, null), DocIndexType.DECIMAL, null, INDEX_INFO_SOURCE.NONE),
            new FrIndexInfoAmount("VAT_AMOUNT_INDEX", messagesI18n.getMessage("index.template.name.vat_amount"), null, 0, new Value(null, null, 0, null), new Value(null, null, 0, null), DocIndexType.DECIMAL, null, INDEX_INFO_SOURCE.NONE)
        ));
        return new AmountDetectionIndexes("FrTvaInfoMultiTva", 0, listTripletNull,
            new FrIndexInfo("AMOUNT_INCLUDING_VAT_INDEX", messagesI18n.getMessage("index.template.name.amount_including_vat"), null, 0, new Value(null, null, 0, null), new Value(null, null, 0, null), DocIndexType.DECIMAL, INDEX_INFO_SOURCE.NONE)
            , null);
    }

    /**
     * Get detections are parsable.
     */
    public static List<PairValue> filterParsableValues(DocIndexes pindexes) {
        // Keeps each value whose text, after DataUtil.parseStringAmount, parses as a double. A
        // later value whose rectangle equals one already kept is dropped, so at most one value per
        // position survives. Any exception during the check counts as not parsable.
        List<PairValue> pairs = new LinkedList<>();
        for (PairValue index : pindexes.indexes) {
            boolean canBeParsable;
            try {
                Double.parseDouble(DataUtil.parseStringAmount(index.value.text));
                canBeParsable = true;

            } catch (Exception e) {
                canBeParsable = false;
            }
            if (canBeParsable) {
                // Only the first parsable value at a given rectangle is kept.
                if (pairs.stream().noneMatch(b -> (b.getValue()).rectangle.equals((index.getValue()).rectangle))) {
                    pairs.add(index);
                }
            }
        }
        return pairs;
    }

    /*
     * Group the triplets by VAT rate: one list per rate, or a single list when at most one rate is known
     */
    private static List<List<TripletInfo>> prepareInputForTripletsGeneration(List<Double> rates, List<TripletInfo> allTriplets) {
        // Example with several rates: rates [5.5, 20] and triplets rated 20, 5.5, 20 give
        // [[second], [first, third]], and a rate with no triplet gives an empty group. With one
        // rate or none, all triplets form one group ordered by rate in order of first appearance;
        // with no triplets the result is empty.
        List<List<TripletInfo>> inputList = new LinkedList<>();
        int tvaRateCount = rates.size();
        if (tvaRateCount > 1) {
            for (int i = 0; i < tvaRateCount; i++) {
                int finalI = i;
                // finalI is needed because a lambda can capture only an effectively final
                // variable.
                inputList.add((allTriplets.stream().filter(t -> t.VAT_RATE_INDEX.getParsedDetection().decimalAmount == rates.get(finalI))).collect(Collectors.toList()));
            }
        } else {
            // distinct uses Double.equals, so each rate value appears once, in the order it is
            // first met.
            List<Double> doubles = allTriplets.stream().map(t -> t.VAT_RATE_INDEX.getParsedDetection().decimalAmount).distinct().collect(Collectors.toList());
            if (!doubles.isEmpty()) {
                List<TripletInfo> tempList = new LinkedList<>();
                for (Double d : doubles) {
                    tempList.addAll((allTriplets.stream().filter(t -> t.VAT_RATE_INDEX.getParsedDetection().decimalAmount == d)).collect(Collectors.toList()));
                }
                inputList.add(tempList);
            }
        }
        return inputList;
    }

    /*
     * Generate all possible triplets: [ht, taux, tva]
     */
    private List<TripletInfo> getAllPossibleTriplets(List<ParsedDetection> vatIndexes, List<ParsedDetection> preTaxIndexes, List<ParsedDetection> vatRateIndexes, List<Double> rates, InvoiceType invoiceType, int numPage, Configuration conf) {
        // Crosses every accepted rate with every pre-tax and VAT candidate. A triplet is kept when
        // VAT is below pre-tax, isTripletGood accepts it and no kept triplet has the same three
        // display strings. Triplets whose rectangles line up go to the main list; the rest are
        // used only when no aligned triplet exists.
        List<TripletInfo> allTriplets = new LinkedList<>();
        List<TripletInfo> tripletNotAligned = new LinkedList<>();
        for (ParsedDetection vatRate : vatRateIndexes) {
            // For a mono-rate invoice every detected rate is tried; otherwise only rates whose
            // text matches an entry of rates.
            if ((invoiceType == InvoiceType.MonoRate) || isRateInList(vatRate.pair, rates)) {
                for (ParsedDetection htIndex : preTaxIndexes) {
                    for (ParsedDetection vatIndex : vatIndexes) {
                        TripletInfo triplet = null;
                        // A pre-tax candidate with a value is used as read; otherwise pre-tax is
                        // derived from the VAT amount and rate.
                        if (htIndex != null && htIndex.pair.value != null) {

                          triplet= new TripletInfo
                              (new FrIndexInfoAmount("AMOUNT_EX_VAT_INDEX",
                                  messagesI18n.getMessage("index.template.name.ex_vat"), htIndex.stringAmount,
                                  numPage, (htIndex.pair.marker), htIndex.pair.value, DocIndexType.DECIMAL, htIndex, INDEX_INFO_SOURCE.DOCUMENT),
                              new FrIndexInfoAmount("VAT_RATE_INDEX",
                                  messagesI18n.getMessage("index.template.name.vat_rate"), vatRate.stringAmount,
                                  numPage, (vatRate.pair.marker), vatRate.pair.value, DocIndexType.DECIMAL, vatRate, INDEX_INFO_SOURCE.DOCUMENT),
                              new FrIndexInfoAmount("VAT_AMOUNT_INDEX",
                                  messagesI18n.getMessage("index.template.name.vat_amount"), vatIndex.stringAmount,
                                  numPage, (vatIndex.pair.marker), vatIndex.pair.value, DocIndexType.DECIMAL, vatIndex, INDEX_INFO_SOURCE.DOCUMENT)
                              );
                        } else {
                            try {
                                // Derived pre-tax is VAT / rate × 100, passed to
                                // DataUtil.amountRounded with 2. Example: VAT 20 at rate 20 gives
                                // 100.0, and VAT 2.75 at rate 5.5 gives 50.0.
                                double amount = (vatIndex.decimalAmount / vatRate.decimalAmount * 100);
                                double val = DataUtil.amountRounded(amount, 2);
                                String valS = Double.toString(val);

                                // Derived values get empty-text markers and zero-size rectangles
                                // at the origin, so the alignment checks still see a non-null
                                // rectangle.
                                Value markerEx = new Value("", new RLine(new Rectangle(0.0, 0.0, 0.0, 0.0), new LinkedList<>()), 0);
                                Value valueEx = new Value(valS, new RLine(new Rectangle(0.0, 0.0, 0.0, 0.0), new LinkedList<>()), 0);
                                ParsedDetection parsed = new ParsedDetection(new PairValue(markerEx, valueEx, numPage), valS, val);
                              triplet = new TripletInfo
                                  (new FrIndexInfoAmount("AMOUNT_EX_VAT_INDEX",
                                      messagesI18n.getMessage("index.template.name.ex_vat"), valS,
                                      numPage, (parsed.pair.marker), parsed.pair.value, DocIndexType.DECIMAL, parsed, INDEX_INFO_SOURCE.DOCUMENT),
                                  new FrIndexInfoAmount("VAT_RATE_INDEX",
                                      messagesI18n.getMessage("index.template.name.vat_rate"), vatRate.stringAmount, numPage, (vatRate.pair.marker), vatRate.pair.value, DocIndexType.DECIMAL, vatRate, INDEX_INFO_SOURCE.DOCUMENT),
                                  new FrIndexInfoAmount("VAT_AMOUNT_INDEX", messagesI18n.getMessage("index.template.name.vat_amount"), vatIndex.stringAmount, numPage, (vatIndex.pair.marker), vatIndex.pair.value, DocIndexType.DECIMAL, vatIndex, INDEX_INFO_SOURCE.DOCUMENT)
                                  );

                            } catch (Exception e) {
                                Logger.warn("Can not construct a triplet info", e);
                            }
                        }
                        if(triplet != null) {
                            try {
                                // Strings start at "0" and are replaced by the normalized display
                                // text of each present entry.
                                String htString = "0", tvaString= "0", tauxString = "0";
                                if(triplet.AMOUNT_EX_VAT_INDEX != null) {
                                    htString = DataUtil.prepareBigDec(triplet.AMOUNT_EX_VAT_INDEX.getValueAff());
                                }
                                if(triplet.VAT_AMOUNT_INDEX != null) {
                                    tvaString = DataUtil.prepareBigDec(triplet.VAT_AMOUNT_INDEX.getValueAff());
                                }
                                if(triplet.VAT_RATE_INDEX != null) {
                                    tauxString = DataUtil.prepareBigDec(triplet.VAT_RATE_INDEX.getValueAff());
                                }
                              BigDecimal ht = (BigDecimal)decimalFormat.parse(htString);
                              BigDecimal tva = (BigDecimal)decimalFormat.parse(tvaString);
                              BigDecimal taux = (BigDecimal)decimalFormat.parse(tauxString);

                              // Conditions run left to right, so isTripletGood runs only when VAT
                              // is below pre-tax, and the duplicate scan only for valid triplets.
                              // Example: pre-tax 100, VAT 20, rate 20 passes; the same three
                              // strings read again elsewhere count as a duplicate and are dropped.
                              if (tva.compareTo(ht) < 0 && isTripletGood(taux, ht, tva, conf) && !tripletExist(allTriplets, triplet)) {
                                if (isTripletAligned(triplet)) {
                                  allTriplets.add(triplet);
                                } else {
                                  tripletNotAligned.add(triplet);
                                }

                              }
                            } catch(Exception e) {
                                // A parse or arithmetic failure drops only this triplet and is
                                // logged at debug level.
                                Logger.debug("Problem on check triplet validity (non-blocking)");
                            }
                        }
                    }
                }
            }
        }
        // Collect triplet not aligned if no triplet found
        if (allTriplets.isEmpty() && !tripletNotAligned.isEmpty()) {
            // Non-aligned triplets are a fallback, used only when no triplet had aligned
            // positions.
            allTriplets.addAll(tripletNotAligned);
        }
        return allTriplets;
    }

  /**
   * Rectangles are listed in rate, VAT, pre-tax order. Rate must align with VAT and VAT with
   * pre-tax, so rate and pre-tax need not share a row or column with each other. A missing
   * rectangle, or two equal ones, fails the check.
   */
  private static boolean isTripletAligned(TripletInfo triplet) {
    List<Rectangle> tripletRects = new LinkedList<>();
    tripletRects.add(triplet.VAT_RATE_INDEX.getValue().rectangle);
    tripletRects.add(triplet.VAT_AMOUNT_INDEX.getValue().rectangle);
    tripletRects.add(triplet.AMOUNT_EX_VAT_INDEX.getValue().rectangle);
    if(tripletRects.contains(null)) return false;
    return alignedRects(tripletRects.subList(0, 2)) && alignedRects(tripletRects.subList(1, 3))
        && notSameRect(tripletRects);
  }

  // check that no two rectangles of the list are equal
  private static boolean notSameRect(List<Rectangle> tripletRects){
    // Compares every pair once and returns false at the first equal pair; a list of fewer than two
    // rectangles gives true. Example: [A, B, A] fails on the first and third.
    boolean notSameRect = true;
          for (int rect = 0; rect< tripletRects.size()-1; rect++){
            for (int rect1 = rect+1; rect1< tripletRects.size(); rect1++){
              if( tripletRects.get(rect).equals(tripletRects.get(rect1))) {
                notSameRect = false;
                break;
              }
            }
            if(!notSameRect){
              return notSameRect;
            }
          }
          return notSameRect;
  }

  // check the existence of one triplet in list of triplet info
    private static boolean tripletExist(List<TripletInfo> allTriplets, TripletInfo triplet) {
        // Matches on the three display strings only, so the same amounts read at different
        // positions count as one triplet, and the first one kept wins.
        for (TripletInfo t : allTriplets) {

            if ((t.AMOUNT_EX_VAT_INDEX.getValueAff().equals(triplet.AMOUNT_EX_VAT_INDEX.getValueAff()) &&
              (t.VAT_AMOUNT_INDEX.getValueAff().equals(triplet.VAT_AMOUNT_INDEX.getValueAff())) &&
                    (t.VAT_RATE_INDEX.getValueAff().equals(triplet.VAT_RATE_INDEX.getValueAff())))) {
                return true;
            }
        }
        return false;
    }

    /*
     * check if PairValue is in the rates (list of rates found)
     */
    private static Boolean isRateInList(PairValue rate, List<Double> rates) {
        // Removes a percent sign, trims, normalizes with DataUtil.parseStringAmount and needs an
        // exact Double match in rates through List.contains. Example: "20 %" becomes "20" and
        // matches a 20.0 entry. Text that does not parse throws, and generateDetections catches
        // that around the whole triplet build.
        String stringRate = DataUtil.parseStringAmount(rate.value.text.replace("%","").trim());
        Double rateD = Double.parseDouble(stringRate);
        return rates.contains(rateD);
    }
    /*
     * Check if triplet items are aligned
     */
    private static boolean aligned(List<TripletInfo> combinationOfTriplets) {
        // A combination of fewer than two triplets is always aligned. Otherwise it is aligned when
        // all VAT amount rectangles line up or all pre-tax rectangles line up.
        if (combinationOfTriplets.size() < 2) return true;
        List<Rectangle> TvaRects = combinationOfTriplets.stream().filter(k->k.VAT_AMOUNT_INDEX != null && k.VAT_AMOUNT_INDEX.getValue().rectangle!=null).map(e -> e.VAT_AMOUNT_INDEX.getValue().rectangle).collect(Collectors.toList());
        List<Rectangle> HtRects = combinationOfTriplets.stream().filter(k->k.AMOUNT_EX_VAT_INDEX != null && k.AMOUNT_EX_VAT_INDEX.getValue().rectangle!=null).map(e -> e.AMOUNT_EX_VAT_INDEX.getValue().rectangle).collect(Collectors.toList());

        // A column counts only when every triplet supplied a rectangle for it; one missing
        // rectangle makes that column fail.
        Boolean TvaRectsAligned = (TvaRects.size() == combinationOfTriplets.size()) ? alignedRects(TvaRects) : false;
        Boolean HtRectsAligned = (HtRects.size() == combinationOfTriplets.size()) ? alignedRects(HtRects) : false;

        Boolean isAligned = TvaRectsAligned || HtRectsAligned;
        return  isAligned;
    }

    /**
     * True only when some group from getAlignedRects holds every rectangle. A group gathers only
     * later rectangles that overlap its first one, so only groups started at index 0 can be full;
     * every rectangle must overlap the first in x, or every one in y. Example: x ranges 100–150,
     * 120–170 and 140–200 all overlap the first. One rectangle gives true; none gives false.
     */
    public static boolean alignedRects(List<Rectangle> pRects) {
        List<List<Rectangle>> result = getAlignedRects(pRects);
        for (List<Rectangle> list : result) {
            if (list.size() == pRects.size()) {
                return true;
            }
        }
        return false;
    }

    /*
     * Group the rectangles aligned horizontally, then vertically, with each rectangle
     */
    private static List<List<Rectangle>> getAlignedRects(List<Rectangle> pRects) {
        // For each rectangle, groups it with every later rectangle whose x interval overlaps it,
        // then does the same with y intervals, giving two groups per rectangle. On any exception
        // it logs and returns null.
        try {
            List<List<Rectangle>> allAlignedLists = new LinkedList<>();

            for (int i = 0; i < pRects.size(); i++) {
                Rectangle pair1 = pRects.get(i);
                List<Rectangle> alignedList = new LinkedList<>();
                alignedList.add(pair1);
                for (int j = i+1; j < pRects.size(); j++) {
                    Rectangle pair2 = pRects.get(j);
                    // Together the two tests mean the x intervals overlap: one interval's start
                    // lies inside the other. Example: 100–150 and 120–170 overlap because 120 lies
                    // in 100–150.
                    if ((pair1.getX1() >= pair2.getX1() && pair1.getX1() <= pair2.getX2()) ||
                        (pair2.getX1() >= pair1.getX1() && pair2.getX1() <= pair1.getX2())) {
                        alignedList.add(pair2);
                    }
                }
                allAlignedLists.add(alignedList);
            }
            // Second pass: the same grouping on y intervals, that is, rectangles sharing a row.
            for (int i = 0; i < pRects.size(); i++) {
                Rectangle pair1 = pRects.get(i);
                List<Rectangle> alignedList = new LinkedList<>();
                alignedList.add(pair1);
                for (int j = i+1; j < pRects.size(); j++) {
                    Rectangle pair2 = pRects.get(j);
                    if ((pair1.getY1() >= pair2.getY1() && pair1.getY1() <= pair2.getY2()) ||
                        (pair2.getY1() >= pair1.getY1() && pair2.getY1() <= pair1.getY2())) {
                        alignedList.add(pair2);
                    }
                }
                allAlignedLists.add(alignedList);
            }

            return allAlignedLists;
        } catch(Exception e) {
            Logger.warn("Can not check rectangle alignment", e);
            return null;
        }
    }

    /**
     * Sums a score per bean; sortDetections ranks lower totals higher. Scores: non-zero pre-tax,
     * rate and amount add 1, no rate adds 2, zero pre-tax adds 3, zero VAT or zero rate adds 4, no
     * rate and no amount add 5, no pre-tax or no total add 6. Example: two beans of non-zero
     * values score 2.
     */
    private static int priorityOfInvoice(AmountDetectionIndexes invoice) {
        List<TripletBean> Triplets = invoice.infoBean;
        int result = 0;
        for (TripletBean bean : Triplets) {
            // The total is checked for each bean, so a detection without a total scores 6 per
            // bean.
            if (bean.getAMOUNT_EX_VAT_INDEX() != null && invoice.getAMOUNT_INCLUDING_VAT_INDEX() != null) {
                if ((bean.getVAT_RATE_INDEX() == null) && (bean.getVAT_AMOUNT_INDEX() == null)) {
                    result = result + 5;
                } else if (bean.getVAT_AMOUNT_INDEX() != null && BigDecimal.ZERO.compareTo(bean.getVAT_AMOUNT_INDEX()) == 0) {
                    result = result + 4;
                } else if (bean.getVAT_RATE_INDEX() != null && BigDecimal.ZERO.compareTo(bean.getVAT_RATE_INDEX()) == 0) {
                    result = result + 4;
                } else if ((bean.getAMOUNT_EX_VAT_INDEX() != null) && (BigDecimal.ZERO.compareTo(bean.getAMOUNT_EX_VAT_INDEX()) != 0)) {
                    if (bean.getVAT_RATE_INDEX() == null) {
                        result = result + 2;
                    } else {
                        result++;
                    }
                } else {
                    result = result + 3;
                }
            } else {
                result = result + 6;
            }
        }
        return result;
    }

    /*
     * French decimal format, parsing to BigDecimal
     */
    private static DecimalFormat getDecimalFormatter() {
        // Parsing follows Locale.FRANCE conventions, with a comma as decimal separator.
        // setParseBigDecimal makes parse return BigDecimal, which every cast in this class relies
        // on.
        Locale locale = Locale.FRANCE;
        DecimalFormat numberFormat = (DecimalFormat) DecimalFormat.getInstance(locale);
        numberFormat.setParseBigDecimal(true);
        return numberFormat;
    }

    /*
     * Check if a triplet is valid
     */
    private static boolean isTripletGood(BigDecimal taux, BigDecimal ht, BigDecimal tva, Configuration conf) {
         // Returning early avoids the ArithmeticException that BigDecimal.divide throws for a zero
         // divisor.
         if(BigDecimal.ZERO.compareTo(ht) == 0) return false;
         // Both checks must pass. The rate implied by VAT / pre-tax (four decimals, HALF_UP, times
         // 100) must match the stated rate within app.engine.authorizedError.VatRate, default
         // 0.075. Rate × pre-tax / 100, in doubles, must match VAT within
         // app.engine.authorizedError.VatAmount, default 0.01. Example: pre-tax 100, VAT 20, rate
         // 20 passes; rate 5.5 fails.
         BigDecimal vatRate = tva.divide(ht, 4, RoundingMode.HALF_UP).multiply(BigDecimal.valueOf(100.0));
        boolean comp = DataUtil.almostEqual(vatRate, taux,
            new BigDecimal(conf.getDouble("app.engine.authorizedError.VatRate", 0.075)));

        Double calculatedVatAmount = ((taux.doubleValue() * ht.doubleValue()) / 100);
        boolean compVatAmount = DataUtil.almostEqual(tva.doubleValue(), calculatedVatAmount,
                conf.getDouble("app.engine.authorizedError.VatAmount", 0.01));
        return (comp && compVatAmount);
    }

    /**
     * Walks the cartesian product of the groups like an odometer: one cursor per group, the last
     * advancing fastest, each tuple of current triplets going to generateAmountDetections.
     * Example: groups of sizes 2 and 3 give six tuples, (0,0), (0,1), (0,2), (1,0) and so on. The
     * loop ends when the first cursor passes its group's end, so an empty first group yields
     * nothing.
     */
    private List<AmountDetectionIndexes> generatePartCombinations(List<List<TripletInfo>> input, List<ParsedDetection> pTTCs) {
        if (input == null) return new ArrayList<>();
        int[] cursorList = new int[input.size()];
        List<AmountDetectionIndexes> result = new LinkedList<>();
        for (int i = 0; i < input.size(); i++) {
            cursorList[i] = 0;
        }
        while (cursorList[0] < input.get(0).size()) {
            List<TripletInfo> tripletList = new LinkedList<>();
            for (int index = 0; index < cursorList.length; index++) {
                if (input.get(index).size() > cursorList[index]) {
                    tripletList.add(input.get(index).get(cursorList[index]));
                }
            }
            result.addAll(generateAmountDetections(tripletList, pTTCs));
            cursorList[cursorList.length - 1]++;
            // Carries run from the last cursor down to index 1 in one pass, so an overflow can
            // ripple through several positions in a single step.
            for (int index = cursorList.length - 1; index > 0; index--) {
                if (cursorList[index] >= input.get(index).size()) {
                    cursorList[index] = 0;
                    cursorList[index - 1]++;
                }
            }
        }
        return result;
    }

    /**
     * Enumerates every non-empty subset of groups, up to min(group count,
     * template.getMaxVatRates()) groups, in increasing index order. For each subset it tries every
     * choice of one triplet per group. Example: three groups with a limit of 2 visit {0}, {1},
     * {2}, {0,1}, {0,2}, {1,2}. The template must be non-null.
     */
    private List<AmountDetectionIndexes> GenerateCombinations(List<List<TripletInfo>> input, Template template, List<ParsedDetection> pTTCs) {
        List<AmountDetectionIndexes> result = new LinkedList<>();
        // DataUtil.cleanList runs on the group list before its size is read, so the counts below
        // use whatever list it leaves.
        DataUtil.cleanList(input);
        int maxCombinaitionSize = Math.min(input.size(), template.getMaxVatRates());
        for (int i = 0; i < maxCombinaitionSize; i++) {

            // For subset size i + 1 the cursors start at 0, 1, …, i, the first subset in
            // lexicographic order.
            int[] cursorList = new int[i + 1];
            for (int y = 0; y <= i; y++) {
                cursorList[y] = y;
            }
            // The first cursor may go up to size − (i + 1), leaving room for the larger indices
            // that follow it.
            while (cursorList[0] < input.size() - i) {
                List<List<TripletInfo>> temp = new LinkedList<>();
                for (int z = 0; z < cursorList.length; z++){
                    temp.add(input.get(cursorList[z]));
                }

                result.addAll(generatePartCombinations(temp, pTTCs));
                cursorList[cursorList.length - 1]++;
                int c = cursorList.length - 1;
                for (int inc = cursorList.length - 1; inc > 0; inc--) {
                    // The cursor at position inc overflows on reaching size − (subset size − 1) +
                    // inc; it then bumps the cursor before it, and c records the leftmost position
                    // changed. Example: three groups, subset size 2: after {0,2} the second cursor
                    // hits 3 and the first becomes 1.
                    if (cursorList[inc] >= (input.size() - (cursorList.length - 1)) + inc) {
                        cursorList[inc - 1]++;
                        c = inc - 1;
                    }

                }
                // Every cursor right of c becomes one more than its left neighbour, keeping
                // indices strictly increasing; cursors [1,3] become [1,2].
                for (int y = c + 1; y < cursorList.length; y++) {
                    cursorList[y] = cursorList[y - 1] + 1;
                }
            }
        }
        // The count logged is taken before deduplication and sorting.
        Logger.info("Detections gardees : " + result.size());
        return result;
    }

}
