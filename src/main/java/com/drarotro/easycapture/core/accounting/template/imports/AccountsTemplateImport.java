/*
 * Abstract base for accounting import templates, adding an analytical-breakdown switch and a
 * ventilation mode to the fields kept by AccountingConnectorTemplate. Jackson chooses the concrete
 * subclass from the JSON property type, which must hold one of the five registered names. It then
 * calls that subclass's creator, which reaches the constructor here. Subclasses that have an
 * export counterpart override generateAssociatedExportTemplate; the rest inherit a null result.
 */
package com.drarotro.easycapture.core.accounting.template.imports;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.accounting.template.AccountingConnectorTemplate;
import com.drarotro.easycapture.core.accounting.template.export.AccountingExportTemplate;
import com.drarotro.easycapture.core.accounting.template.imports.txtcsv.AccountsTemplateImportTxtCSV;

/**
 * EXISTING_PROPERTY makes Jackson read the type id from the object's own type property rather than
 * add a separate one, so each subclass's type value has to equal its name below.
 */
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.EXISTING_PROPERTY,
        property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = AccountsTemplateImportXML.class, name = "AccountsTemplateImportXML"),
        @JsonSubTypes.Type(value = AccountsTemplateImportTxtCSV.class, name = "AccountsTemplateImportTxtCSV"),
        @JsonSubTypes.Type(value = AccountsTemplateImportBDDSQL.class, name = "AccountsTemplateImportBDDSQL"),
        @JsonSubTypes.Type(value = AccountsTemplateImportSageOM.class, name = "AccountsTemplateImportSageOM"),
        @JsonSubTypes.Type(value = AccountsTemplateImportSageOMC.class, name = "AccountsTemplateImportSageOMC")
})
public abstract class AccountsTemplateImport extends AccountingConnectorTemplate {

    public enum VENTILATION_MODE {
        PLAN, SECTION
    }

    private boolean analyticalBreakdownActivate = false;

    private VENTILATION_MODE ventilationWay = VENTILATION_MODE.PLAN;

    // The parameters go up in a different order than they arrive: id, name, templateDefault, type,
    // then the crypted flag.
    @JsonCreator
    public AccountsTemplateImport(@JsonProperty("Id") String id, @JsonProperty("name") String name,
                                  @JsonProperty("templateDefault") boolean templateDefault,
                                  @JsonProperty("analyticalBreakdownActivate") boolean analyticalBreakdownActivate,
                                  @JsonProperty("ventilationWay") VENTILATION_MODE ventilationWay,
                                  @JsonProperty("type") String type,
                                  @JsonProperty("crypted") boolean pCrypted) {
        super(id, name, templateDefault, type, pCrypted);
        this.analyticalBreakdownActivate = analyticalBreakdownActivate;
        // A missing or null ventilationWay leaves the PLAN default in place, so a JSON template
        // without the key reads back as PLAN.
        if(ventilationWay != null){
            this.ventilationWay = ventilationWay;
        }
    }

    public boolean getAnalyticalBreakdownActivate() {
        return analyticalBreakdownActivate;
    }

    public void setAnalyticalBreakdownActivate(boolean analyticalBreakdownActivate) {
        this.analyticalBreakdownActivate = analyticalBreakdownActivate;
    }

    public VENTILATION_MODE getVentilationWay() {
        return ventilationWay;
    }

    // Unlike the constructor, this stores the given value without falling back to PLAN.
    public void setVentilationWay(VENTILATION_MODE ventilationWay) {
        this.ventilationWay = ventilationWay;
    }

    // Null means no export template is tied to this import, so callers have to handle a null
    // result.
    public AccountingExportTemplate generateAssociatedExportTemplate() {
        return null;
    }
}
