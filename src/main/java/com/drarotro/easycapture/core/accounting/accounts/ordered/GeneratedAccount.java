/*
 * An ordered account entry identified only by a generated index string, with no Account attached.
 * getAccount returns null, so callers that read the bound account must handle null for this type.
 * deepAccountEquals holds only for another GeneratedAccount with the same non-null indexGenerated.
 */
package com.drarotro.easycapture.core.accounting.accounts.ordered;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.entries.DivisionLineByPeriod;

@JsonTypeName(value = "GeneratedAccount")
public class GeneratedAccount extends OrderedAccount {
	
	private String indexGenerated;
	

	@JsonCreator
	public GeneratedAccount(@JsonProperty("ordre")int ordre,
			                @JsonProperty("divisionLineByPeriod")DivisionLineByPeriod pDivisionLineByPeriod,
							@JsonProperty("indexGenerated") String indexGenerated) {
		super(ordre,"GeneratedAccount",pDivisionLineByPeriod);
		this.indexGenerated = indexGenerated;
	}
	
	public String getIndexGenerated() {
		return indexGenerated;
	}
    
	public void setIndexGenerated(String indexGenerated) {
		this.indexGenerated = indexGenerated;
	}

	@Override
	@JsonIgnore
	public boolean deepAccountEquals(OrderedAccount pOrderedAccount) {
		// A null indexGenerated on this side never matches, even against another null.
		return (pOrderedAccount instanceof GeneratedAccount)
				&& (indexGenerated != null && indexGenerated.equals(((GeneratedAccount)pOrderedAccount).indexGenerated));
	}

	@Override
	@JsonIgnore
	public Account getAccount() {
		return null;
	}

}
