/*
 * A concrete PersonalAccount for suppliers, built like ClientAccount but tagged with its own TYPE.
 * Jackson selects this class when the existing "type" property holds that value. All other
 * properties pass unchanged to PersonalAccount, which keeps the personal account number and
 * discount rate.
 */
package com.drarotro.easycapture.core.accounting.accounts.personal;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AVentilateGrid;
import com.drarotro.easycapture.core.model.bean.AdditionalInformation;

import java.util.List;

@JsonTypeInfo(use= JsonTypeInfo.Id.NAME,include= JsonTypeInfo.As.EXISTING_PROPERTY,property="type")
public class SupplierAccount extends PersonalAccount {

    /**
     * The type id stored in "type"; it must stay distinct from ClientAccount.TYPE so the two
     * subclasses can be told apart.
     */
    public static final String TYPE = "SupplierAccount";

    public SupplierAccount(@JsonProperty("Id")                                  String id,
                           @JsonProperty("accountNumber")                       String accountNumber,
                           @JsonProperty("label")                               String label,
                           @JsonProperty("buyerID")                             String buyerID, @JsonProperty("status")                              Account.STATUS_ACCOUNT status,
                           @JsonProperty("additionnalInfos")                    List<AdditionalInformation> additionnalInfos,
                           @JsonProperty("isImported")                            boolean isImported,
                           @JsonProperty("personalAccountNumber")               String personalAccountNumber,
                           @JsonProperty("ventilateGrid")                       AVentilateGrid ventilateGrid,
                           @JsonProperty("isVentilable")                        boolean isVentilable,
                           @JsonProperty("discountRate")                        double discountRate) {
        // The type argument is fixed to TYPE no matter what the input's "type" field holds.
        super(id, accountNumber, label,buyerID,status, additionnalInfos, isImported,personalAccountNumber,ventilateGrid,isVentilable, discountRate, TYPE);
    }


}
