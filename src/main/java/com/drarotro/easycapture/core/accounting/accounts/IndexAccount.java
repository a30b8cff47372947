/*
 * Holds a reference to an index together with a unit id, a VAT binding value, a total flag and a
 * multiplier, built by Jackson or directly, as LinkedOrderEntry does. The constructor turns a null
 * multiplier into 1.0, and clone goes through a private copy constructor that reuses that rule.
 */
package com.drarotro.easycapture.core.accounting.accounts;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class IndexAccount {

    private String indexID;
    private int idUnit;
    private double vatBind=-1;
    private boolean total = false;
    private Double multiplier = null;

    @JsonCreator
    public IndexAccount(@JsonProperty("indexID") String indexID, @JsonProperty("idUnit") int idUnit, @JsonProperty("vatBind") double vatBind, @JsonProperty("total") boolean isTotal, @JsonProperty("multiplier")Double multiplier){
       super();
        this.indexID = indexID;
        this.idUnit = idUnit;
        this.vatBind = vatBind;
        this.total = isTotal;
        // A multiplier absent from the JSON arrives as null and is stored as 1.0, so getMultiplier
        // returns a number right after construction. setMultiplier can still store null later.
        if(multiplier == null){
          this.multiplier = 1.0;
        }else{
          this.multiplier=multiplier;
        }
    }

    private IndexAccount(IndexAccount pIAccount) {
        this(pIAccount.indexID, pIAccount.idUnit, pIAccount.vatBind, pIAccount.total, pIAccount.multiplier);
    }

    /**
     * Overrides Object.clone without implementing Cloneable by building a new instance through the
     * copy constructor. The indexID String and multiplier Double are immutable, so sharing them is
     * harmless.
     */
    @Override
    public IndexAccount clone() {
        return new IndexAccount(this);
    }

    public Double getMultiplier() {
      return multiplier;
    }

    public void setMultiplier(Double multiplier) {
      this.multiplier = multiplier;
    }

    public double getVatBind() {
        return vatBind;
    }

    public void setVatBind(double vatBind) {
        this.vatBind = vatBind;
    }

    public String getIndexID() {
        return indexID;
    }

    public void setIndexID(String indexID) {
        this.indexID = indexID;
    }

    public int getIdUnit() {
	return idUnit;
    }

    public void setIdUnit(int idUnit) {
	this.idUnit = idUnit;
    }

    public boolean getTotal() {
	return total;
    }

    public void setTotal(boolean total) {
	this.total = total;
    }

}
