/*
 * Pairs a third part template with a third part type and uses them to pull indexed values out of a
 * personal account. For each additional information on the account whose id matches an extractor
 * id, either plain or with the "_FORCE" suffix, the value goes into a map keyed by that extractor
 * id. A flag records whether the suffix was present. Matched entries are then removed from the
 * account, so the call changes its argument.
 */
package com.drarotro.easycapture.core.services.accounting;

import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.accounts.personal.PersonalAccount;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.model.bean.AdditionalInformation;
import com.drarotro.easycapture.core.model.part.ThirdPartType;
import com.drarotro.easycapture.core.template.ThirdPartTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Groups a third part template with its third part type.
 *
 */
public class WrapperThirdPartTemplate {

	/**
	 * Suffix marker: an additional information id of the form extractorId + "_FORCE" both matches
	 * that extractor and sets the force flag.
	 */
	private static String FORCE_UPDATE_VALUE = "FORCE";

	private ThirdPartTemplate thirdPartTemplate;
	private ThirdPartType thirdPartType;

	public WrapperThirdPartTemplate(ThirdPartTemplate pThirdPartTemplate, ThirdPartType pThirdPartType) {
		thirdPartTemplate = pThirdPartTemplate;
		thirdPartType = pThirdPartType;
	}

	/**
	 * @return the thirdPartTemplate
	 */
	public ThirdPartTemplate getThirdPartTemplate() {
		return thirdPartTemplate;
	}

	/**
	 * @param thirdPartTemplate the thirdPartTemplate to set
	 */
	public void setThirdPartTemplate(ThirdPartTemplate thirdPartTemplate) {
		this.thirdPartTemplate = thirdPartTemplate;
	}

	/**
	 * @return the thirdPartType
	 */
	public ThirdPartType getThirdPartType() {
		return thirdPartType;
	}

	/**
	 * @param thirdPartType the thirdPartType to set
	 */
	public void setThirdPartType(ThirdPartType thirdPartType) {
		this.thirdPartType = thirdPartType;
	}

	/**
	 * For example, an info with id "ref_FORCE" and value "42", and an extractor with id "ref",
	 * give the entry "ref" -> ("42", true), and that info is removed from the account. Any failed
	 * condition returns an empty map and leaves the account untouched.
	 */
	public HashMap<String, OBPairValue<String, Boolean>> popIndexAdditionnalInformationFromAccount(Account aAccount) {
		// aAccount.getType() must be non-null for a personal account that reaches this check,
		// since equals is called on it.
		if (aAccount instanceof PersonalAccount && aAccount.getAdditionnalInfos() != null
				&& thirdPartTemplate != null && thirdPartTemplate.getExtractorsImpl() != null
				&& thirdPartType != null && aAccount.getType().equals(thirdPartType.getAccountType())) {
			HashMap<String, OBPairValue<String, Boolean>> result = new HashMap<>();
			// Matches are gathered and removed after the loop, because removing inside forEach
			// would change the collection while it is being iterated.
			final List<AdditionalInformation> listToRemove = new ArrayList<>();
			aAccount.getAdditionnalInfos().forEach(addInfo -> { // foreach additionalinformations
				DocIndexExtractorImpl ext = ListOperationUtils.firstOrDefault(thirdPartTemplate.getExtractorsImpl(), // search
						// additionalInformation index from template
						ex -> ex.getId().equals(addInfo.getId())
								|| (ex.getId() + "_" + FORCE_UPDATE_VALUE).equals(addInfo.getId()));
				if (ext != null) { // if index extractor found
					// putIfAbsent keeps the first match per extractor id. If both "ref" and
					// "ref_FORCE" are present, only the earlier one's value is kept, but both are
					// removed.
					result.putIfAbsent(ext.getId(), new OBPairValue<>(addInfo.getValue(),
							shouldForceUpdateValue(addInfo.getId()) ? true : false));
					listToRemove.add(addInfo);
				}
			});
			aAccount.getAdditionnalInfos().removeAll(listToRemove);
			return result;
		}
		return new HashMap<>();
	}

	/**
	 * A null id is treated as not forced.
	 */
	private boolean shouldForceUpdateValue(String id) {
		return id != null && id.endsWith("_" + FORCE_UPDATE_VALUE);
	}
}
