/*
 * Models a third party together with its detail templates and its accounting-entry templates, and
 * is read and written through Jackson with a Mongo object id. The name, corporate number, part
 * type and values come from the parent class. The two template lists may be null: the methods that
 * add entries create them on first use, and the read methods treat null as empty. Accounting-entry
 * templates are matched with isSameTemplate when replacing, keeping or choosing the default, and
 * by id when looking one up. getKeywords turns the keyword values into keyword objects tagged with
 * this part's id and type.
 */
package com.drarotro.easycapture.core.model.part;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.entries.TemplateAccountEntry;
import com.drarotro.easycapture.core.model.part.keyword.Keyword;
import com.drarotro.easycapture.core.model.part.keyword.KeywordGroup;
import com.drarotro.easycapture.core.model.part.keyword.ThirdPartKeyword;
import com.drarotro.easycapture.core.model.part.keyword.ThirdPartKeywordGroup;
import com.drarotro.easycapture.core.model.part.keyword.interfaces.IThirdPartKeyword;
import com.drarotro.easycapture.core.model.part.value.AValueInfo;
import com.drarotro.easycapture.core.model.part.value.KeywordValueInfo;
import com.drarotro.easycapture.core.services.template.transcod.TranscodExist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.jongo.marshall.jackson.oid.MongoId;
import org.jongo.marshall.jackson.oid.MongoObjectId;

public class ThirdPart extends AThirdPart<AValueInfo> implements ITemplateOwner {
	@MongoObjectId
	@MongoId
	private String id;
	private List<DetailTemplate> detailsTemplates;
	private STATUS_CORPORATE status;
	private List<TemplateAccountEntry> templateAccountEntry;
	private String buyerID;
	private boolean sharable;

	/**
	 * Builds a blank part of the given type with an empty name, an empty corporate number and an
	 * empty value list, so knowIfEmpty is true until a name and number are set; both template
	 * lists stay null.
	 */
	public ThirdPart(String thirdPartTypeID) {
		super("", "", thirdPartTypeID, new ArrayList<>());
		
		this.detailsTemplates = null;
		this.status = STATUS_CORPORATE.ACTIVE;
		this.templateAccountEntry = null;
		this.buyerID = "";
		sharable = false;
	}
	
	/**
	 * Deserialization entry point; note that the id is read from the property "Id", not "_id".
	 */
	@JsonCreator
	public ThirdPart(@JsonProperty("Id") String id,
					@JsonProperty("name") String name,
					@JsonProperty("detailsTemplates") List<DetailTemplate> detailsTemplates,
					@JsonProperty("partType") String thirdPartTypeID,
					@JsonProperty("values") List<AValueInfo> values,
					@JsonProperty("corporateNumber") String corporateNumber,
					@JsonProperty("templateAccountEntry") List<TemplateAccountEntry> templateAccountEntry,
					@JsonProperty("status") STATUS_CORPORATE status,
					@JsonProperty("buyerID") String buyerID,
					@JsonProperty("sharable") boolean sharable) {
		super(name, corporateNumber, thirdPartTypeID, values);
		this.id = id;
		// A stored record without a status becomes ACTIVE, as in the short constructor; the lists
		// are kept as given, even when null.
		if (status == null) {
			this.status = STATUS_CORPORATE.ACTIVE;
		}else{
			this.status = status;
		}
		this.detailsTemplates =  detailsTemplates ;
		this.templateAccountEntry = templateAccountEntry;
		this.buyerID = buyerID;
		this.sharable = sharable;
	}

	public String getBuyerID() {
		return this.buyerID;
	}

	public void setBuyerID(String pBuyerID) {
		this.buyerID = pBuyerID;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public STATUS_CORPORATE getStatus() {
		return status;
	}

	public void setStatus(STATUS_CORPORATE status) {
		this.status = status;
	}

	public boolean getSharable() {
		return sharable;
	}

	public void setSharable(boolean sharable) {
		this.sharable = sharable;
	}

	public List<TemplateAccountEntry> getTemplateAccountEntry() {
		return this.templateAccountEntry;
	}

	public void setTemplateAccountEntry(List<TemplateAccountEntry> pTemplateAccountEntry) {
		this.templateAccountEntry = pTemplateAccountEntry;
	}

	public List<DetailTemplate> getDetailsTemplates() {
		return detailsTemplates;
	}

	public void setDetailsTemplates(List<DetailTemplate> templates) {
		this.detailsTemplates = templates;
	}

	/**
	 * Ignores null, drops every entry that isSameTemplate as the new one, then appends it, so a
	 * template is held at most once and the newest version ends up last; this does the same as
	 * replaceOrAddTemplateAccountEntry.
	 */
	public void addTemplateAccountEntry(TemplateAccountEntry pTemplateAccountEntry) {
		if(pTemplateAccountEntry == null) return;

	   	if (this.templateAccountEntry == null) {
	   		this.templateAccountEntry = new ArrayList<>();
	   	}

	   	this.templateAccountEntry.removeIf(t -> t.isSameTemplate(pTemplateAccountEntry));

		this.templateAccountEntry.add(pTemplateAccountEntry);
	}

	/**
	 * Keeps only the entries that match some entry of the new list and never adds any; for example
	 * [A, B, C] with [B] becomes [B], an empty list removes everything, and a null on either side
	 * changes nothing.
	 */
	public void keepTemplateAccountEntry(List<TemplateAccountEntry> newTemplateAccountEntry) {
		if (newTemplateAccountEntry == null || this.templateAccountEntry == null) return;

		this.templateAccountEntry.removeIf(t -> newTemplateAccountEntry.stream().noneMatch(tt -> tt.isSameTemplate(t)));
	}
	
	public void replaceOrAddTemplateAccountEntry(TemplateAccountEntry newTemplateAccountEntry) {
		if (newTemplateAccountEntry == null) return;

		if (this.templateAccountEntry == null) {
			this.templateAccountEntry = new ArrayList<>();
		}
		
		this.templateAccountEntry.removeIf(t -> t.isSameTemplate(newTemplateAccountEntry));

		this.templateAccountEntry.add(newTemplateAccountEntry);
		
	}
	
	/**
	 * Sets the flag on every entry, true for the entries matching the argument and false for the
	 * rest, so passing a template that is not in the list clears every default.
	 */
	public void setDefaultTemplate(TemplateAccountEntry pDefaultTemplateAccountEntry) {
		if (this.templateAccountEntry == null) return;

		this.templateAccountEntry.forEach(t -> t.setDefaultTemplate(t.isSameTemplate(pDefaultTemplateAccountEntry)));
	}
	
	/**
	 * Adds by id rather than by isSameTemplate; an entry with a null id is always added, because
	 * the lookup skips null ids, and a later entry with an id that was just added in this loop is
	 * not added again.
	 */
	public void addMissingTemplateAccountEntry(List<TemplateAccountEntry> newTemplateAccountEntry) {
		if(newTemplateAccountEntry == null) return;

		if(this.templateAccountEntry == null) {
			this.templateAccountEntry = new ArrayList<>();
		}

		newTemplateAccountEntry.forEach(t -> {
			if (getTemplateAccountEntryByID(t.getId()) == null) {
				this.templateAccountEntry.add(t);
			}
		});
	}

	public void updateTemplateAccountEntryAccount(Account oldAccount, Account newAccount) {
		if(this.templateAccountEntry == null) return;

		this.templateAccountEntry.forEach(t -> t.updateAccountTemplate(oldAccount, newAccount));
	}

	/**
	 * Returns the first entry whose non-null id equals pID; entries without an id never match.
	 */
	public TemplateAccountEntry getTemplateAccountEntryByID(String pID) {
		if(this.templateAccountEntry == null) return null;

		for(TemplateAccountEntry templateAccountEntry : this.templateAccountEntry) {
   			if(templateAccountEntry.getId() != null && templateAccountEntry.getId().equals(pID)) {
   				return templateAccountEntry;
   			}
   		}
		return null;
	}

	/**
	 * True when the list is null, empty, or has no entry for which templateIsRelevant holds.
	 */
	public boolean thereIsNoRelevantTemplateAccountEntry() {
		return this.templateAccountEntry == null || this.templateAccountEntry.isEmpty() ||
				this.templateAccountEntry.stream().noneMatch(TemplateAccountEntry::templateIsRelevant);

	}

	public boolean alreadyExistDefaultAccountTemplate() {
		if(this.templateAccountEntry != null) {
			return this.templateAccountEntry.stream().anyMatch(TemplateAccountEntry::getDefaultTemplate);
		}
		return false;		
	}

	/**
	 * Returns the first entry flagged as default, or the first entry when none is flagged, or null
	 * when there are no entries; it is kept out of JSON.
	 */
	@JsonIgnore
	public TemplateAccountEntry getDefaultAccountTemplate() {
		if(this.templateAccountEntry != null) {
			for(TemplateAccountEntry templateAccountEntry : this.templateAccountEntry) {
				if(templateAccountEntry.getDefaultTemplate()) {
					return templateAccountEntry;
				}
			}
			if (this.templateAccountEntry.size() > 0) {
				return this.templateAccountEntry.get(0);
			}
		}
		return null;
	}
	
	public void createTemplateIDIfNecessary() {
		if (this.templateAccountEntry != null) {
			this.templateAccountEntry.forEach(TemplateAccountEntry::createIdIfNecessary);
		}
	}

	/**
	 * True when either the name or the corporate number is null or blank, not only when both are.
	 */
	public boolean knowIfEmpty() {
		return this.getName() == null || this.getName().trim().isEmpty() ||
				this.getCorporateNumber() == null || this.getCorporateNumber().trim().isEmpty();
	}

	/**
	 * Linear search that returns the first value with this id, or null.
	 */
	public AValueInfo getValueInfo(String id){
		if(this.getValues() != null) {
			for(AValueInfo v : this.getValues()){
				if(v.getId().equals(id)){
					return v;
				}
			}
		}
		return null;
	}

	/**
	 * False when there is no detail template; otherwise returns what the template reports.
	 */
	@Override
	public boolean changeTranscodExist(DetailTemplate pDetailTemplate, String idExtractor, TranscodExist.FLAG_SOURCE transcodExist, TranscodExist.FLAG_SOURCE overrideExist) {
		if (pDetailTemplate != null) {
			return pDetailTemplate.changeTranscodExist(idExtractor, transcodExist, overrideExist);
		}
		return false;
	}

	/**
	 * A parent ID that is null or unknown resolves to no template, so the result is false.
	 */
	@Override
	public boolean changeTranscodExist(String parentID, String idExtractor, TranscodExist.FLAG_SOURCE transcodExist, TranscodExist.FLAG_SOURCE overrideExist) {
		return changeTranscodExist(getDetailTemplateFromParentID(parentID), idExtractor, transcodExist, overrideExist);
	}

	/**
	 * Removes the template that has the same parent ID, and also any template whose parent ID is
	 * null, before appending; this keeps at most one template for each non-null parent ID.
	 */
	public void addAssociatedTemplate(DetailTemplate detailTemplate) {
		if(detailTemplate == null) return ;
	   	if (detailsTemplates == null) {
	   		detailsTemplates = new ArrayList<>();
	   	}

	   	detailsTemplates.removeIf(t ->  t.getParentID() == null || t.getParentID().equals(detailTemplate.getParentID()));
		detailsTemplates.add(detailTemplate);
	}

	public String getTemplateID(String parentID) {

		DetailTemplate detailTemplate = getDetailTemplateFromParentID(parentID);
		if (detailTemplate != null) {
			return  detailTemplate.getId();
		}
		return null;
	}

	@Override
	public DetailTemplate getDetailTemplateFromParentID(String parentID) {
		if (detailsTemplates != null && parentID != null) {
			for (DetailTemplate detailTemplate : detailsTemplates) {
				if (parentID.equals(detailTemplate.getParentID())) {
					return detailTemplate;
				}

			}
		}
		return null;
	}


	/**
	 * Template ids in list order, or an immutable empty list when there are no templates.
	 */
	@JsonIgnore
	public List<String> getTemplatesID() {
		if (detailsTemplates != null) {
			return detailsTemplates.stream().map(DetailTemplate::getId).collect(Collectors.toList());
		}
		return Collections.emptyList();
	}

	/**
	 * Null when no template belongs to parentTemplate; otherwise the template looks up the
	 * extractor itself.
	 */
	public TranscodExist getExtractorTranscodExist(String parentTemplate, String indexID) {

		DetailTemplate detailTemplate = getDetailTemplateFromParentID(parentTemplate);
		return (detailTemplate != null) ? detailTemplate.getTranscodExistFromExtractor(indexID) : null;
	}

	@JsonIgnore
	public boolean hasTemplateAccountEntry() {
		return templateAccountEntry != null && !templateAccountEntry.isEmpty();
	}

	/**
	 * Each Keyword inside a keyword value becomes a ThirdPartKeyword, and each KeywordGroup
	 * becomes a ThirdPartKeywordGroup, both carrying this part's id and type; elements of any
	 * other type are skipped.
	 */
	@JsonIgnore
	public List<IThirdPartKeyword> getKeywords() {
		if (this.getValues() != null && !this.getValues().isEmpty()) {

			List<IThirdPartKeyword> thirdPartKeywords = new ArrayList<>();

			// Only the values that the utility returns as KeywordValueInfo are scanned; the other
			// value kinds have no keywords.
			List<KeywordValueInfo> keywords = ListOperationUtils.filterAndCastList(this.getValues(), KeywordValueInfo.class);
			keywords.forEach(keywordValueInfo -> {
				if (keywordValueInfo != null && keywordValueInfo.getValue() != null && !keywordValueInfo.getValue().isEmpty()) {
					keywordValueInfo.getValue().forEach(aKeyword -> {
						if (aKeyword instanceof Keyword) {
							Keyword kValue = (Keyword) aKeyword;
							// Copies the stored percentage zone, not the pixel zone, so the new
							// keyword needs its own changeZoneInPercentFrom call.
							thirdPartKeywords.add(new ThirdPartKeyword(kValue.getKeyword(), this.getId(), this.getPartType(), kValue.getConcreteZone(), kValue.getFavorite()));
						}
						if (aKeyword instanceof KeywordGroup) {
							KeywordGroup kValue = (KeywordGroup) aKeyword;
							thirdPartKeywords.add(new ThirdPartKeywordGroup(this.getId(), this.getPartType(), kValue.getKeywords()));
						}
					});
				}
			});
			return thirdPartKeywords;
		}
		// Null or empty values give an immutable empty list; otherwise the result is a new list,
		// which can itself be empty.
		return Collections.emptyList();
	}
}
