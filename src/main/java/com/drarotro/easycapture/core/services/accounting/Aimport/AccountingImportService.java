/*
 * Stores and loads accounts import templates, applying crypt with the shared data crypto before
 * every save and unCrypt after every load. The save-and-check path first looks for a default
 * export template. Only when none exists does it derive one from the import template, crypt it and
 * save it. It then saves the import template, writes an audit log entry, and points the buyer at
 * the import template's id and, if one was created, at the new export template's id. The read
 * methods return null or an empty list when the DAO finds nothing, so callers must handle both.
 */
package com.drarotro.easycapture.core.services.accounting.Aimport;

import com.google.common.collect.Lists;
import com.drarotro.common.SharedVariables;
import com.drarotro.common.tools.crypto.OBCrypto;
import com.drarotro.easycapture.core.accounting.template.export.AccountingExportTemplate;
import com.drarotro.easycapture.core.accounting.template.imports.AccountsTemplateImport;
import com.drarotro.easycapture.core.configuration.MessagesI18n;
import com.drarotro.easycapture.core.dao.accounting.AccountTemplateImportDAO;
import com.drarotro.easycapture.core.dao.accounting.AccountingTemplateExportDAO;
import com.drarotro.easycapture.core.dao.corporate.BuyerDAO;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.logs.LogService;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class AccountingImportService {

	private final AccountTemplateImportDAO accountTemplateImportDAO;
	private final AccountingTemplateExportDAO accountingTemplateExportDAO;
	private final LogService logService;
	private final MessagesI18n messagesI18n;
	private final OBCrypto crypto;
	private final BuyerDAO buyerDAO;

	@Inject
	public AccountingImportService(AccountTemplateImportDAO pAccountTemplateImportDAO,
			AccountingTemplateExportDAO pAccountingTemplateExportDAO, BuyerDAO pBuyerDAO, LogService logService,
			MessagesI18n messagesI18n) {
		accountTemplateImportDAO = pAccountTemplateImportDAO;
		accountingTemplateExportDAO = pAccountingTemplateExportDAO;
		buyerDAO = pBuyerDAO;
		this.logService = logService;
		this.messagesI18n = messagesI18n;
		// The crypto object comes from the shared singleton rather than from injection, so all
		// instances of this service use the same one.
		crypto = SharedVariables.getInstance().getDataCrypto();
	}

	public void saveAndCheckExportTemplate(AccountsTemplateImport template, String buyerID, OBUser user) {
		AccountingExportTemplate defaultExportTemplate = accountingTemplateExportDAO.getDefault();
		AccountingExportTemplate exportTemplate = null;
		// When a default export template already exists, exportTemplate stays null, so the buyer's
		// export template link below is left unchanged.
		if (defaultExportTemplate == null) { // If we do Not have a default export template, create it
			exportTemplate = template.generateAssociatedExportTemplate();
			// generateAssociatedExportTemplate may yield null, in which case nothing is saved and
			// the buyer keeps its current export template.
			if (exportTemplate != null) {
				exportTemplate.crypt(crypto);
				accountingTemplateExportDAO.save(exportTemplate);
			}
		}
		// The template is saved before the buyer update so that the id passed to the buyer DAO is
		// the one the template carries after being stored.
		save(template, user);

		buyerDAO.updateAccountingImportTemplate(template.getId(), buyerID);
		if (exportTemplate != null) {
			buyerDAO.updateAccountingExportTemplate(exportTemplate.getId(), buyerID);
		}
	}

	public void save(AccountsTemplateImport template, OBUser user) {
		template.crypt(crypto);
		accountTemplateImportDAO.save(template);
		// The entry is logged as UPDATE even when the template is new, and user must be non-null
		// because its login is read.
		logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.update.import.accounts"), Log.ACTION.UPDATE,
				Log.TOPIC.ACCOUNTS, template.getId(), user.getLogin()));
	}

	public AccountsTemplateImport getDefaultImportTemplates() {
		AccountsTemplateImport accountsTemplateImport = accountTemplateImportDAO.getDefault();
		if (accountsTemplateImport != null) {
			accountsTemplateImport.unCrypt(crypto);
		}
		return accountsTemplateImport;
	}

	public AccountsTemplateImport getImportTemplateById(String id) {
		AccountsTemplateImport accountsTemplateImport = accountTemplateImportDAO.getByID(id);
		if (accountsTemplateImport != null) {
			accountsTemplateImport.unCrypt(crypto);
		}
		return accountsTemplateImport;
	}

	/**
	 * A null result from the DAO becomes an empty list, and the elements are copied into a list
	 * before unCrypt so the decrypted objects are the ones returned.
	 */
	public Iterable<AccountsTemplateImport> getAll() {
		Iterable<AccountsTemplateImport> allTemplates = accountTemplateImportDAO.getAll();
		List<AccountsTemplateImport> allTemplatesList = new ArrayList<>();
		if (allTemplates != null) {
			allTemplatesList = Lists.newArrayList(allTemplates);
			allTemplatesList.forEach(t -> t.unCrypt(crypto));
		}
		return allTemplatesList;
	}

	/**
	 * Works like getAll but only for templates of the given subclass, with the element type kept
	 * as T.
	 */
	public <T extends AccountsTemplateImport> Iterable<T> getByType(Class<T> type) {
		Iterable<T> allTemplates = accountTemplateImportDAO.getByType(type);
		List<T> allTemplatesList = new ArrayList<>();
		if (allTemplates != null) {
			allTemplatesList = Lists.newArrayList(allTemplates);
			allTemplatesList.forEach(t -> t.unCrypt(crypto));
		}
		return allTemplatesList;
	}
}
