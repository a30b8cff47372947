/*
 * Extends the script parameter bag with values used for label scripts: article and repartition
 * flags, a division period with its generation id, a discount-rate flag, the current index and a
 * template. The template is kept in a field of this class, and the overridden getTemplate and
 * setTemplate use that field. On this class they therefore read and write this field, not the one
 * the base constructors assign.
 */
package com.drarotro.easycapture.core.accounting.configuration;

import com.drarotro.easycapture.core.business.flatDetections.index.AIndexInfo;
import com.drarotro.easycapture.core.template.Template;

import java.util.Date;

public class ScriptLabelParameters extends ScriptParameters {

    private boolean isArticle;
    private boolean isRepartition;
    private Date dateStartPeriodDivision;
    private Date dateEndPeriodDivision;
    private int idGenerationDivision;
    private boolean isDiscountRateGeneration;
    private AIndexInfo currentIndex;
    private Template template;

    public ScriptLabelParameters()
    {
        super();
        dateStartPeriodDivision = null;
        dateEndPeriodDivision = null;
        isArticle = false;
        isRepartition = false;
        // -1 marks that no generation division id has been set. Only this constructor assigns it,
        // so the copy constructor leaves it at the int default 0.
        idGenerationDivision = -1;
        isDiscountRateGeneration = false;
        currentIndex = null;
        template = null;
    }

    /**
     * Copies every base field through super, then copies the template into this class's own field
     * so getTemplate returns it. The label-specific fields are not taken from pParams even when it
     * is a ScriptLabelParameters: the flags start false and the dates and index start null.
     */
    public ScriptLabelParameters(ScriptParameters pParams)
    {
        super(pParams);
        template = pParams.getTemplate();
    }

    public boolean isArticle() {
        return isArticle;
    }

    public void setArticle(boolean article) {
        isArticle = article;
    }

    public boolean isRepartition() {
        return isRepartition;
    }

    public void setRepartition(boolean repartition) {
        isRepartition = repartition;
    }

    public Date getDateStartPeriodDivision() {
        return dateStartPeriodDivision;
    }

    public void setDateStartPeriodDivision(Date dateStartPeriodDivision) {
        this.dateStartPeriodDivision = dateStartPeriodDivision;
    }

    public Date getDateEndPeriodDivision() {
        return dateEndPeriodDivision;
    }

    public void setDateEndPeriodDivision(Date dateEndPeriodDivision) {
        this.dateEndPeriodDivision = dateEndPeriodDivision;
    }

    public int getIdGenerationDivision() {
        return idGenerationDivision;
    }

    public void setIdGenerationDivision(int idGenerationDivision) {
        this.idGenerationDivision = idGenerationDivision;
    }

    public boolean isDiscountRateGeneration() {
        return isDiscountRateGeneration;
    }

    public void setDiscountRateGeneration(boolean discountRateGeneration) {
        isDiscountRateGeneration = discountRateGeneration;
    }

    public com.drarotro.easycapture.core.business.flatDetections.index.AIndexInfo getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(com.drarotro.easycapture.core.business.flatDetections.index.AIndexInfo currentIndex) {
        this.currentIndex = currentIndex;
    }

    @Override
    public Template getTemplate() {
        return template;
    }

    @Override
    public void setTemplate(Template pTemplate) {
        this.template = pTemplate;
    }
}
