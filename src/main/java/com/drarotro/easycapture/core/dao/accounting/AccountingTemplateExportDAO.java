package com.drarotro.easycapture.core.dao.accounting;

import com.drarotro.easycapture.core.accounting.template.export.AccountingExportTemplate;
import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;

/**
 * Only one export template is meant to be marked used. changeTemplateUsed clears isUsed everywhere
 * and then sets it on the given ID, and getDefault falls back to a predefined template.
 * removeDocumentTypeFromExportTemplates acts on every template, not just the used one.
 */
public interface AccountingTemplateExportDAO extends IGenericMongoDAO<AccountingExportTemplate> {

  /**
   * Return all templates of a certain type
   *
   * @param type the type of templates returned
   * @param <T>  the type of the templateClass wanted
   *
   * @return a list of accountingExportTemplate
   */
  <T> Iterable<T> getByType(Class<T> type);

  /**
   * get the default template accounting export. If none template used, return a predefined one.
   *
   * @return The default Template
   */
  AccountingExportTemplate getDefault();

  /**
   * Update isUsed attribute = to false to all accountingExportTemplate in database and set to true if templateID = pTemplateID
   *
   * @param pTemplateID {@code pTemplateID} of AccountingExportTemplate to set as used.
   *
   * @return true if templateId is changed false else.
   */
  boolean changeTemplateUsed(String pTemplateID);

  /**
   * remove all document type in export templates
   *
   * @param documentProduced documentType to remove
   */
  void removeDocumentTypeFromExportTemplates(String documentProduced);
}
