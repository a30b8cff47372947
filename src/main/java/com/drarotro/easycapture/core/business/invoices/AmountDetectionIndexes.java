/*
 * Bundles the detections for one named page: the VAT triplets, the amount-including-VAT detection
 * and its tax-line values, all set once by the Jackson creator. Its one computed value is the
 * amount including VAT, read from that detection's display text and parsed with French number
 * formatting into a BigDecimal.
 */
package com.drarotro.easycapture.core.business.invoices;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.common.utils.DataUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.List;
import java.util.Locale;

public class AmountDetectionIndexes {
    private final String name;

    private final int numPage;

    public final List<TripletInfo> Triplets;

    public final FrIndexInfo AMOUNT_INCLUDING_VAT_INDEX;

    public final List<TripletBean> infoBean;

    @JsonCreator
    public AmountDetectionIndexes(@JsonProperty("name") String name,
                                  @JsonProperty("numPage") int numPage,
                                  @JsonProperty("Triplets") List<TripletInfo> Triplets,
                                  @JsonProperty("AMOUNT_INCLUDING_VAT_INDEX") FrIndexInfo AMOUNT_INCLUDING_VAT_INDEX,
                                  @JsonProperty("infoBean") List<TripletBean> infoBean) {
        this.name = name;
        this.numPage = numPage;
        this.Triplets = Triplets;
        this.AMOUNT_INCLUDING_VAT_INDEX = AMOUNT_INCLUDING_VAT_INDEX;
        this.infoBean = infoBean;
    }

    public List<TripletBean> getInfoBean() {
        return infoBean;
    }

    /**
     * Each instance builds its own formatter when it is constructed, so no DecimalFormat object is
     * shared between instances, and JsonIgnore keeps the formatter out of JSON.
     */
    @JsonIgnore
    private DecimalFormat decimalFormat = getDecimalFormatter();

    private static DecimalFormat getDecimalFormatter() {
        Locale locale = Locale.FRANCE;
        DecimalFormat numberFormat = (DecimalFormat) DecimalFormat.getInstance(locale);
        // With this flag, parse returns a BigDecimal rather than a Long or Double, and the cast in
        // getAMOUNT_INCLUDING_VAT_INDEX depends on that.
        numberFormat.setParseBigDecimal(true);
        return numberFormat;
    }

    @JsonIgnore
    public BigDecimal getAMOUNT_INCLUDING_VAT_INDEX() {

        String ttcString = DataUtil.prepareBigDec(AMOUNT_INCLUDING_VAT_INDEX.getValueAff());

        // DecimalFormat.parse reads the leading number and ignores any trailing text, so "1234,56
        // EUR" gives 1234.56. Only text that does not start with a number throws, and that case
        // yields 0.0.
        try {
            // French locale format: comma as decimal separator
            return (BigDecimal) decimalFormat.parse(ttcString);
        } catch (ParseException e) {
            return BigDecimal.valueOf(0.0);
        }
    }

    @Override
    public String toString() {
        return "FrTvaInfo{" +
                "name='" + name + '\'' +
                ", numPage=" + numPage +
                ", bean=" + infoBean +
                ", AMOUNT_INCLUDING_VAT_INDEX=" + AMOUNT_INCLUDING_VAT_INDEX +
                '}';
    }
}
