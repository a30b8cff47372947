/*
 * Data bean that Jackson builds from a JSON object describing a third party. It carries identity
 * numbers, contact details, address and status, plus accounting setup, ledgers, financial periods,
 * templates and document types. Instances are created only through the private @JsonCreator
 * constructor. That constructor maps mostly capitalised JSON keys onto the public fields, which
 * callers then read directly. corporateNumber is filled through the constructor, while @JsonIgnore
 * keeps Jackson from handling that field itself.
 */
package com.drarotro.easycapture.core.model.bean;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.FinancialPeriod;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.Ledger;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AAnalyticalBreakdown;
import com.drarotro.easycapture.core.accounting.configuration.AccountingConfiguration;
import com.drarotro.easycapture.core.model.part.AThirdPart;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.Template;

import java.util.List;

public class ThirdPartValidationBean implements DataBean {

    public String id;
    public String name;
    /**
     * Set only from the "CorporateNumber" constructor argument; the annotation excludes the field
     * from Jackson's own field handling.
     */
    @JsonIgnore
    public String corporateNumber;
    public String phoneNumber;
    public String faxNumber;
    public String tvaIntra;
    public String siret;
    /**
     * Filled from the "Mail" key, not "Email".
     */
    public String email;
    public String ULCPath;
    public AThirdPart.STATUS_CORPORATE status;
    public List<AdditionalInformation> additionalInformations;
    public List<FinancialPeriod> financialPeriods;
    public List<Ledger> ledgers;
    /**
     * These three fields are capitalised, unlike the rest, and are filled from the "City",
     * "ZipCode" and "Address" keys.
     */
    public String City;
    public String ZipCode;
    public String Address;
    /**
     * Filled from the lower-case plural key "thirdParts", unlike the capitalised keys used
     * elsewhere.
     */
    public List<ThirdPart> thirdPart;
    public List<Template> templates;
    public List<DocumentType> docTypes;
    public AccountingConfiguration accountingConfiguration;
    public AAnalyticalBreakdown analyticalBreakdown;

    /**
     * Jackson passes each named key to its parameter; absent keys arrive as null. "Status" must
     * name an enum constant, or deserialization fails.
     */
    @JsonCreator
    private ThirdPartValidationBean(@JsonProperty("Id") String id,
                                    @JsonProperty("CorporateNumber") String corporateNumber,
                                    @JsonProperty("Name") String name,
                                    @JsonProperty("TvaIntra") String tvaIntra,
                                    @JsonProperty("Siret") String siret,
                                    @JsonProperty("PhoneNumber") String phoneNumber,
                                    @JsonProperty("FaxNumber") String faxNumber,
                                    @JsonProperty("Status") AThirdPart.STATUS_CORPORATE status,
                                    @JsonProperty("Mail") String email,
                                    @JsonProperty("ULCPath") String ULCPath,
                                    @JsonProperty("AdditionalInformations") List<AdditionalInformation> additionalInformations,
                                    @JsonProperty("thirdParts") List<ThirdPart> thirdParts,
                                    @JsonProperty("City") String city,
                                    @JsonProperty("ZipCode") String zipCode,
                                    @JsonProperty("Address") String address,
                                    @JsonProperty("FinancialPeriods") List<FinancialPeriod> financialPeriods,
                                    @JsonProperty("Ledgers") List<Ledger> ledgers,
                                    @JsonProperty("AccountingConfiguration") AccountingConfiguration accountingConfiguration,
                                    @JsonProperty("AnalyticalBreakdown") AAnalyticalBreakdown analyticalBreakdown,
                                    @JsonProperty("Templates") List<Template> templates,
                                    @JsonProperty("DocTypes") List<DocumentType> docTypes) {
        this.id = id;
        this.corporateNumber = corporateNumber;
        this.name = name;
        this.status = status;
        this.additionalInformations = additionalInformations;
        this.phoneNumber = phoneNumber;
        this.faxNumber = faxNumber;
        this.tvaIntra = tvaIntra;
        this.siret = siret;
        this.email = email;
        this.ULCPath = ULCPath;
        this.thirdPart = thirdParts;
        // Assigned without this. because the parameters are lower case and so do not shadow these
        // capitalised fields.
        City = city;
        ZipCode = zipCode;
        Address = address;
        this.financialPeriods = financialPeriods;
        this.ledgers = ledgers;
        this.accountingConfiguration = accountingConfiguration;
        this.analyticalBreakdown = analyticalBreakdown;
        this.docTypes = docTypes;
        this.templates = templates;
    }

}
