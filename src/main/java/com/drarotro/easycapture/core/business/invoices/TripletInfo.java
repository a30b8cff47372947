/*
 * Groups the three amount detections of one VAT line and lets callers fetch one by its field name.
 * Only the rate can be reassigned after construction.
 */
package com.drarotro.easycapture.core.business.invoices;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class TripletInfo {

    public final FrIndexInfoAmount AMOUNT_EX_VAT_INDEX;
    public FrIndexInfoAmount VAT_RATE_INDEX;
    public final FrIndexInfoAmount VAT_AMOUNT_INDEX;


    @JsonCreator
    public TripletInfo(@JsonProperty("AMOUNT_EX_VAT_INDEX") FrIndexInfoAmount AMOUNT_EX_VAT_INDEX,
                       @JsonProperty("VAT_RATE_INDEX") FrIndexInfoAmount VAT_RATE_INDEX,
                       @JsonProperty("VAT_AMOUNT_INDEX") FrIndexInfoAmount VAT_AMOUNT_INDEX) {
        this.AMOUNT_EX_VAT_INDEX = AMOUNT_EX_VAT_INDEX;
        this.VAT_RATE_INDEX = VAT_RATE_INDEX;
        this.VAT_AMOUNT_INDEX = VAT_AMOUNT_INDEX;

    }


    /**
     * Maps the exact field name to its detection and returns null for any other string. A null id
     * throws NullPointerException from the String switch.
     */
    public FrIndexInfo getIdIndex(String id) {
        switch (id) {
            case "AMOUNT_EX_VAT_INDEX":
                return AMOUNT_EX_VAT_INDEX;
            case "VAT_RATE_INDEX":
                return VAT_RATE_INDEX;
            case "VAT_AMOUNT_INDEX":
                return VAT_AMOUNT_INDEX;
            default:
                return null;
        }
    }


}
