package com.drarotro.easycapture.core.model.bean;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.accounting.entries.TemplateAccountEntry;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.model.output.dms.DMSComment;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.template.Template;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Bean
 */
public class InvoiceValidationBean {


	/**
	 * Payload of one invoice validation, built from JSON through the constructor. The fields are
	 * final, but the lists and map are stored as given, so the caller and this bean share the same
	 * instances.
	 */
	private final FlatDocumentIndexes flatDocumentIndexes;
	private final List<AccountEntry> accountEntries;
	private final Template template;
	private final ThirdPart thirdPart;
	private final String idBuyer;
	private final TemplateAccountEntry templateAccountEntry;
	private final boolean saveTemplateAccountEntry;
	private final boolean sendOutputSynchrone;
	private final List<DMSComment> waitingDmsComments;
	/**
	 * Absent JSON fields arrive as null for the object fields, and as false or 0 for the boolean
	 * and long fields.
	 */
	private final HashMap<LockableObject,Boolean> lockedObjects;
	private final long validationDuration;

	/**
	 * Json Constructor
	 * @param thirdPart          The validated third part
	 * @param idBuyer            The Buyer
	 * @param flatDocumentIndexes The Flat document indexes object to validate
	 * @param accountEntries      List of account entries to validate
	 * @param template the taxes model
	 * @param templateAccountEntry the templates to validate
	 * @param saveTemplateAccountEntry Wether the templates should also be saved
	 * @param sendOutputSynchrone Wether we have to send the outputs synchronous (not in an asynchrone task)
	 * @param waitingDmsComments  List of waitings comments not sent to the server
	 * @param lockedObjects       Maps of locked objects which were changed during this validation
	 */
	@JsonCreator
	public InvoiceValidationBean(
			@JsonProperty("thirdPart")ThirdPart thirdPart,
			@JsonProperty("idBuyer")String idBuyer,
			@JsonProperty("flatDocumentIndexes")FlatDocumentIndexes flatDocumentIndexes,
			@JsonProperty("accountEntries") List<AccountEntry> accountEntries,
			@JsonProperty("template") Template template,
			@JsonProperty("templateAccountEntry") TemplateAccountEntry templateAccountEntry,
			@JsonProperty("saveTemplateAccountEntry") boolean saveTemplateAccountEntry,
			@JsonProperty("sendOutputSynchrone") boolean sendOutputSynchrone,
			@JsonProperty("waitingDmsComments") List<DMSComment> waitingDmsComments,
			@JsonProperty("lockedObjets") HashMap<LockableObject,Boolean> lockedObjects,
			@JsonProperty("validationDuration") long validationDuration) {

		super();
		this.flatDocumentIndexes = flatDocumentIndexes;
		this.idBuyer = idBuyer;
		this.thirdPart = thirdPart;
		this.accountEntries = accountEntries;
		this.template = template;
		this.templateAccountEntry = templateAccountEntry;
		this.saveTemplateAccountEntry = saveTemplateAccountEntry;
		this.sendOutputSynchrone = sendOutputSynchrone;
		this.waitingDmsComments = waitingDmsComments;
		// The JSON key for this field is spelled "lockedObjets". Renaming it on either side
		// changes the wire format.
		this.lockedObjects = lockedObjects;
		this.validationDuration = validationDuration;
	}
	/**
	 * @return the thirdPart
	 */
	public ThirdPart getThirdPart() {
		return thirdPart;
	}

	/**
	 * @return the templateAccountEntry
	 */
	public TemplateAccountEntry getTemplateAccountEntry() {
		return templateAccountEntry;
	}
	/**
	 * @return the template
	 */
	public Template getTemplate() {
		return template;
	}

	/**
	 * @return the idBuyer
	 */
	public String getIdBuyer() {
		return idBuyer;
	}

	/**
	 * @return the flatDocumentIndexes
	 */
	public FlatDocumentIndexes getFlatDocumentIndexes() {
		return flatDocumentIndexes;
	}

	/**
	 * @return the accountEntries
	 */
	public List<AccountEntry> getAccountEntries() {
		return accountEntries;
	}

	/**
	 * The get prefix on a boolean still maps to the property "saveTemplateAccountEntry", matching
	 * the constructor key.
	 */
	public boolean getSaveTemplateAccountEntry() {
		return saveTemplateAccountEntry;
	}

	public boolean getSendOutputSynchrone() {
		return sendOutputSynchrone;
	}
	/**
	 * Keeps only entries that are non-null and have at least one line entry; a null list gives an
	 * empty list. Example: [a with 2 lines, null, b with 0 lines] gives [a]. A new list is built
	 * on each call.
	 */
	public List<AccountEntry> getValidAccountEntries(){
		if(getAccountEntries() == null){
			return Collections.emptyList();
		}
		else{
			return getAccountEntries()
					.stream().filter(a -> a!=null && a.getLineAccountEntries() != null && !a.getLineAccountEntries().isEmpty()).collect(Collectors.toList());
		}
	}
	public List<DMSComment> getWaitingDmsComments() {
		return waitingDmsComments;
	}

	public HashMap<LockableObject,Boolean> getLockedObjects() {
		return lockedObjects;
	}

	public long getValidationDuration() {
		return validationDuration;
	}
}
