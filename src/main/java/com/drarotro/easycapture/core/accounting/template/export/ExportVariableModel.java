/*
 * Base description of an export variable: an id, a display name, an id to bind, and a
 * CONTEXT_VARIABLE. Each string constant equals its own name, so it can be stored and compared as
 * plain text. VALUE_FIX_POSITION_BEFORE and VALUE_FIX_POSITION_AFTER are fill positions checked by
 * ExportVariable when padding. Jackson builds instances through the annotated constructor from the
 * properties idVariable, name, idToBind and context.
 */
package com.drarotro.easycapture.core.accounting.template.export;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class ExportVariableModel {
    
    /**
     * Each key is identical to its constant name, so renaming the constant is safe only if its
     * string value stays the same for data already stored.
     */
    public static final String DUE_DATE_VARIABLE = "DUE_DATE_VARIABLE";
    /**
     * ExportVariable tests only for BEFORE, so AFTER, null-free unknown values and any other
     * string all pad on the right.
     */
    public static final String VALUE_FIX_POSITION_AFTER = "VALUE_FIX_POSITION_AFTER";
    public static final String VALUE_FIX_POSITION_BEFORE = "VALUE_FIX_POSITION_BEFORE";
    public static final String ENTRY_DATE_VARIABLE = "ENTRY_DATE_VARIABLE";
    public static final String EXPORT_DATE_VARIABLE = "EXPORT_DATE_VARIABLE";
    public static final String DEBIT_VARIABLE = "DEBIT_VARIABLE";
    public static final String THIRDPART_VARIABLE = "THIRDPART_VARIABLE";
    public static final String CREDIT_VARIABLE = "CREDIT_VARIABLE";
    public static final String BUYER_VARIABLE = "BUYER_VARIABLE";
    public static final String LABEL_VARIABLE = "LABEL_VARIABLE";
    public static final String VAT_RATE_VARIABLE = "VAT_RATE_VARIABLE";
    public static final String PERSONAL_ACCOUNT_VARIABLE = "PERSONAL_ACCOUNT_VARIABLE";
    public static final String ACCOUNT_VARIABLE = "ACCOUNT_VARIABLE";
    public static final String PERSONALACCOUNT_OR_ACCOUNT_VARIABLE = "PERSONALACCOUNT_OR_ACCOUNT_VARIABLE";
    public static final String CURRENCY_VARIABLE = "CURRENCY_VARIABLE";
    public static final String LABEL_DEBIT_CREDIT_VARIABLE = "LABEL_DEBIT_CREDIT_VARIABLE";
    public static final String DEBIT_OR_CREDIT_VARIABLE = "DEBIT_OR_CREDIT_VARIABLE";
    public static final String PIECE_NUMBER_ENTRY_VARIABLE = "PIECE_NUMBER_ENTRY_VARIABLE";
    public static final String SENS_VARIABLE = "SENS_VARIABLE";
    public static final String ID_DMS_VARIABLE = "ID_DMS_VARIABLE";
    public static final String ID_DOCUMENT = "ID_DOCUMENT";
    public static final String FINANCIAL_PERIOD_ENDDATE = "FINANCIAL_PERIOD_ENDDATE";
    public static final String FINANCIAL_PERIOD_STARTDATE = "FINANCIAL_PERIOD_STARTDATE";
    public static final String LEDGER_NAME = "LEDGER_NAME";
    public static final String LEDGER_TYPE = "LEDGER_TYPE";
    public static final String LEDGER_CODE = "LEDGER_CODE";
    public static final String DOCUMENT_TYPE = "DOCUMENT_TYPE";
    public static final String DOCUMENT_TEMPLATE = "DOCUMENT_TEMPLATE";

    public static final String PERSONAL_ACCOUNT_NUMBER = "PERSONAL_ACCOUNT_NUMBER";
    public static final String ACCOUNT_NUMBER = "ACCOUNT_NUMBER";
    public static final String ACCOUNT_LABEL = "ACCOUNT_LABEL";

    public static final String ACCOUNT_ADDITIONAL_INFORMATION = "ACCOUNT_ADDITIONAL_INFORMATION";

    public static final String ANALYTIC_AMOUNT = "ANALYTIC_AMOUNT";
    public static final String ANALYTIC_PERCENT = "ANALYTIC_PERCENT";
    public static final String ANALYTIC_PLAN_CODE = "ANALYTIC_PLAN_CODE";
    public static final String ANALYTIC_PLAN_NAME = "ANALYTIC_PLAN_NAME";
    public static final String ANALYTIC_SECTION_NAME = "ANALYTIC_SECTION_NAME";
    public static final String ANALYTIC_SECTION_GROUP_NAME = "ANALYTIC_SECTION_GROUP_NAME";
    public static final String ANALYTIC_SECTION_CODE = "ANALYTIC_SECTION_CODE";
    public static final String DOCUMENT_PERSONAL_ACCOUNT_NUMBER = "DOCUMENT_PERSONAL_ACCOUNT_NUMBER";
    public static final String DOCUMENT_GENERAL_ACCOUNT_NUMBER = "DOCUMENT_GENERAL_ACCOUNT_NUMBER";
    public static final String LINE_NUMBER_IN_ENTRY = "LINE_NUMBER_IN_ENTRY";

    /**
     * Jackson reads and writes enum values by constant name, so renaming a constant makes stored
     * documents that use the old name unreadable.
     */
    public enum CONTEXT_VARIABLE{
        ACCOUNT,
        ENTRY,
        ANALYTICALBREAKDOWN,
        LEDGER,
        FINANCIALPERIOD,
        DOCUMENT,
        BUYER,
        THIRDPART,
        BUNDLE;
    }

    /**
     * idVariable and idToBind are separate keys. The constructor stores all four fields as given,
     * with no checks for null or empty values.
     */
    private String idVariable;
    private String name;
    private String idToBind;
    private CONTEXT_VARIABLE context;

    /**
     * Called by Jackson and, through super, by ExportVariable, so every subclass sets these four
     * fields here.
     */
    @JsonCreator
    public ExportVariableModel(@JsonProperty("idVariable") String idVariable, @JsonProperty("name") String name, @JsonProperty("idToBind") String idToBind, @JsonProperty("context") CONTEXT_VARIABLE context) {
        this.idVariable = idVariable;
        this.name = name;
        this.idToBind = idToBind;
        this.context = context;
    }


    public String getIdVariable() {
        return idVariable;
    }

    public void setIdVariable(String pIdVariable) {
        this.idVariable = pIdVariable;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdToBind() {
        return idToBind;
    }

    public void setIdToBind(String idToBind) {
        this.idToBind = idToBind;
    }

    /**
     * Null when the JSON had no context property, since the constructor stores it unchecked.
     */
    public CONTEXT_VARIABLE getContext() {
        return context;
    }

    public void setContext(CONTEXT_VARIABLE context) {
        this.context = context;
    }
}
