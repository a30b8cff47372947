package com.drarotro.easycapture.core.dao.accounting;

import com.drarotro.easycapture.core.accounting.template.imports.AccountsTemplateImport;
import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;

/**
 * Only one import template is meant to be marked used. changeTemplateUsed clears isUsed everywhere
 * and then sets it on the given ID. getDefault falls back to a predefined template when none is
 * marked.
 */
public interface AccountTemplateImportDAO extends IGenericMongoDAO<AccountsTemplateImport> {

  /**
   * Return all templates of a certain type
   *
   * @param type the type of templates returned
   * @param <T>  the type of the templateClass wanted
   *
   * @return a list of accountsTemplateImport
   */
  <T> Iterable<T> getByType(Class<T> type);

  /**
   * get the default template accounting import. If none template used, return a predefined one.
   *
   * @return The default Template
   */
  AccountsTemplateImport getDefault();

  /**
   * Update isUsed attribute = to false to all Template in database and set to true if templateID = pTemplateID
   *
   * @param pTemplateID The template ID
   *
   * @return true if the template used is changed, false else
   */
  boolean changeTemplateUsed(String pTemplateID);
}
