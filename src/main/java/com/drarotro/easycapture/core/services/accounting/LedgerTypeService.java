/*
 * Creates, updates, deletes and lists ledger types, writing an audit log entry for each change. A
 * deletion first detaches the type from buyers' ledgers and then removes it. A save decides
 * whether to log a creation or an update from whether the id was set before saving.
 */
package com.drarotro.easycapture.core.services.accounting;

import com.drarotro.easycapture.core.configuration.MessagesI18n;
import com.drarotro.easycapture.core.dao.accounting.LedgerTypeDAO;
import com.drarotro.easycapture.core.dao.corporate.BuyerDAO;
import com.drarotro.easycapture.core.model.accounting.LedgerType;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.logs.LogService;

import javax.inject.Inject;

public class LedgerTypeService {

	private final LedgerTypeDAO ledgerTypeDAO;
	private final BuyerDAO buyerDAO;
	private final LogService logService;
	private final MessagesI18n messageI18n;

	@Inject
	public LedgerTypeService(LedgerTypeDAO ledgerTypeDAO, BuyerDAO buyerDAO, LogService logService,
			MessagesI18n messageI18n) {
		this.buyerDAO = buyerDAO;
		this.ledgerTypeDAO = ledgerTypeDAO;
		this.logService = logService;
		this.messageI18n = messageI18n;
	}

	public void delete(String ledgerTypeID, OBUser user) {
		// A null or empty id, or an id with no stored type, makes the call a no-op with no log
		// entry.
		if (ledgerTypeID == null || ledgerTypeID.isEmpty()) {
			return;
		}
		LedgerType ledgerType = ledgerTypeDAO.getByID(ledgerTypeID);
		if (ledgerType == null) {
			return;
		}
		// Buyer ledgers are detached from the type before the type itself is deleted. The name
		// used in the log was read above, before the deletion.
		buyerDAO.removeLedgersFromType(ledgerTypeID);
		ledgerTypeDAO.delete(ledgerTypeID);
		logService
				.sendAddLog(new Log(messageI18n.getMessage("log.message.ledgerType.delete") + " : "
						+ ledgerType.getName(), Log.ACTION.DELETE, Log.TOPIC.LEDGER_TYPE, ledgerTypeID, user.getLogin()));
	}

	public void save(LedgerType ledgerType, OBUser user) {
		if (ledgerType == null) {
			return;
		}
		// Creation is decided before the save, because the id is read again after it. For example,
		// an id of "" gives creation = true and an ADD entry.
		boolean creation = ledgerType.getId() == null || ledgerType.getId().isEmpty();
		ledgerTypeDAO.save(ledgerType);
		if (creation) {
			logService.sendAddLog(new Log(messageI18n.getMessage("log.message.ledgerType.creation") + " : "
					+ ledgerType.getName(), Log.ACTION.ADD, Log.TOPIC.LEDGER_TYPE, ledgerType.getId(), user.getLogin()));
		} else {
			logService.sendAddLog(new Log(messageI18n.getMessage("log.message.ledgerType.update") + " : "
					+ ledgerType.getName(), Log.ACTION.UPDATE, Log.TOPIC.LEDGER_TYPE, ledgerType.getId(), user.getLogin()));
		}
	}

	public Iterable<LedgerType> getAll() {
		return ledgerTypeDAO.getAll();
	}
}
