/*
 * An abstract Account base for third-party accounts that carry a personal account number and a
 * discount rate besides the general account number held by Account. There are two matching rules:
 * the string form needs the generic number to equal getAccountNumber and the personal number to
 * match, while the Account form needs both personal numbers set, the superclass match, and then
 * equal personal numbers. getDisplayedAccount exposes the personal number, which
 * DiscountRateAccount.isSameAccount compares against. Jackson picks the concrete subclass from the
 * existing "type" property.
 */
package com.drarotro.easycapture.core.accounting.accounts.personal;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AVentilateGrid;
import com.drarotro.easycapture.core.model.bean.AdditionalInformation;

import java.util.List;

@JsonTypeInfo(use= JsonTypeInfo.Id.NAME,include= JsonTypeInfo.As.EXISTING_PROPERTY,property="type")
public abstract class PersonalAccount extends Account {

    public String  getPersonalAccountNumber() {
        return personalAccountNumber;
    }

    public void setPersonalAccountNumber(String pPersonalAccountNumber) {
        personalAccountNumber = pPersonalAccountNumber;
    }

    private String personalAccountNumber;

    private double discountRate;

    @JsonCreator
    public PersonalAccount(@JsonProperty("Id")                                  String id,
                           @JsonProperty("accountNumber")                       String accountNumber,
                           @JsonProperty("label")                               String label,
                           @JsonProperty("buyerID")                             String buyerID,
                           @JsonProperty("status")                              Account.STATUS_ACCOUNT status,
                           @JsonProperty("additionnalInfos")                    List<AdditionalInformation> additionnalInfos,
                           @JsonProperty("isImported")                            boolean isImported,
                           @JsonProperty("personalAccountNumber")                 String personalAccountNumber,
                           @JsonProperty("ventilateGrid")                       AVentilateGrid ventilateGrid,
                           @JsonProperty("isVentilable")                        boolean isVentilable,
                           @JsonProperty("discountRate")                        double discountRate,
                           @JsonProperty("type")                                String type) {
        // The personal number and discount rate stay in this class; every other property goes to
        // Account.
        super(id, accountNumber, label,buyerID, status,additionnalInfos, isImported,ventilateGrid,isVentilable,type);
        this.personalAccountNumber = personalAccountNumber;
        this.discountRate = discountRate;
    }

    @Override
    public boolean isSameAccountNumber(String accountNumber, String genericAccountNumber) {
        // The first argument is the personal number and the second is the generic one. Example:
        // with account number "411" and personal "C001", ("C001", "411") gives true and ("411",
        // "C001") gives false. An empty generic number or an unset personal number gives false.
        if (genericAccountNumber==null || genericAccountNumber.isEmpty() ||  getPersonalAccountNumber()==null)
            return false ;

        return (getAccountNumber().equals(genericAccountNumber) && getPersonalAccountNumber().equals(accountNumber));
    }

    @Override
    public boolean isSameAccountNumber(Account pAccount) {
        // A non-personal account never matches, even if its general number is equal.
        if ( !(pAccount instanceof PersonalAccount)) {
            return false;
        }
        PersonalAccount personalAccount = (PersonalAccount)pAccount;
        // The null checks come before the superclass comparison, so accounts without a personal
        // number never match.
        if (personalAccount.getPersonalAccountNumber() == null || this.getPersonalAccountNumber() == null)  {
            return false;
        }

        // The general part must match first, and then the personal numbers decide.
        if (super.isSameAccountNumber(pAccount)) {
            return (this.getPersonalAccountNumber().equals(personalAccount.getPersonalAccountNumber()));
        } else {
            return false;
        }
    }

    public double getDiscountRate() {
        return discountRate;
    }

    public void setDiscountRate(double discountRate) {
        this.discountRate = discountRate;
    }

    @Override
    public String getDisplayedAccount() {
        // This may be null when no personal number was given, and then isSameAccount in
        // DiscountRateAccount gives false.
        return this.personalAccountNumber;
    }
}
