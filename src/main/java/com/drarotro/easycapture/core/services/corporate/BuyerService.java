/*
 * Manages buyer records and the templates attached to them across several stores. addEditBuyer is
 * the main path: it checks that the name is unique, copies generic templates for document types
 * that have none, and saves the buyer. It then compares the saved record with the copy loaded
 * before the save, so it can update renamed documents, third-party sharing, discount-rate settings
 * and templates for dropped document types. Templates are attached by copying them: the id is
 * cleared, the copy is saved, and the new id is read back. Adds, edits and removals notify
 * SharedVariables observers.
 */
package com.drarotro.easycapture.core.services.corporate;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.drarotro.common.SharedVariables;
import com.drarotro.common.request.OBRequestInfo;
import com.drarotro.easycapture.core.business.document.builder.transcoder.ATranscodValue;
import com.drarotro.easycapture.core.configuration.MessagesI18n;
import com.drarotro.easycapture.core.dao.accounting.AnalyticalBreakdownDAO;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.dao.bean.configuration.WorkflowConfigurationDao;
import com.drarotro.easycapture.core.dao.corporate.BuyerDAO;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAO;
import com.drarotro.easycapture.core.dao.corporate.keyword.TemplateKeywordDAO;
import com.drarotro.easycapture.core.dao.template.AssociatedTemplateDAO;
import com.drarotro.easycapture.core.model.exceptions.OBAlreadyProcessingException;
import com.drarotro.easycapture.core.model.exceptions.OBSimilarObjectException;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.part.AThirdPart;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.DetailTemplate;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.part.keyword.TemplateKeywords;
import com.drarotro.easycapture.core.model.part.keyword.interfaces.ITemplateKeyword;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.logs.LogService;
import com.drarotro.easycapture.core.services.template.AssociatedTemplateService;
import com.drarotro.easycapture.core.services.template.transcod.TranscodValueService;
import com.drarotro.easycapture.core.template.GenericTemplate;
import com.drarotro.easycapture.core.template.Template;
import com.drarotro.easycapture.core.template.TemplateDao;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import play.Logger;

public class BuyerService {

	private static final Logger.ALogger logger = Logger.of(BuyerService.class);

	/**
	 * Sentinel id: getBuyerByID returns the result of getOneBuyer for this value instead of
	 * looking up a record.
	 */
	private static final String ID_GET_ONE = "ID_ONE_BUYER";

	private final BuyerDAO buyerDAO;
	private final DocumentBeanDao beanDao;
	private final ThirdPartDAO thirdPartDAO;
	private final AssociatedTemplateDAO associatedTemplateDAO;
	private final TemplateDao templateDao;

	private final LogService logService;
	private final TemplateKeywordDAO templateKeywordDAO;
	private final AnalyticalBreakdownDAO analyticalBreakdownDAO;
	private final MessagesI18n messageI18n;

	private final AssociatedTemplateService associatedTemplateService;
	private final TranscodValueService transcodValueService;
	private final WorkflowConfigurationDao workflowConfigurationDao;

	@Inject
	public BuyerService(LogService logService, MessagesI18n messagesI18n, BuyerDAO buyerDAO, ThirdPartDAO thirdPartDAO,
			DocumentBeanDao beanDao, TemplateDao templateDao, AnalyticalBreakdownDAO analyticalBreakdownDAO,
			AssociatedTemplateDAO associatedTemplateDAO, TemplateKeywordDAO templateKeywordDAO,
			AssociatedTemplateService associatedTemplateService, TranscodValueService transcodValueService,
			WorkflowConfigurationDao workflowConfigurationDao) {
		this.logService = logService;
		this.messageI18n = messagesI18n;
		this.buyerDAO = buyerDAO;
		this.beanDao = beanDao;
		this.thirdPartDAO = thirdPartDAO;
		this.analyticalBreakdownDAO = analyticalBreakdownDAO;
		this.templateDao = templateDao;
		this.associatedTemplateDAO = associatedTemplateDAO;
		this.templateKeywordDAO = templateKeywordDAO;

		this.associatedTemplateService = associatedTemplateService;
		this.transcodValueService = transcodValueService;
		this.workflowConfigurationDao = workflowConfigurationDao;
	}

	public WorkflowConfigurationDao getWorkflowConfigurationDao() {
		return workflowConfigurationDao;
	}

	/**
	 * Does nothing unless both the buyer and its additional informations are non-null.
	 */
	public void updateAddditionalInfosFromValidationBean(Buyer buyer) {
		if (buyer != null && buyer.getAdditionalInformations() != null) {
			buyerDAO.updateAddditionalInfosFromValidationBean(buyer);
		}
	}

	/**
	 * The id is read after saveBuyer, and addTemplateToBuyer relies on a new buyer having an id
	 * once this returns.
	 */
	public String editBuyer(Buyer buyer) {
		buyerDAO.saveBuyer(buyer);
		return buyer.getId();
	}

	/**
	 * For each document type with no buyer template, copies every generic index template of that
	 * type onto the buyer. Example: types [A, B] where A already has a template and B has generic
	 * templates T1 and T2; two copies are added, the result is true and the buyer is saved once.
	 * With null docTypes nothing is saved, though detailsTemplates is still set to an empty list.
	 */
	public boolean completeTemplatesBuyer(Buyer buyer) {
		boolean change = false;

		if (buyer.getDetailsTemplates() == null) {
			buyer.setDetailsTemplates(new ArrayList<>());
		}
		if (buyer.getDocTypes() != null) {
			for (String type : buyer.getDocTypes()) {
				// Queries one type at a time; an empty iterator means this buyer has no template
				// for that type.
				if (!associatedTemplateDAO.getBuyerTemplatesByDocumentType(buyer, Collections.singletonList(type))
						.iterator().hasNext()) {
					Iterable<Template> genericTemplates = templateDao.getGenericIndexesTemplateByType(type);
					for (Template template : genericTemplates) {
						addTemplateToBuyer(buyer, template);
						change = true;
					}
				}
			}

			if (change) {
				// Saves once after the loop, and only when at least one template was added.
				buyerDAO.save(buyer);
			}
		}
		return change;
	}

	/**
	 * Add a template for the buyer
	 *
	 * @param buyer    owner of template
	 * @param template template to add
	 */
	public void addTemplateToBuyer(Buyer buyer, Template template) {
		// Mutates the passed template: its parentID may be set and its id is replaced by the id of
		// the saved copy.
		if (buyer != null && template != null) {
			List<ITemplateKeyword> keywords = new ArrayList<>();
			// if the entry is the generic one, set parentID as ID
			if (template.getParentID() == null) {
				// A generic template becomes the parent of its own copy. On this branch keywords
				// stay empty.
				template.setParentID(template.getId());
			} else {
				// A non-generic template takes the keywords stored under the generic constant key
				// for its parent.
				TemplateKeywords templateK = templateKeywordDAO.getKeywordsByBuyerId("CAPTURE_GENERIC_CONSTANT");

				if (templateK != null) {
					keywords = templateK.getKeywordsForTemplate(template.getParentID());
				}
			}
			// set the id to null for the new & clean instance of the template
			template.setId(null);
			// save it
			associatedTemplateDAO.save(template);
			// The buyer needs an id before keywords and transcod lists can be keyed by it, so a
			// new buyer is saved first.
			if (buyer.getId() == null) {
				editBuyer(buyer);
			}
			// create keywords
			if (!keywords.isEmpty()) {
				// Each keyword is pointed at the new copy's id before it is stored for this buyer.
				keywords.forEach(k -> k.setTemplateID(template.getId()));
				templateKeywordDAO.updateBuyerKeyword(buyer.getId(), template.getId(), keywords);
			}
			// add the display
			buyer.addAssociatedTemplate(new DetailTemplate(template,
					transcodValueService.generateTranscodExistList(template, buyer.getId(),
							ATranscodValue.CONTEXT_SOURCE.BUYER)));
		}
	}

	/**
	 * Returns null, not an empty iterable, when there is no buyer or no templatesID, so callers
	 * must check for null.
	 */
	public Iterable<Template> getTemplatesFromDocType(Buyer buyer, String type) {
		if (buyer != null && buyer.getTemplatesID() != null) {
			return associatedTemplateDAO.getBuyerTemplatesByDocumentType(buyer, Collections.singletonList(type));
		}
		return null;
	}

	/**
	 * Returns an empty list in the same case. When withAllIndexInfos is false, cleanIndexInfos is
	 * called on every loaded template before it is returned.
	 */
	public List<Template> getTemplates(Buyer buyer, boolean withAllIndexInfos) {
		if (buyer != null && buyer.getTemplatesID() != null) {
			List<Template> templates = Lists.newArrayList(associatedTemplateDAO.getTemplatesFromBuyer(buyer));
			if (!withAllIndexInfos) {
				templates.forEach(GenericTemplate::cleanIndexInfos);
			}
			return templates;
		}
		return Collections.emptyList();
	}

	/**
	 * Maps the parent id to the buyer's DetailTemplate, then loads the associated copy by that
	 * entry's own id. Returns null if the buyer is null or no entry matches.
	 */
	public Template getTemplate(Buyer buyer, String parentID) {
		if (buyer == null) {
			return null;
		}

		DetailTemplate detailTemplate = buyer.getDetailTemplateFromParentID(parentID);
		if (detailTemplate != null) {
			return associatedTemplateDAO.getByID(detailTemplate.getId());
		}

		return null;
	}

	/**
	 * Returns null for a null buyer and throws OBSimilarObjectException on a name clash.
	 * requestInfo must carry a user, because both log branches read its login.
	 */
	public String addEditBuyer(Buyer pBuyer, OBRequestInfo requestInfo) throws OBSimilarObjectException {
		if (pBuyer == null) {
			return null;
		}
		Buyer bdBuyer = null;

		// A null or blank id means a new buyer. bdBuyer then stays null and the add branch runs at
		// the end.
		if (pBuyer.id != null && !pBuyer.id.trim().isEmpty()) {
			// get old buyer (for delete old associated templates)
			bdBuyer = buyerDAO.getByID(pBuyer.id);
		}
		if (pBuyer.getName() != null && !pBuyer.getName().trim().isEmpty()) {
			// Check if buyer's name already exist
			Buyer bdBuyerName = buyerDAO.getBuyerByName(pBuyer.getName());
			// A match with the same id is the buyer editing itself. A new buyer has a null id, so
			// any buyer already using the name triggers the exception.
			if (bdBuyerName != null && !bdBuyerName.getId().equals(pBuyer.getId())) {
				throw new OBSimilarObjectException("Buyer with same name found");
			}
		}

		// remove unused information
		pBuyer.cleanAdditionalInformations();

		// Load generic templates for the document types that have no template
		// for this buyer yet
		completeTemplatesBuyer(pBuyer);

		// completeTemplatesBuyer may already have saved the buyer. This save stores the cleaned
		// fields either way.
		buyerDAO.saveBuyer(pBuyer);
		updateAddditionalInfosFromValidationBean(pBuyer);

		SharedVariables sh = SharedVariables.getInstance();
		// The same event is sent for both adds and edits.
		sh.notifyObserversByUs("BUYER_ADDED");

		if (bdBuyer != null) {

			// Update buyer name in documents
			if (bdBuyer.getName() != null && pBuyer.getName() != null && !bdBuyer.getName().equals(pBuyer.getName())) {
				beanDao.updateBuyerNameInDocument(pBuyer);
			}

			// check if we have to reset third parts shareable
			if (bdBuyer.getThirdPartSharable() != pBuyer.getThirdPartSharable()) {
				updateThirdPartSharable(pBuyer.getId(), pBuyer.getThirdPartSharable());
			}

			// Both configurations must exist. Adding or removing a configuration does not trigger
			// a discount-rate update.
			if (bdBuyer.getAccountingConfiguration() != null && pBuyer.getAccountingConfiguration() != null) {
				// In case Discount rate generation has been changed
				if (bdBuyer.getAccountingConfiguration().getApplyDiscountRate() != pBuyer.getAccountingConfiguration()
						.getApplyDiscountRate()) {
					thirdPartDAO.updateDiscountRateGeneration(Collections.singletonList(pBuyer.id),
							pBuyer.getAccountingConfiguration().getApplyDiscountRate());
				}
			}

			// Remove templates of document types no longer used by the buyer
			if (bdBuyer.getDocTypes() != null && pBuyer.getDocTypes() != null
					&& bdBuyer.getDocTypes().stream().anyMatch(d -> !pBuyer.getDocTypes().contains(d))) {
				// Runs only if at least one previous document type was dropped. It collects the
				// parent ids of detail templates whose copy is missing or whose type is no longer
				// listed. Example: types [A, B] become [A], so B's templates are collected.
				List<String> detailTemplateToRemove = pBuyer.getDetailsTemplates().stream().filter(d -> {
					Template template = associatedTemplateDAO.getByID(d.getId());
					return template == null || !pBuyer.getDocTypes().contains(template.getDocumentType());
				}).map(DetailTemplate::getParentID).collect(Collectors.toList());
				try {
					// If deletion is already in progress, the error is logged and the edit still
					// completes.
					associatedTemplateService.delete(pBuyer.getId(), detailTemplateToRemove, true, requestInfo);
				} catch (OBAlreadyProcessingException e) {
					logger.error("Cannot start async template deletion", e);
				}
			}

			// The edit log is tied to the stored buyer's id; the add log uses the id of the newly
			// saved buyer.
			logService.sendAddLog(new Log(messageI18n.getMessage("log.message.buyer.edit") + " " + pBuyer.getName(),
					Log.ACTION.UPDATE, Log.TOPIC.BUYERS, bdBuyer.getId(), requestInfo.getUser().getLogin()));
		} else {
			logService.sendAddLog(new Log(messageI18n.getMessage("log.message.buyer.add") + " " + pBuyer.getName(),
					Log.ACTION.ADD, Log.TOPIC.BUYERS, pBuyer.getId(), requestInfo.getUser().getLogin()));
		}
		return pBuyer.getId();
	}

	/**
	 * Sets the flag on all of the buyer's third parties. When sharing is turned off, each third
	 * party also gets private copies of any shared templates.
	 */
	private void updateThirdPartSharable(String buyerID, boolean isSharable) {
		thirdPartDAO.updateThirdPartSharable(buyerID, isSharable);

		if (!isSharable) {
			thirdPartDAO.getThirdPartsByBuyer(buyerID).forEach(this::isolateThirdPartTemplate);
		}
	}

	/**
	 * Each shared template is copied as a new record, its transcod values are unshared for this
	 * third party, and its transcod list is regenerated. Entries that are not shared are rebuilt
	 * with the same values. The third party is saved only if at least one entry changed.
	 */
	private void isolateThirdPartTemplate(ThirdPart thirdPart) {
		// first we check if we must update third parts (if there are shared
		// templates)
		boolean needUpdate = false;
		List<DetailTemplate> newTemplateList = new ArrayList<>();
		for (DetailTemplate detailTemplate : thirdPart.getDetailsTemplates()) {
			if (thirdPartDAO.isSharedAssociatedTemplate(detailTemplate.getId())) {
				needUpdate = true;
				Template template = associatedTemplateDAO.getByID(detailTemplate.getId());
				// Clearing the id makes the save create a new record, so other owners keep the
				// original shared template.
				template.setId(null);
				associatedTemplateDAO.save(template);
				transcodValueService.unSharedTranscodFor(thirdPart.getId(), template.getParentID());
				newTemplateList.add(new DetailTemplate(template,
						transcodValueService.generateTranscodExistList(template, thirdPart.getId(),
								ATranscodValue.CONTEXT_SOURCE.THIRDPART)));
			} else {
				newTemplateList.add(new DetailTemplate(detailTemplate.getId(), detailTemplate.getParentID(),
						detailTemplate.getTranscodExists()));
			}
		}
		if (needUpdate) {
			thirdPart.setDetailsTemplates(newTemplateList);
			thirdPartDAO.save(thirdPart);
		}
	}

	/**
	 * Any exception from the DAO is logged as a warning and turned into a null result.
	 */
	public Buyer getOneBuyer() {
		Buyer buyer = null;

		try {
			buyer = buyerDAO.getOneBuyer();
		} catch (Exception e) {
			logger.warn("Unable to get one buyer", e);
		}

		return buyer;

	}

	/**
	 * Returns null for a null id.
	 */
	public Buyer getBuyerByID(String id) {
		if (id != null) {
			if (id.equals(ID_GET_ONE)) {
				return getOneBuyer();
			}
			return buyerDAO.getByID(id);
		}
		return null;
	}

	/**
	 * Deletes the buyer's documents and analytical breakdowns and moves its third parties to
	 * STANDBY instead of deleting them. The buyer itself is removed last, then observers are
	 * notified.
	 */
	public void removeBuyer(Buyer buyer) throws UnknownHostException {
		if (buyer != null) {
			beanDao.removeDocumentsByBuyer(buyer.getId());
			analyticalBreakdownDAO.deleteAnalyticalBreakDownForBuyer(buyer.getId());
			thirdPartDAO.updateThirdPartStatusByBuyer(buyer.getId(), AThirdPart.STATUS_CORPORATE.STANDBY);
			buyerDAO.removeBuyer(buyer);
			SharedVariables.getInstance().notifyObserversByUs("BUYER_REMOVED");
		}
	}

	public void removeDocTypes(String idDocType) {
		buyerDAO.removeDocTypes(idDocType);
	}

	public Iterable<Buyer> getAllBuyers() {
		return buyerDAO.getAllBuyers(null);
	}

	/**
	 * pUser must be non-null. Buyers whose ids are in the user's forbidden list are excluded.
	 */
	public Iterable<Buyer> getAllBuyers(OBUser pUser) {
		return buyerDAO.getAllBuyers(pUser.getForbiddenBuyerIDs());
	}

	public Iterable<Buyer> getShareableBuyers() {
		return buyerDAO.getShareableBuyers();
	}

	/**
	 * Scans every buyer with no user restriction and keeps those whose containPath accepts the
	 * path. Returns an empty list if none match.
	 */
	public List<Buyer> getBuyerByPath(String path) {

		List<Buyer> buyers = new ArrayList<>();
		for (Buyer buyer : getAllBuyers()) {
			if (buyer.containPath(path)) {
				buyers.add(buyer);
			}
		}
		return buyers;
	}
	
	public boolean checkIfBuyerTemplateIsShared(String pTemplateID) {
		// The template counts as shared only when more than one buyer uses it. Example: a count of
		// 1 gives false and a count of 2 gives true.
		return buyerDAO.countSharedBuyerTemplate(pTemplateID)>1;
	}
}
