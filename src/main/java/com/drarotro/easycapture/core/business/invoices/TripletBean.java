/*
 * Holds one tax line as three BigDecimals: amount excluding VAT, VAT rate and VAT amount. In JSON
 * they travel as whole numbers, with the amounts multiplied by 100 and the rate by 10000; the Long
 * getters produce these numbers and fromJson divides them back. Two comparisons are offered: exact
 * field equality, and a tolerant match on the amount combined with an exact rate.
 */
package com.drarotro.easycapture.core.business.invoices;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;
import java.util.Objects;

public class TripletBean {
    /**
     * These scaling factors are shared by the JSON getters and fromJson. Both are powers of ten,
     * so dividing by them always terminates and divide(mul) does not throw.
     */
    @JsonIgnore
    private static final BigDecimal CURRENCY_MUL = BigDecimal.valueOf(100.0);
    @JsonIgnore
    private static final BigDecimal VAT_RATE_MUL = BigDecimal.valueOf(10000.0);

    private BigDecimal AMOUNT_EX_VAT_INDEX;
    private BigDecimal VAT_RATE_INDEX;
    private BigDecimal VAT_AMOUNT_INDEX;

    /**
     * Leaves all three values null, so the JSON getters emit null.
     */
    public TripletBean() {
    }

    public TripletBean(@JsonProperty("amountExVatCents") BigDecimal AMOUNT_EX_VAT_INDEX,
                       @JsonProperty("vatRateHundred") BigDecimal VAT_RATE_INDEX,
                       @JsonProperty("vatAmountCents") BigDecimal VAT_AMOUNT_INDEX) {

        this.AMOUNT_EX_VAT_INDEX = AMOUNT_EX_VAT_INDEX;
        this.VAT_RATE_INDEX = VAT_RATE_INDEX;
        this.VAT_AMOUNT_INDEX = VAT_AMOUNT_INDEX;

    }

    @JsonCreator
    private static TripletBean fromJson(@JsonProperty("amountExVatCents") BigDecimal amountExVatCents,
                                        @JsonProperty("vatRateHundred") BigDecimal vatRateHundred,
                                        @JsonProperty("vatAmountCents") BigDecimal vatAmountCents) {
        // For example, amountExVatCents 12345 becomes 123.45 and vatRateHundred 2000 becomes 0.2.
        // Null inputs stay null.
        return new TripletBean(unscale(amountExVatCents, CURRENCY_MUL),
                unscale(vatRateHundred, VAT_RATE_MUL),
                unscale(vatAmountCents, CURRENCY_MUL));
    }

    private static BigDecimal unscale(BigDecimal value, BigDecimal mul) {
        return value == null ? null : value.divide(mul);
    }

    @JsonIgnore
    public BigDecimal getAMOUNT_EX_VAT_INDEX() {
        return AMOUNT_EX_VAT_INDEX;
    }

    @JsonIgnore
    public BigDecimal getVAT_RATE_INDEX() {
        return VAT_RATE_INDEX;
    }

    @JsonIgnore
    public BigDecimal getVAT_AMOUNT_INDEX() {
        return VAT_AMOUNT_INDEX;
    }

    @JsonProperty("amountExVatCents")
    public Long getAmountExVatLong() {
        if (AMOUNT_EX_VAT_INDEX == null) return null;
        // longValue drops any fraction left after scaling, so 12.345 becomes 1234.5 and is written
        // as 1234.
        return AMOUNT_EX_VAT_INDEX.multiply(CURRENCY_MUL).longValue();
    }

    @JsonProperty("vatRateHundred")
    public Long getVatRateLong() {
        if (VAT_RATE_INDEX == null) return null;
        return VAT_RATE_INDEX.multiply(VAT_RATE_MUL).longValue();
    }

    @JsonProperty("vatAmountCents")
    public Long getvatAmountLong() {
        if (VAT_AMOUNT_INDEX == null) return null;
        return VAT_AMOUNT_INDEX.multiply(CURRENCY_MUL).longValue();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TripletBean that = (TripletBean) o;
        // BigDecimal.equals also compares scale, so values 2.0 and 2.00 make two beans unequal.
        // hashCode uses the same values.
        return Objects.equals(AMOUNT_EX_VAT_INDEX, that.AMOUNT_EX_VAT_INDEX)
                && Objects.equals(VAT_RATE_INDEX, that.VAT_RATE_INDEX)
                && Objects.equals(VAT_AMOUNT_INDEX, that.VAT_AMOUNT_INDEX);
    }

    /**
     * This is an overload, not an override: o must be non-null, and tolerance must be non-null
     * when both amounts exist. The amounts must both be null or both present, and must differ by
     * strictly less than tolerance: with 100 and tolerance 0.05, 99.96 matches but 99.95 does not,
     * and a zero tolerance never matches. Rates must both be null or be equal by compareTo, which
     * ignores scale. The VAT amount is not compared.
     */
    public boolean equals(TripletBean o, BigDecimal tolerance) {
        if (this == o) return true;
        if ((o.getAMOUNT_EX_VAT_INDEX() != null && this.getAMOUNT_EX_VAT_INDEX() == null) || ((o.getAMOUNT_EX_VAT_INDEX() == null && this.getAMOUNT_EX_VAT_INDEX() != null)))
            return false;

        if (o.getAMOUNT_EX_VAT_INDEX() != null && (o.getAMOUNT_EX_VAT_INDEX().compareTo(this.getAMOUNT_EX_VAT_INDEX().subtract(tolerance)) <= 0 ||
                o.getAMOUNT_EX_VAT_INDEX().compareTo(this.getAMOUNT_EX_VAT_INDEX().add(tolerance)) >= 0))
            return false;

        if ((o.getVAT_RATE_INDEX() != null && this.getVAT_RATE_INDEX() == null) || (o.getVAT_RATE_INDEX() == null && this.getVAT_RATE_INDEX() != null))
            return false;

        if ((o.getVAT_RATE_INDEX() != null && o.getVAT_RATE_INDEX().compareTo(this.getVAT_RATE_INDEX()) != 0))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + (AMOUNT_EX_VAT_INDEX != null ? AMOUNT_EX_VAT_INDEX.hashCode() : 0);
        result = 31 * result + (VAT_RATE_INDEX != null ? VAT_RATE_INDEX.hashCode() : 0);
        result = 31 * result + (VAT_AMOUNT_INDEX != null ? VAT_AMOUNT_INDEX.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "FrTvaBean{" +
                ", AMOUNT_EX_VAT_INDEX=" + AMOUNT_EX_VAT_INDEX +
                ", VAT_RATE_INDEX=" + VAT_RATE_INDEX +
                ", VAT_AMOUNT_INDEX=" + VAT_AMOUNT_INDEX +
                '}';
    }
}
