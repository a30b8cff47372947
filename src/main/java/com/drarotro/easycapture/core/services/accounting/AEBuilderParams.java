/*
 * Mutable holder that gathers what is needed to build an account entry: the document, its flat
 * indexes, the buyer, the third part, the template, the user, the accounting configuration, the
 * template parts and the analytical breakdown. Callers fill it through setters and can check
 * hasEnoughtInformation before using it. They then call mixConfiguration to merge the buyer's own
 * accounting settings into the general configuration. getAccountingTypeConfig and getTemplateID
 * derive values from the filled fields, so the template, the configuration, and either the buyer
 * or the third part must be set first. No setter validates its input, and every field starts as
 * null.
 */
package com.drarotro.easycapture.core.services.accounting;

import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AAnalyticalBreakdown;
import com.drarotro.easycapture.core.accounting.configuration.AccountingConfiguration;
import com.drarotro.easycapture.core.accounting.configuration.AccountingTypeConfig;
import com.drarotro.easycapture.core.accounting.configuration.GeneralAccountingConfiguration;
import com.drarotro.easycapture.core.accounting.entries.TemplateAEPart;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.Template;

import java.util.List;

/**
 * Used to bundle all information needed to create an {@link com.drarotro.easycapture.core.accounting.entries.AccountEntry}
 */
public class AEBuilderParams {
    private DocumentBean documentBean;
    private FlatDocumentIndexes flatDocumentIndexes;
    private Buyer buyer;
    private ThirdPart thirdPart;
    /**
     * Parent template id passed to the third part or buyer so it can resolve a concrete template
     * id in getTemplateID.
     */
    private String templateParentID;
    private GeneralAccountingConfiguration generalAccountingConfiguration;

    private OBUser user;
    private Template template;

    private List<TemplateAEPart> templateAEParts;

    private AAnalyticalBreakdown analyticalBreakdown;
    /**
     * Kept separately from the template; getAccountingTypeConfig reads the type from the template,
     * not from this field.
     */
    private DocumentType documentType;

    public AAnalyticalBreakdown getAnalyticalBreakdown() {
        return analyticalBreakdown;
    }

    public void setAnalyticalBreakdown(AAnalyticalBreakdown analyticalBreakdown) {
        this.analyticalBreakdown = analyticalBreakdown;
    }

    public List<TemplateAEPart> getTemplateAEParts() {
        return templateAEParts;
    }

    public void setTemplateAEParts(List<TemplateAEPart> templateAEParts) {
        this.templateAEParts = templateAEParts;
    }

    public Template getTemplate() {
        return template;
    }

    public void setTemplate(Template template) {
        this.template = template;
    }

    public OBUser getUser() {
        return user;
    }

    public void setUser(OBUser user) {
        this.user = user;
    }

    public GeneralAccountingConfiguration getGeneralAccountingConfiguration() {
        return generalAccountingConfiguration;
    }

    public void setGeneralAccountingConfiguration(GeneralAccountingConfiguration generalAccountingConfiguration) {
        this.generalAccountingConfiguration = generalAccountingConfiguration;
    }

    public DocumentBean getDocumentBean() {
        return documentBean;
    }

    public void setDocumentBean(DocumentBean documentBean) {
        this.documentBean = documentBean;
    }

    public FlatDocumentIndexes getFlatDocumentIndexes() {
        return flatDocumentIndexes;
    }

    public void setFlatDocumentIndexes(FlatDocumentIndexes flatDocumentIndexes) {
        this.flatDocumentIndexes = flatDocumentIndexes;
    }

    public Buyer getBuyer() {
        return buyer;
    }

    public void setBuyer(Buyer buyer) {
        this.buyer = buyer;
    }

    public ThirdPart getThirdPart() {
        return thirdPart;
    }

    public void setThirdPart(ThirdPart thirdPart) {
        this.thirdPart = thirdPart;
    }

    public String getTemplateParentID() {
        return templateParentID;
    }

    public void setTemplateParentID(String templateParentID) {
        this.templateParentID = templateParentID;
    }

    /**
     * Checks only five fields. The user, template, third part, template parent id, analytical
     * breakdown and document type may still be null, so getAccountingTypeConfig can still fail
     * even when this returns true.
     */
    public boolean hasEnoughtInformation() {
        return
                this.generalAccountingConfiguration != null
                        && this.documentBean != null
                        && this.buyer != null
                        && this.flatDocumentIndexes != null
                        && this.templateAEParts != null;
    }

    /**
     * generalAccountingConfiguration must be non-null here; a null buyer passes null to
     * getMixedConf. The field is replaced by the mixed result, so a second call mixes onto an
     * already mixed configuration.
     */
    public void mixConfiguration() {
        AccountingConfiguration buyerAccountingConfiguration = this.buyer != null ? this.buyer.getAccountingConfiguration() : null;
        this.generalAccountingConfiguration = this.generalAccountingConfiguration.getMixedConf(buyerAccountingConfiguration);
    }

    /**
     * Both generalAccountingConfiguration and template must be set, otherwise a
     * NullPointerException is thrown.
     */
    public AccountingTypeConfig getAccountingTypeConfig() {
        return this.generalAccountingConfiguration.getConfigFromDocType(this.template.getDocumentType());
    }

    /**
     * The third part takes precedence over the buyer: when both are set, only the third part is
     * asked, and when neither is set, null is returned.
     */
    public String getTemplateID(){
        if (getThirdPart() != null) {
            return getThirdPart().getTemplateID(getTemplateParentID());
        } else if (getBuyer() != null) {
            return getBuyer().getTemplateID(getTemplateParentID());
        }
        return null;
    }

    public DocumentType getDocumentType() {
        return documentType;
    }

    public void setDocumentType(DocumentType documentType) {
        this.documentType = documentType;
    }
}
