/*
 * Describes one kind of accounting ledger: its name, a LEDGERTYPE category and whether its amounts
 * count as positive. Jackson builds it through the annotated constructor. Jongo stores it in
 * MongoDB and maps id to the _id field as an ObjectId.
 */
package com.drarotro.easycapture.core.model.accounting;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.jongo.marshall.jackson.oid.MongoId;
import org.jongo.marshall.jackson.oid.MongoObjectId;

public class LedgerType {
    public enum LEDGERTYPE {
        PURCHASE, SALES, BANK, PAYROLL, FUND, MISCELLANEOUS_OPERATION, ANOUVEAU, OTHER
    }

    /**
     * Held as a String in Java, while Jongo treats it as the MongoDB ObjectId _id.
     */
    @MongoObjectId
    @MongoId
    private String id;

    private String name;
    private LEDGERTYPE ledgertype;
    //In accounting a ledger can have a positive or negative value.
    private boolean positive;

    /**
     * A JSON object without "positive" leaves the primitive false, so such a ledger counts as
     * negative.
     */
    @JsonCreator
    public LedgerType(@JsonProperty("id") String id, @JsonProperty("name") String name,
                      @JsonProperty("positive") boolean positive, @JsonProperty("ledgertype") LEDGERTYPE ledgertype) {
        this.id = id;
        this.name = name;
        this.positive = positive;
        this.ledgertype = ledgertype;
    }

    /**
     * Named getPositive rather than isPositive. Jackson still maps it to the "positive" property,
     * which matches the constructor parameter.
     */
    public boolean getPositive() {
        return positive;
    }

    public void setPositive(boolean positive) {
        this.positive = positive;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public LEDGERTYPE getLedgertype() {
        return ledgertype;
    }

    public void setLedgertype(LEDGERTYPE ledgertype) {
        this.ledgertype = ledgertype;
    }

}
