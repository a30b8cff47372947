/*
 * Models an accounting entry: a list of debit and credit lines with the buyer, source document,
 * date, ledger and financial period they belong to. Jackson and Jongo map it to and from a Mongo
 * document. The line list is the shared state, and it is changed in place by the add, insert,
 * reset, clean and VAT-assignment methods. The other methods only read it: they check balance and
 * validity, compare entries, and build a SHA-1 checksum that is later checked against the stored
 * one to see whether the entry changed.
 */
package com.drarotro.easycapture.core.accounting.entries;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.FinancialPeriod;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.Ledger;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.accounts.VATAccount;
import com.drarotro.easycapture.core.accounting.accounts.ordered.BindingAccount;
import com.drarotro.easycapture.core.accounting.accounts.personal.PersonalAccount;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AAnalyticalBreakdown;
import com.drarotro.easycapture.core.accounting.configuration.GeneralAccountingConfiguration;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jongo.marshall.jackson.oid.MongoId;
import org.jongo.marshall.jackson.oid.MongoObjectId;

public class AccountEntry {
	/**
	 * Jongo stores this string as the Mongo document's ObjectId _id.
	 */
	@MongoObjectId
	@MongoId
	private String                      id;
	private List<AccountEntryLine>      lineAccountEntries;
	private String                      buyerID;
	private String                      bundleID;
	private String                      documentBeanId;
	private String                      templateAEPartID;
	private String                      accountEntrySourceIfModified;
	private Date                        date;
	private Date                        dateCreation;
	/**
	 * Starts false in every constructor path except JSON input; only setExport or the JSON value
	 * changes it.
	 */
	private boolean                     export            = false;
	private FinancialPeriod             financialPeriod;
	private Ledger                      ledger;
	private int                         order;

	/**
	 * Holds an earlier result of generateChecksum; hasChecksumModification compares it with a
	 * fresh one.
	 */
	private String                      checksum;
	private String                      uniqueValidationID;

	/**
	 * Jackson builds instances through this constructor. Each JSON property is assigned as-is,
	 * with no validation or defaulting, so missing properties leave null, false or 0.
	 */
	@JsonCreator
	public AccountEntry(@JsonProperty("Id") String id,
	        @JsonProperty("lineAccountEntries") List<AccountEntryLine> lineAccountEntries,
	        @JsonProperty("documentBeanId") String documentBeanId, @JsonProperty("buyerID") String buyerID, @JsonProperty("bundleID") String bundleID,
	        @JsonProperty("templateAEPartID") String templateAEPartID, @JsonProperty("accountEntrySourceIfModified") String accountEntrySourceIfModified,
	        @JsonProperty("date") Date date, @JsonProperty("dateCreation") Date dateCreation, @JsonProperty("export") boolean export,
	        @JsonProperty("financialPeriod") FinancialPeriod financialPeriod, @JsonProperty("ledger") Ledger ledger, @JsonProperty("order") int order,
	        @JsonProperty("checksum") String pChecksum, @JsonProperty("uniqueValidationID") String pUniqueValidationID) {
		super();
		this.id = id;
		this.lineAccountEntries = lineAccountEntries;
		this.buyerID = buyerID;
		this.bundleID = bundleID;
		this.templateAEPartID = templateAEPartID;
		this.accountEntrySourceIfModified = accountEntrySourceIfModified;
		this.date = date;
		this.documentBeanId = documentBeanId;
		this.export = export;
		this.financialPeriod = financialPeriod;
		this.ledger = ledger;
		this.dateCreation = dateCreation;
		this.order = order;
		this.checksum = pChecksum;
		this.uniqueValidationID = pUniqueValidationID;
	}

	/**
	 * Deep copy: each line goes through the AccountEntryLine copy constructor, and dates,
	 * financial period and ledger are rebuilt. Strings are shared, and null members stay null.
	 */
	public AccountEntry(AccountEntry pAccounEntry) {
		this(pAccounEntry.getId(), pAccounEntry.getLineAccountEntries() != null
		        ? pAccounEntry.getLineAccountEntries().stream().map(m -> new AccountEntryLine(m)).collect(Collectors.toList()) : null,
		        pAccounEntry.documentBeanId, pAccounEntry.getBuyerID(), pAccounEntry.getBundleID(), pAccounEntry.getTemplateAEPartID(),
		        pAccounEntry.getAccountEntrySourceIfModified(), pAccounEntry.getDate() != null ? new Date(pAccounEntry.getDate().getTime()) : null,
		        pAccounEntry.getDateCreation() != null ? new Date(pAccounEntry.getDateCreation().getTime()) : null, pAccounEntry.isExport(),
		        pAccounEntry.getFinancialPeriod() != null ? new FinancialPeriod(pAccounEntry.getFinancialPeriod()) : null,
		        pAccounEntry.getLedger() != null ? new Ledger(pAccounEntry.getLedger()) : null, pAccounEntry.getOrder(), pAccounEntry.getChecksum(),
		        pAccounEntry.getUniqueValidationID());
	}

	/**
	 * Still gets an empty line list and a creation date of now, because it delegates to the
	 * three-argument constructor.
	 */
	public AccountEntry() {
		this(null, null, null);
	}

	/**
	 * Fresh unsaved entry: null id, an empty mutable line list, empty-string
	 * bundle/template/source ids, creation time now, not exported, no period or ledger, order 0
	 * and no checksum.
	 */
	public AccountEntry(String pBuyerID, String pIDDocument, Date accountEntryDate) {
		this(null, new ArrayList<AccountEntryLine>(), pIDDocument, pBuyerID, "", "", "", accountEntryDate, new Date(), false, null, null, 0, null, null);
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getTemplateAEPartID() {
		return templateAEPartID;
	}

	public void setTemplateAEPartID(String templateAEPartID) {
		this.templateAEPartID = templateAEPartID;
	}

	public Date getDateCreation() {
		return dateCreation;
	}

	public void setDateCreation(Date dateCreation) {
		this.dateCreation = dateCreation;
	}

	public Ledger getLedger() {
		return ledger;
	}

	public void setLedger(Ledger ledger) {
		this.ledger = ledger;
	}

	public FinancialPeriod getFinancialPeriod() {
		return financialPeriod;
	}

	public void setFinancialPeriod(FinancialPeriod financialPeriod) {
		this.financialPeriod = financialPeriod;
	}

	public boolean isExport() {
		return export;
	}

	public void setExport(boolean selectedToExport) {
		this.export = selectedToExport;
	}

	public String getDocumentBeanId() {
		return documentBeanId;
	}

	public void setDocumentBeanId(String documentBeanId) {
		this.documentBeanId = documentBeanId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<AccountEntryLine> getLineAccountEntries() {
		return lineAccountEntries;
	}

	public void setLineAccountEntries(List<AccountEntryLine> lineAccountEntries) {
		this.lineAccountEntries = lineAccountEntries;
	}

	public String getBuyerID() {
		return buyerID;
	}

	public void setBuyerID(String buyerID) {
		this.buyerID = buyerID;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getBundleID() {
		return bundleID;
	}

	public void setBundleID(String bundleID) {
		this.bundleID = bundleID;
	}

	public String getAccountEntrySourceIfModified() {
		return accountEntrySourceIfModified;
	}

	public void setAccountEntrySourceIfModified(String accountEntrySourceIfModified) {
		this.accountEntrySourceIfModified = accountEntrySourceIfModified;
	}

	public String getChecksum() {
		return checksum;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	public String getUniqueValidationID() {
		return uniqueValidationID;
	}

	public void setUniqueValidationID(String uniqueValidationID) {
		this.uniqueValidationID = uniqueValidationID;
	}

	/**
	 * Returns the first line whose account number equals the account's number. Lines with a null
	 * number are skipped, and it returns null when nothing matches or either input is null.
	 */
	@JsonIgnore
	public AccountEntryLine getLineFromAccount(Account account) {
		if (this.getLineAccountEntries() == null || account == null) {
			return null;
		}
		for (AccountEntryLine line : this.getLineAccountEntries()) {
			if (line.getAccountNumber() != null && line.getAccountNumber().equals(account.getAccountNumber())) {
				return line;
			}
		}
		return null;
	}

	/**
	 * return number of positive debit amounts matched by an equal credit amount
	 */
	@JsonIgnore
	public static int getNumberOfCancelledPair(List<AccountEntryLine> pAccountEnties) {

		// Example: debits [100, 50, 100] and credits [100, 50] give 2, because the second 100
		// finds no credit left to match.
		if (pAccountEnties == null || pAccountEnties.isEmpty()) {
			return 0;
		}
		List<Double> valueDebit = getValuesFromMeaning(pAccountEnties, Meaning.DEBIT);
		List<Double> valueCredit = getValuesFromMeaning(pAccountEnties, Meaning.CREDIT);

		int pairCount = 0;
		// Consumes the debit list, which is safe because getValuesFromMeaning returns a freshly
		// collected list.
		while (!valueDebit.isEmpty()) {
			Double value = valueDebit.remove(0);
			if (value == null || value.compareTo(0.0) <= 0) {
				continue;
			}
			for (int i = 0; i < valueCredit.size(); i++) {
				Double vForVendetta = valueCredit.get(i);
				if (vForVendetta == null) {
					continue;
				}
				if (vForVendetta.compareTo(value) == 0) {
					// Removing the matched credit stops one credit from cancelling two equal
					// debits.
					valueCredit.remove(i);
					pairCount++;
					break;
				}
			}

		}
		return pairCount;
	}

	/**
	 * Each line must have a non-null meaning, or equals throws. Lines with a null amount are
	 * dropped, so the result can be shorter than the number of matching lines.
	 */
	public static List<Double> getValuesFromMeaning(List<AccountEntryLine> pAccountEnties, Meaning meaning) {
		if (pAccountEnties == null) {
			return new ArrayList<>();
		}
		return pAccountEnties.stream().filter(a -> a.getMeaning().equals(meaning)).map(a -> a.getAmount()).filter(e -> e != null).collect(Collectors.toList());

	}

	/**
	 * True if this entry matches the given ledger and financial period. A null ledger or financial period
	 * means this entry's value must match none of the given ledgers or financialPeriods.
	 */
	public boolean belongToLedgerAndFinancialPeriod(Ledger ledger, FinancialPeriod financialPeriod, List<Ledger> ledgers,
	        List<FinancialPeriod> financialPeriods) {
		// The ledger test runs first, and the period test only runs if it passed. Example: with
		// ledger null, ledgers [A, B] and this entry's ledger C, no ledger matches, so the ledger
		// test passes. When a ledger or period argument is null, its list must be non-null.
		boolean finalBool = true;
		if (ledger == null) {
			finalBool = ledgers.stream().filter(l -> l.isEqualsValues(this.getLedger())).findAny().isEmpty();
		} else {
			finalBool = ledger.isEqualsValues(this.getLedger());
		}
		if (finalBool) {
			if (financialPeriod == null) {
				finalBool = financialPeriods.stream().filter(l -> l.isEqualsValues(this.getFinancialPeriod())).findAny().isEmpty();
			} else {
				finalBool = financialPeriod.isEqualsValues(this.getFinancialPeriod());
			}
		}
		return finalBool;
	}

	/**
	 * The list must be non-null and modifiable; lines flagged as null lines are removed in place.
	 */
	public void cleanEntries() {
		lineAccountEntries.removeIf(AccountEntryLine::isNullLine);
	}

	/**
	 * Finds the line at 0-based position ordre while counting only non-generated lines. Example:
	 * for [generated, L0, generated, L1], ordre 1 returns L1.
	 */
	private AccountEntryLine getBindedLineFromOrdre(int ordre) {
		if (this.getLineAccountEntries() != null) {
			int count = 0;

			for (int i = 0; i < getLineAccountEntries().size(); i++) {
				AccountEntryLine ael = getLineAccountEntries().get(i);
				if (ael.isNotAGeneratedLine()) {
					if (count == ordre) {
						return ael;
					}

					count++;
				}
			}
		}

		return null;
	}

	/**
	 * VAT accounts come only from lines whose template account is a VATAccount. If there is
	 * exactly one, every line is offered it. If there are several, the template's binding indices
	 * decide which lines get which. If there are none, every line ends up with no VAT account.
	 */
	public void setVatAccountFromTemplateAccountEntries(TemplateAEPart newTemplateAEPart) {
		if ((this.getLineAccountEntries() == null) || (newTemplateAEPart == null) || (newTemplateAEPart.getListAccountOrdered() == null)) {
			return;
		}

		// Clearing first means a line the new template does not bind keeps no VAT account from a
		// previous template.
		this.getLineAccountEntries().forEach((AccountEntryLine a) -> a.setVatAccountAssociated(null));

		List<BindingAccount> vatAccounts = getVatAccounts(newTemplateAEPart);
		if (vatAccounts.size() == 1) {
			this.getLineAccountEntries().forEach(a -> setVATAccountToEntryLine(vatAccounts.get(0), a, newTemplateAEPart));
		} else if (vatAccounts.size() > 1) {
			handleMultiVatAccounts(newTemplateAEPart, vatAccounts);
		}
	}

	/**
	 * For each VAT account, template accounts that share one of its index id units are bound
	 * accounts, and their ordre locates the line among non-generated lines. VAT accounts are taken
	 * in line order, so the first one reaching a line wins. The exception is a line whose own
	 * account number is that VAT account's number: it can be reassigned.
	 */
	private void handleMultiVatAccounts(TemplateAEPart newTemplateAEPart, List<BindingAccount
	        > vatAccounts) {
		List<BindingAccount> accountsWithBinding = newTemplateAEPart.getBindingAccount();
		if (accountsWithBinding.isEmpty()) {
			return;
		}

		for (BindingAccount vatAccount : vatAccounts) {
			vatAccount.getIndexIdUnit().forEach((id) ->
			        accountsWithBinding.stream().filter(a -> a.getIndexIdUnit().contains(id)).forEach(bindAcc -> {
				        AccountEntryLine ael = getBindedLineFromOrdre(bindAcc.getOrdre());
				        if (ael != null && (ael.getVatAccountAssociated() == null || ael.getAccountNumber().equals(vatAccount.getAccount().getAccountNumber()))) {
					        setVATAccountToBindingLine(vatAccount, ael, newTemplateAEPart);
				        }
			        }));
		}
	}

	/**
	 * Generated lines take the VAT account directly. Non-generated lines go through the template
	 * check in setVATAccountToBindingLine.
	 */
	private void setVATAccountToEntryLine(BindingAccount vatAccount, AccountEntryLine ael, TemplateAEPart newTemplateAEPart) {
		if (ael.isNotAGeneratedLine()) {
			setVATAccountToBindingLine(vatAccount, ael, newTemplateAEPart);
		} else {
			// The cast holds because getVatAccounts only collects binding accounts whose account
			// is a VATAccount.
			ael.setVatAccountAssociated((VATAccount) vatAccount.getAccount());
		}
	}

	/**
	 * The VAT account is set only when the template knows the line's account and that account is
	 * not a PersonalAccount.
	 */
	private void setVATAccountToBindingLine(BindingAccount vatAccount, AccountEntryLine ael, TemplateAEPart newTemplateAEPart) {
		BindingAccount accountLine = newTemplateAEPart.getAccountFromNumber(ael.getAccountNumber(), ael.getGenericAccountNumber());
		if (accountLine != null && accountLine.getAccount() != null && !(accountLine.getAccount() instanceof PersonalAccount)) {
			ael.setVatAccountAssociated((VATAccount) vatAccount.getAccount());
		}
	}

	/**
	 * Null lines are skipped. Two lines resolving to the same template account add it twice, which
	 * makes the size greater than one and sends assignment down the multi-account path.
	 */
	private List<BindingAccount> getVatAccounts(TemplateAEPart newTemplateAEPart) {
		List<BindingAccount> vatAccounts = new ArrayList<>();
		for (AccountEntryLine ael : this.getLineAccountEntries()) {
			if (!ael.isNullLine()) {
				BindingAccount bindAcount = newTemplateAEPart.getAccountFromNumber(ael.getAccountNumber(), ael.getGenericAccountNumber());
				if (bindAcount != null && bindAcount.getAccount() instanceof VATAccount) {
					vatAccounts.add(bindAcount);
				}
			}
		}

		return vatAccounts;
	}

	@JsonIgnore
	public boolean hasAtLeastOneLinesIsInverted() {
		// Returns false, rather than throwing, when the line list is null.
		return lineAccountEntries!=null && lineAccountEntries.stream().anyMatch(AccountEntryLine::isInvertedLine);
	}

	@JsonIgnore
	public boolean hasAccountEntries(){
		return this.lineAccountEntries!=null && !this.lineAccountEntries.isEmpty();
	}


	/**
	 * Null lines are ignored, and the list is created on first use, so entries built by Jackson
	 * without lines still accept additions.
	 */
	public void addLine(AccountEntryLine pLine) {
		if (pLine == null)
			return;
		if (this.lineAccountEntries == null)
			this.lineAccountEntries = new ArrayList<>();
		this.lineAccountEntries.add(pLine);
	}

	/**
	 * An index at or past the end appends, so size 3 with index 5 adds at position 3. The index
	 * must not be negative, or add throws.
	 */
	public void insertLine(int index, AccountEntryLine newLine) {
		if (newLine == null)
			return;
		if (this.lineAccountEntries == null)
			this.lineAccountEntries = new ArrayList<>();
		if (this.lineAccountEntries.size() > index) {
			this.lineAccountEntries.add(index, newLine);
		} else {
			this.lineAccountEntries.add(newLine);
		}

	}

	/**
	 * Clears in place, so any caller holding the list returned by getLineAccountEntries sees it
	 * empty.
	 */
	public void resetLines() {
		if (this.lineAccountEntries != null) {
			this.lineAccountEntries.clear();
		} else {
			this.lineAccountEntries = new ArrayList<>();
		}

	}

	@JsonIgnore
	public boolean containLineGeneratedByID(String pIDIndex) {
		if (pIDIndex == null || this.lineAccountEntries == null) {
			return false;
		}

		// True when some line's generated-from index id equals pIDIndex; a null id never matches.
		return ListOperationUtils.firstOrDefault(lineAccountEntries, l -> pIDIndex.equals(l.getGeneratedFromIndexID())) != null;

	}

	@JsonIgnore
	public PersonalAccount getPersonalAccount() {
		if (this.lineAccountEntries == null) {
			return null;
		}
		// Uses the account of the first line whose account is a PersonalAccount, so any later
		// personal lines are not considered.
		AccountEntryLine line = ListOperationUtils.firstOrDefault(this.lineAccountEntries, l -> l.getAccount() instanceof PersonalAccount);
		return line != null ? (PersonalAccount) line.getAccount() : null;
	}

	@JsonIgnore
	public AccountEntryLine getFirstVentilableLine() {
		if (this.getLineAccountEntries() == null) {
			return null;
		}

		// Lines without an account are skipped; it returns the first line whose account reports
		// itself ventilable.
		return ListOperationUtils.firstOrDefault(this.getLineAccountEntries(),
		        l -> l.getAccount() != null && l.getAccount().getIsVentilable());
	}

	@JsonIgnore
	public boolean containABD() {
		if (this.getLineAccountEntries() == null) {
			return false;
		}
		return this.getLineAccountEntries().stream().anyMatch(l -> l.getAnalyticalBreakdown() != null);
	}

	@JsonIgnore
	public boolean isBalanced() {
		// Needs at least one debit and one credit amount, so a debit-only entry is unbalanced even
		// if it sums to zero. Example: debit 100 against credits 60 and 40 is balanced. Sums are
		// compared with DataUtil.amountAlmostEqual rather than exact double equality.
		List<Double> debits = getValuesFromMeaning(this.getLineAccountEntries(), Meaning.DEBIT);
		List<Double> credits = getValuesFromMeaning(this.getLineAccountEntries(), Meaning.CREDIT);
		return !debits.isEmpty() && !credits.isEmpty()
				&& DataUtil.amountAlmostEqual(debits.stream().mapToDouble(Double::doubleValue).sum(), credits.stream().mapToDouble(Double::doubleValue).sum());

	}

	@JsonIgnore
	public boolean hasAtLeastOneAmount() {
		// Throws on a null line list; isValid checks for null before calling it.
		return this.getLineAccountEntries().stream().anyMatch(l -> l.getAmount() != null);
	}

	@JsonIgnore
	public boolean isValid(GeneralAccountingConfiguration config, AAnalyticalBreakdown pAnalyticalBreakdown) {
		// Checks run from cheapest to costliest. Every line needs a non-empty account number. Only
		// lines carrying an amount must pass the analytical breakdown check. The entry must also
		// have both a financial period and a ledger.
		if (this.getLineAccountEntries() == null || this.getLineAccountEntries().isEmpty() || !this.hasAtLeastOneAmount() || !this.isBalanced()) {
			return false;
		}
		for (AccountEntryLine l : this.getLineAccountEntries()) {
			if (l.getAccountNumber() == null || l.getAccountNumber().isEmpty()) {
				return false;
			}
			if (l.getAmount() != null) {
				if (!l.isAnalyticalBreakDownValid(pAnalyticalBreakdown, config)) {
					return false;
				}
			}

		}
		return this.getFinancialPeriod() != null && this.getLedger() != null;
	}

	@JsonIgnore
	public String generateChecksum() {
		// Line data comes first, then buyer, document, date, ledger code and name, and period end
		// and start. Null values append as the text "null". Changing which fields go in, or their
		// order, changes every checksum, so every stored entry would then report a modification.
		StringBuilder key = new StringBuilder();
		if (this.lineAccountEntries != null) {
			for (AccountEntryLine line : getLineAccountEntries()) {
				line.generateStringForChecksum(key);
			}
		}

		key.append(this.buyerID);
		key.append(this.documentBeanId);
		key.append(this.date);
		if (this.ledger != null) {
			key.append(this.ledger.getCode());
			key.append(this.ledger.getName());
		}

		if (this.financialPeriod != null) {
			key.append(this.financialPeriod.getEndDate());
			key.append(this.financialPeriod.getStartDate());
		}

		return DataUtil.generateSHA1String(key.toString());
	}

	public boolean hasChecksumModification() {
		// An entry with no stored checksum always counts as modified.
		return this.checksum == null || (!this.checksum.equals(generateChecksum()));

	}


	public boolean isSimilar(AccountEntry pAccountEntry) {
		// Requires equal line counts, then each line of this entry must have a similar line in the
		// other. Example: two entries of three lines, with every line of this one matched, are
		// similar.
		if (pAccountEntry == null || pAccountEntry.lineAccountEntries == null || this.lineAccountEntries == null
				|| this.lineAccountEntries.size() != pAccountEntry.lineAccountEntries.size()) {
			return false;
		}

		return this.isIncludedIn(pAccountEntry);
	}

	public boolean isIncludedIn(AccountEntry pAccountEntry) {
		if (pAccountEntry == null || pAccountEntry.lineAccountEntries == null || this.lineAccountEntries == null) {
			return false;
		}
		// Only the ledger is compared at entry level; the financial period, date and buyer are not
		// checked.
		if (this.getLedger() == null || !this.getLedger().isEqualsValues(pAccountEntry.getLedger())) {
			return false;
		}
		return  this.lineAccountEntries.stream().allMatch(l -> pAccountEntry.lineAccountEntries.stream().anyMatch(pl -> pl.isSimilar(l)));

	}

	public boolean isMoreRelevantThan(AccountEntry pAccountEntry) {
		// The entry whose smallest absolute amount is larger wins, and a tie returns false.
		// Example: amounts [100, -20] give 20 and [5, 300] give 5, so the first is more relevant.
		return pAccountEntry == null || this.getLowerValue() > pAccountEntry.getLowerValue();
	}

	private double getLowerValue() {
		if (this.lineAccountEntries == null)
			return 0;
		// Lines without an amount are ignored, and an entry with no amounts scores 0.
		return this.lineAccountEntries.stream().filter(l -> l.getAmount() != null).mapToDouble(l -> Math.abs(l.getAmount())).min().orElse(0);

	}

}
