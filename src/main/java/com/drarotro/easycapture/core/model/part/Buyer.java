/*
 * Holds a receiving company as stored in Mongo: its third-part data, status, document types,
 * templates, input ways, additional informations and accounting setup. Most of its logic looks up
 * or maintains the DetailTemplate list keyed by parent template id. getDetailTemplateFromParentID
 * is the shared lookup behind getTemplateID, the transcoding-flag accessors and
 * changeTranscodExist, and addAssociatedTemplate replaces any template of the same parent.
 * Accounting lookups pick a ledger by type and a financial period by date, and fall back to a
 * default when nothing fits. The lookup and cleaning methods treat a null list as empty.
 */
package com.drarotro.easycapture.core.model.part;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.FinancialPeriod;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.Ledger;
import com.drarotro.easycapture.core.accounting.configuration.AccountingConfiguration;
import com.drarotro.easycapture.core.input.InputWay;
import com.drarotro.easycapture.core.model.bean.AdditionalInformation;
import com.drarotro.easycapture.core.model.part.value.AValueInfo;
import com.drarotro.easycapture.core.services.template.transcod.TranscodExist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.jongo.marshall.jackson.oid.MongoId;
import org.jongo.marshall.jackson.oid.MongoObjectId;

/**
 * The company that receives the documents: its document types and templates, the ways its documents
 * come in, its additional informations and its accounting environment (ledgers, financial periods, configuration).
 */
public class Buyer extends AThirdPart<AValueInfo> implements ITemplateOwner {
	/**
	 * Jongo stores this string as a Mongo ObjectId; the field is public and is also returned by
	 * getId.
	 */
	@MongoObjectId
	@MongoId
	public String id;
	private STATUS_CORPORATE status;
	// the third parts of this buyer may be shared with the other sharable buyers
	private boolean thirdPartSharable;
	private List<String> docTypes;
	private List<DetailTemplate> detailsTemplates;
	private List<AdditionalInformation> additionalInformations;
	private List<InputWay> inputWays;
	private List<Ledger> ledgers;
	private List<FinancialPeriod> financialPeriods;
	private AccountingConfiguration accountingConfiguration;
	private String accountingImportTemplate;
	private String accountingExportTemplate;

	@JsonCreator
	public Buyer(@JsonProperty("id") String id,
				 @JsonProperty("name") String name,
				 @JsonProperty("corporateNumber") String corporateNumber,
				 @JsonProperty("partType") String partType,
				 @JsonProperty("values") List<AValueInfo> values,
				 @JsonProperty("status") STATUS_CORPORATE status,
				 @JsonProperty("thirdPartSharable") boolean thirdPartSharable,
				 @JsonProperty("docTypes") List<String> docTypes,
				 @JsonProperty("detailsTemplates") List<DetailTemplate> detailsTemplates,
				 @JsonProperty("additionalInformations") List<AdditionalInformation> additionalInformations,
				 @JsonProperty("inputWays") List<InputWay> inputWays,
				 @JsonProperty("ledgers") List<Ledger> ledgers,
				 @JsonProperty("financialPeriods") List<FinancialPeriod> financialPeriods,
				 @JsonProperty("accountingConfiguration") AccountingConfiguration accountingConfiguration,
				 @JsonProperty("accountingImportTemplate") String accountingImportTemplate,
				 @JsonProperty("accountingExportTemplate") String accountingExportTemplate) {
		super(name, corporateNumber, partType, values);
		this.id = id;
		// A missing or null status in the JSON defaults to ACTIVE, so documents without the field
		// load as active buyers.
		if (status == null) {
			this.status = STATUS_CORPORATE.ACTIVE;
		} else {
			this.status = status;
		}
		this.thirdPartSharable = thirdPartSharable;
		this.docTypes = docTypes;
		this.detailsTemplates = detailsTemplates;
		this.additionalInformations = additionalInformations;
		this.inputWays = inputWays;
		this.ledgers = ledgers;
		this.financialPeriods = financialPeriods;
		this.accountingConfiguration = accountingConfiguration;
		this.accountingImportTemplate = accountingImportTemplate;
		this.accountingExportTemplate = accountingExportTemplate;
	}

	public String getId() {
		return id;
	}

	public boolean getThirdPartSharable() {
		return thirdPartSharable;
	}

	public List<String> getDocTypes() {
		return docTypes;
	}

	public List<AdditionalInformation> getAdditionalInformations() {
		return additionalInformations;
	}

	/**
	 * Remove the additional informations without an id.
	 */
	public void cleanAdditionalInformations() {
		if (additionalInformations != null) {
			// Drops entries whose id is null, empty or blank, working in place. The list must be
			// mutable, because removeIf on a fixed-size list such as one from Arrays.asList throws
			// UnsupportedOperationException.
			additionalInformations.removeIf(info -> info == null || info.getId() == null || info.getId().trim().isEmpty());
		}
	}

	/**
	 * Remove the input ways that lead nowhere.
	 */
	public void cleanInputWay() {
		if (inputWays != null) {
			// Applies the same rule to input ways: a null way, or one whose path is null or blank,
			// is removed in place.
			inputWays.removeIf(inputWay -> inputWay == null || inputWay.getPath() == null || inputWay.getPath().trim().isEmpty());
		}
	}

	/**
	 * @return true if one of the input ways of the buyer is the given path
	 */
	public boolean containPath(String path) {
		// Matching is exact string equality on the stored path, so a trailing separator or a
		// difference in case makes the paths not match.
		if (path == null || inputWays == null) {
			return false;
		}
		return inputWays.stream().anyMatch(inputWay -> inputWay != null && path.equals(inputWay.getPath()));
	}

	// ==== Accounting ====

	public AccountingConfiguration getAccountingConfiguration() {
		return accountingConfiguration;
	}

	/**
	 * @return the id of the accounting export template of the buyer
	 */
	public String getAccountingExportTemplate() {
		return accountingExportTemplate;
	}

	public List<Ledger> getLedgers() {
		return ledgers;
	}

	public List<FinancialPeriod> getFinancialPeriods() {
		return financialPeriods;
	}

	/**
	 * @return the default ledger of the given ledger type, else the first ledger of this type, else null
	 */
	public Ledger getDefaultLedger(String ledgerTypeID) {
		if (ledgers == null || ledgerTypeID == null) {
			return null;
		}
		// Narrows the ledgers to the requested type first, so the fallback below can take the
		// first ledger of that type.
		List<Ledger> ledgersOfType = ledgers.stream()
				.filter(l -> l != null && ledgerTypeID.equals(l.getLedgerType()))
				.collect(Collectors.toList());
		// Example: with ledgers A and B of type T and only B marked default, B is returned; with
		// neither marked, A; with no ledger of type T, null. orElse evaluates its argument
		// eagerly, so the isEmpty check is what keeps get(0) from running on an empty list.
		return ledgersOfType.stream()
				.filter(Ledger::getIsDefault)
				.findFirst()
				.orElse(ledgersOfType.isEmpty() ? null : ledgersOfType.get(0));
	}

	public boolean ledgerExist(Ledger pLedger) {
		// Uses isEqualsValues, not equals, so a ledger counts as present when its values match one
		// the buyer already holds.
		return ledgers != null && pLedger != null && ledgers.stream().anyMatch(l -> l != null && l.isEqualsValues(pLedger));
	}

	/**
	 * @return the financial period that contains the date, else the default financial period, else null
	 */
	public FinancialPeriod getFinancialPeriod(Date date) {
		if (financialPeriods == null) {
			return null;
		}
		// A null date skips the search and goes straight to the default period. A period with a
		// null start or end date is never chosen by date.
		if (date != null) {
			for (FinancialPeriod financialPeriod : financialPeriods) {
				if (financialPeriod != null && financialPeriod.getStartDate() != null && financialPeriod.getEndDate() != null
						&& financialPeriod.isInPeriod(date)) {
					return financialPeriod;
				}
			}
		}
		// The first default period in list order wins; the result is null when no period is marked
		// default.
		return financialPeriods.stream().filter(f -> f != null && f.getIsDefault()).findFirst().orElse(null);
	}

	// ==== Templates ====

	public List<DetailTemplate> getDetailsTemplates() {
		return detailsTemplates;
	}

	public void setDetailsTemplates(List<DetailTemplate> templates) {
		this.detailsTemplates = templates;
	}

	@JsonIgnore
	public List<String> getTemplatesID() {
		if (detailsTemplates != null) {
			return detailsTemplates.stream().map(DetailTemplate::getId).collect(Collectors.toList());
		}
		return Collections.emptyList();
	}

	public boolean hasTemplateID(String templateID) {
		// Rebuilds the whole id list on each call, so the cost grows with the number of templates.
		return templateID != null && getTemplatesID().contains(templateID);
	}

	public String getTemplateID(String parentID) {
		DetailTemplate detailTemplate = getDetailTemplateFromParentID(parentID);
		if (detailTemplate != null) {
			return detailTemplate.getId();
		}
		return null;
	}

	@Override
	public DetailTemplate getDetailTemplateFromParentID(String parentID) {
		// Returns the first template whose parent id equals the given one. A template with a null
		// parent never matches, and a null argument returns null at once.
		if (detailsTemplates != null && parentID != null) {
			for (DetailTemplate detailTemplate : detailsTemplates) {
				if (parentID.equals(detailTemplate.getParentID())) {
					return detailTemplate;
				}
			}
		}
		return null;
	}

	public void addAssociatedTemplate(DetailTemplate detailTemplate) {
		if (detailTemplate == null) return;
		if (detailsTemplates == null) {
			detailsTemplates = new ArrayList<>();
		}

		// Before adding, removes every template of the same parent and every template with no
		// parent. Example: with templates of parents P and Q plus one without a parent, adding a
		// new template of parent P leaves Q and the new P.
		detailsTemplates.removeIf(t -> t.getParentID() == null || t.getParentID().equals(detailTemplate.getParentID()));
		detailsTemplates.add(detailTemplate);
	}

	@Override
	public boolean changeTranscodExist(DetailTemplate pDetailTemplate, String idExtractor, TranscodExist.FLAG_SOURCE transcodExist, TranscodExist.FLAG_SOURCE overrideExist) {
		// Delegates to the template itself; returns false when no template is given, as happens
		// when a parent id matched nothing.
		if (pDetailTemplate != null) {
			return pDetailTemplate.changeTranscodExist(idExtractor, transcodExist, overrideExist);
		}
		return false;
	}

	@Override
	public boolean changeTranscodExist(String parentID, String idExtractor, TranscodExist.FLAG_SOURCE transcodExist, TranscodExist.FLAG_SOURCE overrideExist) {
		// Resolves the parent id through the shared lookup, so an unknown or null parent yields
		// false.
		return changeTranscodExist(getDetailTemplateFromParentID(parentID), idExtractor, transcodExist, overrideExist);
	}

	public TranscodExist getExtractorTranscodExist(String parentTemplate, String indexID) {
		DetailTemplate detailTemplate = getDetailTemplateFromParentID(parentTemplate);
		// Returns null when the buyer has no template for that parent.
		return (detailTemplate != null) ? detailTemplate.getTranscodExistFromExtractor(indexID) : null;
	}

	/**
	 * @return a copy of the transcoding flags of the buyer's template with the given parent
	 */
	public List<TranscodExist> getTranscodExist(String parentID) {
		// Builds a new TranscodExist for each flag, so callers can change the result without
		// touching the buyer's template. The result is an empty list when there is no template or
		// no flags.
		List<TranscodExist> result = new ArrayList<>();
		DetailTemplate detailTemplate = getDetailTemplateFromParentID(parentID);
		if (detailTemplate != null && detailTemplate.getTranscodExists() != null) {
			detailTemplate.getTranscodExists().forEach(t -> result.add(
					new TranscodExist(t.getIdExtractor(), t.getTranscodExist(), t.getAccountTranscodExist())));
		}
		return result;
	}

	/**
	 * @return the transcoding flags for a third part's copy of the buyer's template with the given parent:
	 * what exists at the buyer's (its own or inherited) exists at the parent for the third part.
	 */
	public List<TranscodExist> getTranscodExistForChild(String parentID) {
		List<TranscodExist> result = new ArrayList<>();
		DetailTemplate detailTemplate = getDetailTemplateFromParentID(parentID);
		if (detailTemplate != null && detailTemplate.getTranscodExists() != null) {
			// Example: an extractor flagged OWN or MYPARENT at the buyer becomes MYPARENT in the
			// third part's copy, while NOBODY or null stays NOBODY.
			detailTemplate.getTranscodExists().forEach(t -> result.add(
					new TranscodExist(t.getIdExtractor(), forChild(t.getTranscodExist()), forChild(t.getAccountTranscodExist()))));
		}
		return result;
	}

	private static TranscodExist.FLAG_SOURCE forChild(TranscodExist.FLAG_SOURCE flag) {
		// Every flag other than null or NOBODY maps to MYPARENT, whatever its source at the buyer.
		if (flag == null || flag == TranscodExist.FLAG_SOURCE.NOBODY) {
			return TranscodExist.FLAG_SOURCE.NOBODY;
		}
		return TranscodExist.FLAG_SOURCE.MYPARENT;
	}
}
