/*
 * Manages a buyer's accounts and derives accounting-entry templates from posted entries. The main
 * path starts in changeTemplateAccountEntries. For each entry it builds a fresh template part by
 * matching each line amount against sums of the document's decimal index values. It then fills
 * gaps from the previous part's bindings and discount sources, flips debit and credit when
 * configuration or ledger type require it, and swaps the new part in for the old one. Account
 * editing resolves an existing account by number, pushes the change into entries, bundles and
 * third-party templates before saving, logs it, and can create or update third parties with a
 * default template. The remaining methods are thin lookups, deletion and collective-account
 * refresh over the account DAO.
 */
package com.drarotro.easycapture.core.services.accounting;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.drarotro.common.SharedVariables;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.Ledger;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.accounts.IndexAccount;
import com.drarotro.easycapture.core.accounting.accounts.LinkedOrderEntry;
import com.drarotro.easycapture.core.accounting.accounts.SimpleAccount;
import com.drarotro.easycapture.core.accounting.accounts.ordered.BindingAccount;
import com.drarotro.easycapture.core.accounting.accounts.ordered.DiscountRateAccount;
import com.drarotro.easycapture.core.accounting.accounts.ordered.GeneratedAccount;
import com.drarotro.easycapture.core.accounting.accounts.ordered.OrderedAccount;
import com.drarotro.easycapture.core.accounting.accounts.personal.ClientAccount;
import com.drarotro.easycapture.core.accounting.accounts.personal.PersonalAccount;
import com.drarotro.easycapture.core.accounting.configuration.AccountingConfiguration;
import com.drarotro.easycapture.core.accounting.configuration.AccountingTypeConfig;
import com.drarotro.easycapture.core.accounting.configuration.GeneralAccountingConfiguration;
import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.accounting.entries.AccountEntryLine;
import com.drarotro.easycapture.core.accounting.entries.GenerationType;
import com.drarotro.easycapture.core.accounting.entries.Meaning;
import com.drarotro.easycapture.core.accounting.entries.TemplateAEPart;
import com.drarotro.easycapture.core.accounting.entries.TemplateAccountEntry;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.business.flatDetections.LightIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.configuration.MessagesI18n;
import com.drarotro.easycapture.core.dao.accounting.AccountDAO;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryBundleDAO;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryDAO;
import com.drarotro.easycapture.core.dao.accounting.LedgerTypeDAO;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartTypeDAO;
import com.drarotro.easycapture.core.model.Autocomplete;
import com.drarotro.easycapture.core.model.accounting.LedgerType;
import com.drarotro.easycapture.core.model.bean.AdditionalInformation;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.part.AThirdPart;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.part.ThirdPartType;
import com.drarotro.easycapture.core.model.part.value.AValueInfo;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.corporate.BuyerService;
import com.drarotro.easycapture.core.services.corporate.ThirdPartService;
import com.drarotro.easycapture.core.services.logs.LogService;
import com.drarotro.easycapture.core.services.template.ThirdPartTemplateService;
import com.drarotro.easycapture.core.template.ThirdPartTemplate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.types.ObjectId;

import play.Logger;

/**
 * Holds no per-call state. Its instance fields are the injected collaborators, assigned once in
 * the constructor, so every method works only through its arguments and those collaborators.
 */
public class AccountService {

    /**
     * Only used to record a failed third-party lookup by personal account number, which is treated
     * as non-blocking.
     */
    private final static Logger.ALogger logger = Logger.of(AccountService.class);


    /**
     * These codes are returned as plain strings rather than thrown. A null return from
     * editAccount, editAccounts or manageThirdPartCreationFromAccount means success.
     */
    private static String ERROR_ACCOUNT_ALREADY_EXIST = "ERROR_ACCOUNT_ALREADY_EXIST";
    /**
     * Returned when no third-party type is registered for the client or supplier account kind.
     */
    private static String ERROR_CANNOT_GET_THIRDPART_TYPE = "ERROR_CANNOT_GET_THIRDPART_TYPE";
    /**
     * Stored as the source account of a discount-rate account built from a DISCOUNT_RATE_GAP line,
     * in place of a real account number.
     */
    private static String BALANCE_DISCOUNT_SOURCE = "BALANCED_SOURCE_ACCOUNT";

    private final AccountDAO accountDAO;
    private final ThirdPartTypeDAO thirdPartTypeDAO;
    private final ThirdPartService thirdPartService;
    private final ThirdPartTemplateService thirdPartTemplateService;
    private final LogService logService;
    private final BuyerService buyerService;
    private final MessagesI18n messagesI18n;
    private final AccountEntryDAO accountEntryDAO;
    private final AccountEntryBundleDAO accountEntryBundleDAO;
    private final LedgerTypeDAO ledgerTypeDAO;
    private final AccountingConfigurationService accountingConfigurationService;

    @Inject
    public AccountService(final AccountDAO pAccountDAO, final ThirdPartService thirdPartService, LogService logService, BuyerService buyerService, MessagesI18n messagesI18n, AccountEntryBundleDAO accountEntryBundleDAO, AccountEntryDAO accountEntryDAO, ThirdPartTypeDAO thirdPartTypeDAO, LedgerTypeDAO ledgerTypeDAO, AccountingConfigurationService accountingConfigurationService, ThirdPartTemplateService thirdPartTemplateService) {
        this.accountDAO = pAccountDAO;
        this.thirdPartService = thirdPartService;
        this.logService = logService;
        this.buyerService = buyerService;
        this.messagesI18n = messagesI18n;
        this.accountEntryBundleDAO = accountEntryBundleDAO;
        this.accountEntryDAO = accountEntryDAO;
        this.thirdPartTypeDAO = thirdPartTypeDAO;
        this.ledgerTypeDAO = ledgerTypeDAO;
        this.accountingConfigurationService = accountingConfigurationService;
        this.thirdPartTemplateService = thirdPartTemplateService;
    }

    /**
     * Each pair's value is the entry that is analysed; its key, when present, is the entry that
     * receives the new part's ID. Returns null when either the entries or the document indexes are
     * null. A null template is replaced by a new, non-default one with the localized default name.
     * keepOnlyTemplateInParams is given only the IDs recorded for pairs whose key is non-null.
     */
    public TemplateAccountEntry changeTemplateAccountEntries(TemplateAccountEntry pTemplateAccountEntry, List<OBPairValue<AccountEntry, AccountEntry>> accountEntries, String pBuyerID, FlatDocumentIndexes flatDocumentIndexes, String docType) {
        TemplateAccountEntry templateAccountEntry = pTemplateAccountEntry;
        if (accountEntries == null || flatDocumentIndexes == null) return null;

        if(templateAccountEntry == null){
            templateAccountEntry = new TemplateAccountEntry(messagesI18n.getMessage("template.account.name.default"),false,null);
        }

        // Collected once and reused for every entry. These VAT rate indexes supply rates to the
        // index accounts and are kept out of the summable amounts built in getRestrictedList.
        List<DocumentIndexInfo> vatRateList = flatDocumentIndexes.getIndexInfosFilter().stream().filter(ind-> ind.getId().equals("VAT_RATE_INDEX")).collect(Collectors.toList());
        List<String> templateIDToKeep = new ArrayList<>();

        for (OBPairValue<AccountEntry, AccountEntry> accountEntryPair : accountEntries) {
            AccountEntry accountEntry = accountEntryPair.getValue();
            // An entry without lines produces no new part and leaves its old part in the template.
            if(accountEntry.getLineAccountEntries()==null || accountEntry.getLineAccountEntries().isEmpty()) continue;
            // The entry's stored part ID links it to the part built for it on an earlier run.
            TemplateAEPart oldTemplatePart = templateAccountEntry.getTemplateAEPartsByID(accountEntry.getTemplateAEPartID());
            // The part is rebuilt from the current amounts. keepGenerateParameters then receives
            // the old part, or null when the entry had none.
            TemplateAEPart templateAEPart = detectBindingFromIndex(accountEntry,pBuyerID,vatRateList,flatDocumentIndexes);
            templateAEPart.keepGenerateParameters(oldTemplatePart);
            // Old bindings are merged only when the old part exists and reports itself relevant.
            // They only fill accounts that detection left unbound.
            if (oldTemplatePart != null && oldTemplatePart.templateIsRelevant()) {
                setBindingFromOldTemplate(templateAEPart, oldTemplatePart, vatRateList);
            }
            // Runs after the merge, so bindings copied from the old part are flipped along with
            // the detected ones.
            switchMeaningIfNecessary(accountEntry,flatDocumentIndexes,templateAEPart.getListAccountOrdered(),docType);
            // The old part is removed before the new one is added, so the template keeps a single
            // part for this entry.
            if(oldTemplatePart!=null) {
                templateAccountEntry.removeTemplateAEPart(oldTemplatePart);
            }
            templateAccountEntry.addTemplateAEPart(templateAEPart);

            // Pointing the key entry at the new ID lets the next run find this part as its old
            // part. It also keeps the part through the final pruning.
            if (accountEntryPair.getKey()!=null) {
                accountEntryPair.getKey().setTemplateAEPartID(templateAEPart.getId());
                templateIDToKeep.add(templateAEPart.getId());
            }
        }
        templateAccountEntry.keepOnlyTemplateInParams(templateIDToKeep);
        return templateAccountEntry;
    }

    /**
     * Returns the decimal indexes other than the VAT rate, with the amount-including-VAT index
     * moved to the head. Remove-then-insert prevents it from appearing twice. It also adds that
     * index even when it was not in the decimal filter.
     */
    private List<DocumentIndexInfo> getRestrictedList(FlatDocumentIndexes flatDocumentIndexes) {
        List<DocumentIndexInfo> restrictedList = flatDocumentIndexes.getIndexInfosFilter().stream()
                .filter(ind -> ind.getDocIndexType().equals(DocIndexType.DECIMAL) && !ind.getId().equals("VAT_RATE_INDEX")).collect(Collectors.toList());

        DocumentIndexInfo ttxIndex = flatDocumentIndexes.getIndexInfoByID("AMOUNT_INCLUDING_VAT_INDEX");
        if (ttxIndex != null) {
            restrictedList.remove(ttxIndex);
            restrictedList.add(0, ttxIndex);
        }
        return restrictedList;
    }

    /**
     * The new part gets a fresh ObjectId and copies the entry's order and ledger. Lines are walked
     * by position, and each position becomes the ordered account's index. Discount-rate lines
     * become DiscountRateAccounts. Plain and division-by-period lines become BindingAccounts.
     * Index-binding lines yield one GeneratedAccount per source index, skipping a second line from
     * the same index. Lines of any other kind contribute nothing. Two post-passes then bind lines
     * that matched no index.
     */
    private TemplateAEPart detectBindingFromIndex(AccountEntry accountEntry, String pBuyer, List<DocumentIndexInfo> vatRateList, FlatDocumentIndexes flatDocumentIndexes) {
        TemplateAEPart newTemplatePart = new TemplateAEPart(ObjectId.get().toHexString(), accountEntry.getOrder(), null, accountEntry.getLedger(), true, false);
        ArrayList<LinkedOrderEntry> newOrderedAccounts = new ArrayList<>();
        PersonalAccount personalAccount = getPersonnalAccount(accountEntry);

        List<DocumentIndexInfo> restrictedList = getRestrictedList(flatDocumentIndexes);
        List<LightIndexInfo> lightIndexInfos = LightIndexInfo.fromIndexInfoList(restrictedList);
        // Builds the candidate combinations of index values that a single line amount may equal.
        List<List<LightIndexInfo>> indexes = ListOperationUtils.getCartesianProductOfList(lightIndexInfos,1);

        // Each combination is paired with its summed value, so a line can be matched against a
        // total spread over several indexes.
        List<OBPairValue<List<LightIndexInfo>, Double>> sumIndex = sumCombinaisonLightIndexes(indexes);

        // Merged before the loop, so the positions used below refer to the merged line list.
        removeGeneratedLinesByDivisionPeriod(accountEntry);

        for (int i = 0; i < accountEntry.getLineAccountEntries().size(); i++) {
            AccountEntryLine accountEntryLine = accountEntry.getLineAccountEntries().get(i);

            if (accountEntryLine.isGeneratedDiscountRateLine())
                handleDiscountRateLines(accountEntry, pBuyer, newOrderedAccounts, personalAccount, i, accountEntryLine);
            else if (accountEntryLine.isNotAGeneratedLine() || accountEntryLine.isDivisionByPeriodGeneration())
                createBindingAccountFromAccountEntryLine(pBuyer, vatRateList, newOrderedAccounts, restrictedList, sumIndex, i, accountEntryLine);
            else if(accountEntryLine.isIndexBindingGeneration() && newOrderedAccounts.stream().noneMatch(loe->loe.isOrderedAccountGeneratedByID(accountEntryLine.getGeneratedFromIndexID())))
               newOrderedAccounts.add(new LinkedOrderEntry(new GeneratedAccount(i,null,accountEntryLine.getGeneratedFromIndexID()),accountEntryLine));
        }
        // Autoliquidation runs first and reuses the personal binding. Exploded-value matching then
        // only sees the bindings that are still empty.
        checkAutoliquidation(newOrderedAccounts);
        checkExplodedValues(newOrderedAccounts,lightIndexInfos);

        // The LinkedOrderEntry pairing of accounts with their lines is only needed by the
        // post-passes, so only the ordered accounts are stored.
        newTemplatePart.setListAccountOrdered(newOrderedAccounts.stream().map(LinkedOrderEntry::getOrderedAccount).collect(Collectors.toList()));
        return newTemplatePart;
    }

    /**
     * Adds nothing when the entry has no personal account or when the line's account number does
     * not resolve for the buyer. A GAP line gets the balance marker as its source. Any other line
     * with an amount gets the source computed from the discount rate. A line without an amount
     * keeps a null source.
     */
    private void handleDiscountRateLines(AccountEntry accountEntry, String pBuyer, ArrayList<LinkedOrderEntry> newOrderedAccounts, PersonalAccount personalAccount, int i, AccountEntryLine accountEntryLine) {
        if (personalAccount != null) {
            String sourceAccount=null;
            if(accountEntryLine.getGenerationType()==GenerationType.DISCOUNT_RATE_GAP) sourceAccount=BALANCE_DISCOUNT_SOURCE;
            else if(accountEntryLine.getAmount()!=null)sourceAccount= getSourceFromAmountAndDiscount(accountEntryLine,accountEntry,personalAccount.getDiscountRate());
            Account account;
            // A non-empty generic account number means the line's number is resolved as a personal
            // account; otherwise it is resolved as an ordinary account.
            if(accountEntryLine.getGenericAccountNumber()!=null && !accountEntryLine.getGenericAccountNumber().isEmpty()){
                account = accountDAO.getPersonalAccountByAccountNumber(accountEntryLine.getAccountNumber(), pBuyer, true);
            }else{
                account = accountDAO.getAccountByAccountNumber(accountEntryLine.getAccountNumber(), pBuyer, true);
            }
            if (account != null) {
                newOrderedAccounts.add(new LinkedOrderEntry(new DiscountRateAccount(i, null, sourceAccount, account), accountEntryLine));
            }
        }
    }

    /**
     * Returns the account of the first line with the opposite meaning whose amount times the rate,
     * divided by 100, is within 0.02 of this line's amount. Example: rate 2 and an opposite line
     * of 100 give 2.0, which matches a discount line of 2.01. Returns null when the rate is zero
     * or negative, the entry or its lines are null, or nothing matches.
     */
    private String getSourceFromAmountAndDiscount(AccountEntryLine accountEntryLine, AccountEntry accountEntry, double discountRate) {
        if(discountRate<=0 || accountEntry==null || accountEntry.getLineAccountEntries()==null) return null;
        for(AccountEntryLine l: accountEntry.getLineAccountEntries()){
            if(l.getAmount()==null) continue;
            // Lines with the same meaning as the discount line cannot be its source.
            if(accountEntryLine.getMeaning()!=l.getMeaning().getOpposite()) continue;
            if(DataUtil.almostEqual((l.getAmount()*discountRate/100),accountEntryLine.getAmount(),0.02)) return l.getAccountNumber();
        }
        return null;
    }

    /**
     * Keeps the first division-by-period line for each source index and sets its amount to the
     * total of all lines from that index. The later ones are dropped, and other lines keep their
     * order. Example: three lines from one index with 30, 30 and 40 become a single line of 100 at
     * the first line's place. The amount is changed on the existing line object.
     */
    private void removeGeneratedLinesByDivisionPeriod(AccountEntry accountEntry) {
        List<AccountEntryLine> newAccountEntryLines = new ArrayList<>();
        accountEntry.getLineAccountEntries().forEach(l-> {
            if(l.isDivisionByPeriodGeneration()){
            if(newAccountEntryLines.stream().noneMatch(al->al.isDivisionByPeriodGeneration() && al.getGeneratedFromIndexID()!=null && al.getGeneratedFromIndexID().equals(l.getGeneratedFromIndexID()))){
                double totalAmount = accountEntry.getLineAccountEntries().stream().filter(al->al.isDivisionByPeriodGeneration() && al.getGeneratedFromIndexID()!=null && al.getGeneratedFromIndexID().equals(l.getGeneratedFromIndexID())).mapToDouble(AccountEntryLine::getAmount).sum();
                    l.setAmount(totalAmount);
                    newAccountEntryLines.add(l);
                }

        }else{newAccountEntryLines.add(l);}});
        accountEntry.setLineAccountEntries(newAccountEntryLines);
    }

    /**
     * A line whose account number does not resolve for the buyer yields no ordered account.
     * tryGetIndexAccount may invert the line while searching, and isTotalInLine then collapses
     * per-unit bindings that cover every unit.
     */
    private void createBindingAccountFromAccountEntryLine(String pBuyer, List<DocumentIndexInfo> vatRateList, ArrayList<LinkedOrderEntry> newOrderedAccounts, List<DocumentIndexInfo> restrictedList, List<OBPairValue<List<LightIndexInfo>, Double>> sumIndex, int i, AccountEntryLine accountEntryLine) {
        Account account;

        if(accountEntryLine.getGenericAccountNumber()!=null && !accountEntryLine.getGenericAccountNumber().isEmpty()){
            account = accountDAO.getPersonalAccountByAccountNumber(accountEntryLine.getAccountNumber(), pBuyer, true);
        }else{
            account = accountDAO.getAccountByAccountNumber(accountEntryLine.getAccountNumber(), pBuyer, true);
        }
        if (account != null) {
            List<IndexAccount> indexAccounts = tryGetIndexAccount(accountEntryLine, sumIndex, vatRateList);
            isTotalInLine(restrictedList, indexAccounts);
            newOrderedAccounts.add(new LinkedOrderEntry(new BindingAccount(i, accountEntryLine.getAutoDivision(), account, indexAccounts, accountEntryLine.getMeaning()), accountEntryLine));
        }
    }

    /**
     * Picks the non-empty personal-account binding with the largest amount; on a tie the later
     * entry wins. Its index bindings are then shared with smaller, unbound, non-null lines. This
     * happens only if every such line is counted in a cancelled pair by
     * AccountEntry.getNumberOfCancelledPair.
     */
    private void checkAutoliquidation(ArrayList<LinkedOrderEntry> newOrderedAccounts) {
        if (newOrderedAccounts == null) return;
        LinkedOrderEntry personalLine = newOrderedAccounts.stream()
                .filter(l -> l.getAccountEntryLine() != null && l.getAccountEntryLine().getAmount() != null)
                .filter(l -> l.getOrderedAccount() instanceof BindingAccount && !((BindingAccount) l.getOrderedAccount()).isEmptyBinding() && l.getOrderedAccount().getAccount() instanceof PersonalAccount)
                .reduce((a, b) -> a.getAccountEntryLine().getAmount() > b.getAccountEntryLine().getAmount() ? a : b).orElse(null);
        if (personalLine == null) return;

        List<LinkedOrderEntry> orderedAccountNonAssigned = newOrderedAccounts.stream().filter(n -> n.getAccountEntryLine() != null && !n.getAccountEntryLine().isNullLine()).filter(n -> personalLine.getAccountEntryLine().getAmount() > n.getAccountEntryLine().getAmount()).filter(LinkedOrderEntry::isEmptyBinding).collect(Collectors.toList());
        List<AccountEntryLine> linesNonAssigned = orderedAccountNonAssigned.stream().map(LinkedOrderEntry::getAccountEntryLine).collect(Collectors.toList());
        // Any unbound line outside a cancelled pair stops the pass and leaves all of these lines
        // unbound.
        if (linesNonAssigned.size() != AccountEntry.getNumberOfCancelledPair(linesNonAssigned) * 2) return;

        for (LinkedOrderEntry oAccount : orderedAccountNonAssigned) {
            // The scale relative to the personal line, rounded to two decimals. Example: personal
            // 1200 and a paired line of 240 give 0.2.
            double multiplier = DataUtil.amountRounded(oAccount.getAccountEntryLine().getAmount() / personalLine.getAccountEntryLine().getAmount(), 2);
            BindingAccount bindingAccount = (BindingAccount) oAccount.getOrderedAccount();

            ((BindingAccount) personalLine.getOrderedAccount()).getIndexAccounts().forEach(iD -> {
                if (iD != null) {
                    // Cloning keeps the multiplier off the personal binding's own index accounts.
                    IndexAccount iDClone = iD.clone();
                    iDClone.setMultiplier(multiplier);
                    bindingAccount.addIndexAccount(iDClone);
                }
            });
        }
    }

    /**
     * Repeats until no combination matches or the unbound, non-null line count falls outside the
     * range of 2 to 9. Each pass rebuilds the candidate list and its combinations from the current
     * state.
     */
    private void checkExplodedValues(ArrayList<LinkedOrderEntry> newOrderedAccounts,List<LightIndexInfo> lightIndexInfos) {
        if (newOrderedAccounts==null) return;
        boolean allPossibilitiesExplored=false;
        while (!allPossibilitiesExplored) {
                List<LinkedOrderEntry> filteredList = newOrderedAccounts.stream().filter(LinkedOrderEntry::isEmptyBinding).filter(l->!l.getAccountEntryLine().isNullLine()).collect(Collectors.toList());
                // Fewer than two lines leave nothing to split. Ten or more are skipped, which
                // keeps the number of combinations built here bounded.
                if(filteredList.size()<=1 || filteredList.size()>=10){allPossibilitiesExplored=true;continue;}
                allPossibilitiesExplored=exploreAllPossibilitiesOfExplodedCombinationValues(lightIndexInfos,ListOperationUtils.getCartesianProductOfList(filteredList,2));
        }
    }

    private boolean exploreAllPossibilitiesOfExplodedCombinationValues(List<LightIndexInfo> lightIndexInfos,List<List<LinkedOrderEntry>> combinations){
        for(int i=combinations.size()-1;i>=0;i--){
            List<LinkedOrderEntry> l = combinations.get(i);
            double result = l.stream().mapToDouble(lO->lO.getAccountEntryLine().getAmount()).sum();
            LightIndexInfo found = lightIndexInfos.stream().filter(li -> DataUtil.almostEqual(li.getValue(), result, SharedVariables.getInstance().getDecimalAcceptableGap())).findFirst().orElse(null);
            if(found!=null){
                l.forEach(lO->lO.setPercentBinding(found));
                return false;
            }
        }
        return true;
    }

    private List<IndexAccount> handleFirstLineIndexAccount(List<DocumentIndexInfo> pRestrictedList, AccountEntryLine pAccountEntryLine, List<OBPairValue<List<LightIndexInfo>, Double>> pLightIndexInfoMap, List<DocumentIndexInfo> pVatRateList) {
        double amountTTC = getAmountOfIndex(pRestrictedList, "AMOUNT_INCLUDING_VAT_INDEX", 1);
        double amountHT = getAmountOfIndex(pRestrictedList, "AMOUNT_EX_VAT_INDEX", 1);

        if(DataUtil.amountAlmostEqual(amountTTC, amountHT) && !DataUtil.almostZero(amountTTC)) { //TTC égal au HT non nul : on lie directement le TTC
            return Lists.newArrayList(new IndexAccount("AMOUNT_INCLUDING_VAT_INDEX", 1, -1, false,null));
        } else {
            return tryGetIndexAccount(pAccountEntryLine, pLightIndexInfoMap, pVatRateList);
        }
    }

    /**
     * Reads the first index with this ID and unit as a signed amount. Null arguments, an absent
     * index or unparseable text all give 0, so a real zero cannot be told apart from a missing
     * value.
     */
    private double getAmountOfIndex(List<DocumentIndexInfo> pIndexes, String pIndexID, int pIdUnit){
        if(pIndexID==null || pIndexes == null){
            return 0;
        }
        DocumentIndexInfo index = pIndexes.stream().filter(i->i.getId().equals(pIndexID) && i.getIdUnit()==pIdUnit).findFirst().orElse(null);
        try{
            if(index!=null)
                return Double.parseDouble(DataUtil.parseStringAmountWithSign(index.getValue().getText()));
        } catch (NumberFormatException e) {
            return 0;
        }
        return 0;
    }

    /**
     * Skipped when the entry already has an inverted line. Otherwise, when switchMeaningLines is
     * true, every BindingAccount is flipped: CREDIT becomes DEBIT and any other meaning becomes
     * CREDIT. Other ordered account kinds keep their meaning.
     */
    private void switchMeaningIfNecessary(AccountEntry accountEntry, FlatDocumentIndexes flatDocumentIndexes, List<OrderedAccount> newOrderedAccounts, String docType) {
        if(accountEntry.hasAtLeastOneLinesIsInverted()) return;
        if(switchMeaningLines(flatDocumentIndexes,accountEntry.getLedger(), docType))
            newOrderedAccounts.stream()
                    .filter(orderedAccount -> orderedAccount instanceof BindingAccount)
                    .map(orderedAccount -> (BindingAccount)orderedAccount)
                    .forEach(oa->
                    {
                        if(oa.getMeaning().equals(Meaning.CREDIT)) oa.setMeaning(Meaning.DEBIT);
                        else oa.setMeaning(Meaning.CREDIT);
                    });
    }


    /**
     * Example: a combination of 100 and 20 is paired with 120.0.
     */
    private List<OBPairValue<List<LightIndexInfo>, Double>> sumCombinaisonLightIndexes(List<List<LightIndexInfo>> pList) {
        ArrayList<OBPairValue<List<LightIndexInfo>, Double>> sums = new ArrayList<>();
        pList.forEach(l -> sums.add(new OBPairValue<>(l, l.stream().mapToDouble(LightIndexInfo::getValue).sum())));
        return sums;
    }

    /**
     * A line without an amount gets an empty list. If no sum matches, the line is inverted and the
     * search retried. A failed retry inverts the line back, so it is unchanged, while a successful
     * retry leaves it inverted.
     */
    private List<IndexAccount> tryGetIndexAccount(AccountEntryLine pAccountEntryLine, List<OBPairValue<List<LightIndexInfo>, Double>> pLightIndexInfoMap, List<DocumentIndexInfo> pVatRateList) {
        if(pAccountEntryLine.getAmount()==null) return new ArrayList<>();

        List<IndexAccount> indexAccounts = tryGetIndexAccountFromAmount(pAccountEntryLine,pLightIndexInfoMap,pVatRateList);
        if(!indexAccounts.isEmpty()) return indexAccounts;

        pAccountEntryLine.invertLine();

        indexAccounts = tryGetIndexAccountFromAmount(pAccountEntryLine,pLightIndexInfoMap,pVatRateList);

        if(indexAccounts.isEmpty()) pAccountEntryLine.invertLine();
        return indexAccounts;
    }

    /**
     * Uses the first combination whose sum amountAlmostEqual matches the line amount, and turns
     * each index in it into an IndexAccount. Ex-VAT and VAT-amount indexes carry the VAT rate of
     * the same unit; others carry -1. Example: a line of 120 matching ex-VAT 100 plus VAT 20 on
     * unit 1 gives two accounts, each with unit 1's rate. Returns empty when nothing matches.
     */
    private List<IndexAccount> tryGetIndexAccountFromAmount(AccountEntryLine pAccountEntryLine, List<OBPairValue<List<LightIndexInfo>, Double>> pLightIndexInfoMap,List<DocumentIndexInfo> pVatRateList) {
        List<IndexAccount> indexAccounts = new ArrayList<>();

        for (OBPairValue<List<LightIndexInfo>, Double> lightIndexInfos : pLightIndexInfoMap) {
            if (pAccountEntryLine.getAmount() == null || lightIndexInfos.getValue() == null) continue;

            if (DataUtil.amountAlmostEqual(pAccountEntryLine.getAmount(), lightIndexInfos.getValue())) {
                for (LightIndexInfo lIndex : lightIndexInfos.getKey()) {
                    double vatRate = -1;
                    if (lIndex.getId().equals("AMOUNT_EX_VAT_INDEX") || lIndex.getId().equals("VAT_AMOUNT_INDEX")) {
                        vatRate = DocumentIndexInfo.getVatRateFromList(pVatRateList, lIndex.getIdUnit());
                    }
                    indexAccounts.add(new IndexAccount(lIndex.getId(), lIndex.getIdUnit(), vatRate, false,null));
                }
                return indexAccounts;
            }
        }
        return indexAccounts;
    }

    /**
     * For each new binding left empty, finds the old binding of the same account by
     * deepAccountEquals. Its index accounts and meaning are copied only if
     * indexAccountsContainVatRate is false for every rate used in this document. Copied ex-VAT and
     * VAT-amount bindings are moved to units above the current rate count.
     */
    private void setBindingFromOldTemplate(TemplateAEPart pNewTemplateAE, TemplateAEPart pOldTemplateAE, List<DocumentIndexInfo> pVatRateList) {
        if (pOldTemplateAE.getId() == null) pNewTemplateAE.setId(pOldTemplateAE.getId());

        ArrayList<IndexAccount> missingIndexAccount = new ArrayList<>();

        List<BindingAccount> accountsWithOutBinding = ListOperationUtils.filterAndCastList(pNewTemplateAE.getListAccountOrdered().stream(), BindingAccount.class).filter(BindingAccount::isEmptyBinding).collect(Collectors.toList());
        List<Double> usedVatRates = getVATRateList(pVatRateList);

        accountsWithOutBinding.forEach(a -> {
            BindingAccount bindingAccount = findOrderedAccountByAccount(BindingAccount.class, pOldTemplateAE.getListAccountOrdered(), a);
            if (bindingAccount != null) {
                if (bindingAccount.getIndexAccounts() != null && usedVatRates.stream().noneMatch(bindingAccount::indexAccountsContainVatRate)) {
                    a.setIndexAccounts(bindingAccount.getIndexAccounts());
                    a.setMeaning(bindingAccount.getMeaning());
                    missingIndexAccount.addAll(bindingAccount.getIndexAccounts().stream().filter(i -> i.getIndexID() != null && (i.getIndexID().equals("AMOUNT_EX_VAT_INDEX") || i.getIndexID().equals("VAT_AMOUNT_INDEX"))).collect(Collectors.toList()));
                }
            }
        });
        if (!missingIndexAccount.isEmpty()) {
            // Each distinct old unit gets the next number after the count of VAT rate indexes, in
            // order of first appearance. Example: with two rates, old units 1 and 2 become 3 and
            // 4.
            int maxIDUnit = pVatRateList.size();

            int[] oldIDUnits = missingIndexAccount.stream().mapToInt(IndexAccount::getIdUnit).distinct().toArray();
            for (int oldIDUnit : oldIDUnits) {
                maxIDUnit++;
                int newIDUnit = maxIDUnit;
                missingIndexAccount.stream().filter(a -> a.getIdUnit() == oldIDUnit).forEach(a -> a.setIdUnit(newIDUnit));
            }
        }
        // Discount-rate sources are copied last, after the bindings are settled.
        setDiscountRateFromOld(pNewTemplateAE.getListAccountOrdered(), pOldTemplateAE.getListAccountOrdered());
    }

    /**
     * Each unbound discount-rate account copies the source account of the old one that holds the
     * same account. Those with no match keep their source.
     */
    private void setDiscountRateFromOld(List<OrderedAccount> pNewOrderedAccounts, List<OrderedAccount> pOldOrderedAccounts) {
        List<DiscountRateAccount> accountsWithOutBinding = ListOperationUtils.filterAndCastList(pNewOrderedAccounts.stream(), DiscountRateAccount.class).filter(DiscountRateAccount::isEmptyBinding).collect(Collectors.toList());

        accountsWithOutBinding.forEach(a -> {
            DiscountRateAccount discountRateAccount = findOrderedAccountByAccount(DiscountRateAccount.class, pOldOrderedAccounts, a);
            if (discountRateAccount != null) {
                a.setSourceAccount(discountRateAccount.getSourceAccount());
            }
        });
    }

    /**
     * Parses every VAT rate index value. Empty text and failed parses produce negative values that
     * the final filter drops, and repeated rates are kept once. A rate of 0 stays in the list.
     */
    private List<Double> getVATRateList(List<DocumentIndexInfo> pVatRateList) {
        return pVatRateList.stream().mapToDouble(r -> {
            try {
                if (r.getValue() != null && r.getValue().getText() != null && !r.getValue().getText().isEmpty())
                    return Double.parseDouble(DataUtil.parseStringAmount(r.getValue().getText()));
                else return -42;
            } catch (Exception e) {
                return -1;
            }
        }).distinct().filter(r -> r > -1).boxed().collect(Collectors.toList());
    }

    /**
     * Returns the first element of the requested class whose account deepAccountEquals the one
     * passed in. Returns null when there is none or when the account passed in is null.
     */
    private <T extends OrderedAccount> T findOrderedAccountByAccount(Class<T> pClass, List<OrderedAccount> pOrderedAccounts, OrderedAccount pOldAccount) {
        if (pOldAccount == null) return null;
        for (OrderedAccount a : pOrderedAccounts) {
            if (pClass.isInstance(a)) {
                if(a.deepAccountEquals(pOldAccount)) return pClass.cast(a);
            }
        }
        return null;
    }

    /**
     * For each index ID bound more than once, if the number of bindings equals the number of
     * document indexes with that ID, they are replaced by a single binding with unit -1 and its
     * boolean flag set. Example: three ex-VAT units bound three times become one entry. The list
     * is changed in place, so it must be mutable.
     */
    private void isTotalInLine(List<DocumentIndexInfo> list, List<IndexAccount> indexAccount) {
        if (list == null || indexAccount == null) return;

        List<String> distinctAccounts = indexAccount.stream().map(IndexAccount::getIndexID).distinct().collect(Collectors.toList());
        distinctAccounts.forEach(distinctAccount -> {
            long countInList = list.stream().filter(l -> l.getId().equals(distinctAccount)).count();
            long countInIndexAccount = indexAccount.stream().filter(l -> l.getIndexID().equals(distinctAccount)).count();
            if (countInIndexAccount > 1 && countInIndexAccount == countInList) {
                indexAccount.removeIf(l -> l.getIndexID().equals(distinctAccount));
                indexAccount.add(new IndexAccount(distinctAccount, -1, -1, true,null));
            }
        });
    }

    /**
     * True when any configured index and value pair for the document type equals the document's
     * value for that index. Empty keys are skipped and the first match stops the search. A ledger
     * whose type is not positive then inverts the answer. Example: a matching switch on a negative
     * ledger gives false, so no flip occurs.
     */
    private Boolean switchMeaningLines(FlatDocumentIndexes flatDocumentIndexes, Ledger pLedger, String docType) {
        Boolean returnBool = false;

        GeneralAccountingConfiguration accountingConfiguration = accountingConfigurationService.getConfigOrDefault();

        AccountingTypeConfig typeConfig = accountingConfiguration.getConfigFromDocType(docType);

        if (typeConfig != null && typeConfig.getSwitchEntryLine() != null) {
            for (OBPairValue<String, String> switcher : typeConfig.getSwitchEntryLine()) {
                if(switcher.getKey().isEmpty()) continue;
                String indexValue = flatDocumentIndexes.getIndexInfoValueById(switcher.getKey());
                if (indexValue.equals(switcher.getValue())) {
                    returnBool = true;
                    break;
                }
            }
        }

        if (pLedger != null && pLedger.getLedgerType() != null) {
            LedgerType ledgerType = this.ledgerTypeDAO.getByID(pLedger.getLedgerType());
            if (ledgerType != null && !ledgerType.getPositive()) returnBool = !returnBool;
        }
        return returnBool;
    }


    /**
     * Null or empty text returns an empty list without querying. "*" lists the buyer's accounts
     * page by page, and any other text runs the autocomplete search.
     */
    public Iterable<Account> getAccountsByAutocomplete(String buyerId, String textToSearch, int nbMax, int page, Autocomplete.SearchMode searchMode, String pType) {
        if (textToSearch == null || textToSearch.isEmpty()) return new ArrayList<>();
        else if (textToSearch.equals("*")) return accountDAO.getAccountsByBuyerID(buyerId, pType, nbMax, page);
        else
            return accountDAO.getAccountsByAutocomplete(buyerId, textToSearch, nbMax, searchMode, pType, page);
    }

    /**
     * Third-party templates are loaded only for the first account's buyer and paired with their
     * third-party types, and this one list is used for every account. Processing stops at the
     * first error string, and earlier accounts stay saved. A collective simple account has its
     * personal accounts' ventilable state refreshed only when suppliers are not being created.
     */
    public String editAccounts(List<Account> accounts, boolean createNewSupliers, OBUser user, boolean changeAccountIfExist) {
        if (accounts == null || accounts.isEmpty())
            return "Empty accounts";

        List<ThirdPartTemplate> thirdPartTemplates = Lists.newArrayList(thirdPartTemplateService.getFromBuyer(accounts.get(0).getBuyerID()));
        Iterable<ThirdPartType> thirdPartTypes = thirdPartTypeDAO.getAll();
        List<WrapperThirdPartTemplate> wrapperThirdPartTemplates = new ArrayList<>();
        thirdPartTypes.iterator().forEachRemaining(thirdPartType -> thirdPartTemplates.forEach(tTemplate -> {
            if (thirdPartType.getId().equals(tTemplate.getThirdPartType()))
                wrapperThirdPartTemplates.add(new WrapperThirdPartTemplate(tTemplate, thirdPartType));
        }));
        for (Account account : accounts) {
            String res = this.editAccount(account, createNewSupliers, user, changeAccountIfExist, wrapperThirdPartTemplates);
            if (res != null)
                return res;
            if (!createNewSupliers && (account instanceof SimpleAccount) && ((SimpleAccount) account).getCollective())
                this.accountDAO.refreshPersonalAccountVentilable((SimpleAccount) account);
        }
        return null;
    }

    /**
     * Returns null without doing anything when the user cannot access the account's buyer.
     * Personal accounts are matched by personal number and collect additional information through
     * the template wrappers. Other accounts are matched by account number.
     */
    public String editAccount(Account account, boolean createNewSupliers, OBUser user, boolean changeAccountIfExist, List<WrapperThirdPartTemplate> wrapperThirdPartTemplates) {
        boolean isAnUpdate = true;
        if (user.canAccessBuyer(account.getBuyerID())) {
            HashMap<String, OBPairValue<String, Boolean>> indexFromAddInfos = new HashMap<>();
            Account existingAccount;
            if (account instanceof PersonalAccount) {
                if (wrapperThirdPartTemplates != null) {
                    wrapperThirdPartTemplates.forEach(wTT -> indexFromAddInfos.putAll(wTT.popIndexAdditionnalInformationFromAccount(account)));
                }
                existingAccount = this.accountDAO.getPersonalAccountByAccountNumber(((PersonalAccount) account).getPersonalAccountNumber(), account.getBuyerID(), false);
            } else
                existingAccount = this.accountDAO.getAccountByAccountNumber(account.getAccountNumber(), account.getBuyerID(), false);
            // An active existing account blocks the edit unless changing is allowed. A different
            // ID blocks it when the existing account is active; otherwise the incoming account is
            // set ACTIVE. An incoming account without an ID takes the existing ID, so the save
            // updates it.
            if (existingAccount != null) {
                if (!changeAccountIfExist && existingAccount.getStatus().equals(Account.STATUS_ACCOUNT.ACTIVE))
                    return ERROR_ACCOUNT_ALREADY_EXIST;
                if (account.getId() != null && !account.getId().isEmpty() && !account.getId().equals(existingAccount.getId())) {
                    if (existingAccount.getStatus().equals(Account.STATUS_ACCOUNT.ACTIVE))
                        return ERROR_ACCOUNT_ALREADY_EXIST;
                    else account.setStatus(Account.STATUS_ACCOUNT.ACTIVE);
                } else if (account.getId() == null || account.getId().isEmpty())
                    account.setId(existingAccount.getId());

            } else if (account.getId() == null || account.getId().isEmpty()) {
                // Only a new account with no number match and no ID is logged as an addition.
                isAnUpdate = false;
            }

            // Reads the stored version before save overwrites it, so entries, bundles and
            // third-party templates can replace old references with the new account.
            if (account.getId() != null && !account.getId().isEmpty()) {
                Account oldAccount = this.accountDAO.getByID(account.getId());
                if (oldAccount != null) {
                    this.accountEntryDAO.updateAccount(oldAccount, account);
                    this.accountEntryBundleDAO.updateAccount(oldAccount, account);
                    this.thirdPartService.updateAccountTemplate(oldAccount, account);
                }
            }

            this.accountDAO.save(account);

            // On envoie des logs
            if (isAnUpdate) {
                logService.sendAddLog(new Log(this.messagesI18n.getMessage("log.message.update.account"), Log.ACTION.UPDATE, Log.TOPIC.ACCOUNTS, account.getId(), user.getLogin()));
            } else {
                logService.sendAddLog(new Log(this.messagesI18n.getMessage("log.message.add.account"), Log.ACTION.ADD, Log.TOPIC.ACCOUNTS, account.getId(), user.getLogin()));
            }
            // The third-party result becomes this method's result. The template chosen from the
            // collected additional information supplies the values for the third party.
            if (createNewSupliers && account instanceof PersonalAccount) {
                List<ThirdPartTemplate> thirdPartTemplates = wrapperThirdPartTemplates != null ? wrapperThirdPartTemplates.stream().map(WrapperThirdPartTemplate::getThirdPartTemplate).collect(Collectors.toList()) : Collections.emptyList();
                ThirdPartTemplate bestTemplate = thirdPartTemplateService.bestTemplateFromInfos(indexFromAddInfos, thirdPartTemplates);
                List<OBPairValue<AValueInfo, Boolean>> valueInfos = bestTemplate != null ? bestTemplate.getValueInfoFromMap(indexFromAddInfos) : new ArrayList<>();
                return manageThirdPartCreationFromAccount((PersonalAccount) account, user, valueInfos);
            }
        }
        return null;
    }


    /**
     * The third-party type is chosen by account kind, with an error when none is registered. A
     * failed lookup of existing third parties is logged and treated as none found. Exactly one
     * match is renamed to the account label. No match creates a new active third party, and
     * several matches are kept with their names unchanged.
     */
    private String manageThirdPartCreationFromAccount(PersonalAccount personalAccount, OBUser user, List<OBPairValue<AValueInfo, Boolean>> indexFromAddInfos) {
        ThirdPartType thirdPartType;
        if (personalAccount instanceof ClientAccount) {
            thirdPartType = this.thirdPartTypeDAO.getByAccountType("ClientAccount");
        } else {
            thirdPartType = this.thirdPartTypeDAO.getByAccountType("SupplierAccount");
        }
        if (thirdPartType == null) {
            return ERROR_CANNOT_GET_THIRDPART_TYPE;
        }
        Buyer buyer = this.buyerService.getBuyerByID(personalAccount.getBuyerID());
        List<ThirdPart> corporatesExist = null;
        try {
            Iterable<ThirdPart> thirdPartsFromNumber = this.thirdPartService.getThirdPartsByBuyerIdAndPersonalAccountNumber(buyer.id, personalAccount.getPersonalAccountNumber());
            if (thirdPartsFromNumber != null)
                corporatesExist = Lists.newArrayList(thirdPartsFromNumber);
        } catch (Exception e) {
            logger.info("Cannot get thirdPart from personal account number (non-blocking)", e);
        }
        if (corporatesExist == null)
            corporatesExist = new ArrayList<>();

        if (corporatesExist.size() == 1) {
            corporatesExist.get(0).setName(personalAccount.getLabel());
        } else if (corporatesExist.isEmpty()) {
            corporatesExist.add(new ThirdPart(null, personalAccount.getLabel(), null, thirdPartType.getId(), null, personalAccount.getPersonalAccountNumber(), null, AThirdPart.STATUS_CORPORATE.ACTIVE, buyer.getId(), buyer.getThirdPartSharable()));
        }

        corporatesExist.forEach(newCorporate -> {
            // The added template binds the personal account to the amount-including-VAT total of
            // unit 1 as CREDIT. It is the default only when the third party has no default yet.
            // The discount-rate flag comes from the buyer's configuration, or else the service's
            // configuration.
            if (newCorporate.thereIsNoRelevantTemplateAccountEntry()) {
                boolean defaultTemplate = !newCorporate.alreadyExistDefaultAccountTemplate();
                AccountingConfiguration accountingConfiguration = buyer.getAccountingConfiguration();
                if (accountingConfiguration == null)
                    accountingConfiguration = accountingConfigurationService.getConfig();
                boolean applyDiscountRate = accountingConfiguration != null && accountingConfiguration.getApplyDiscountRate();
                List<IndexAccount> indexTTC = Collections.singletonList(new IndexAccount("AMOUNT_INCLUDING_VAT_INDEX", 1, -1, false,null));
                TemplateAEPart templateAEPart = new TemplateAEPart(0, Collections.singletonList(new BindingAccount(0, null, personalAccount, indexTTC, Meaning.CREDIT)), null, true, applyDiscountRate);
                TemplateAccountEntry templateAccountEntry = new TemplateAccountEntry(messagesI18n.getMessage("template.account.name.default"), defaultTemplate, Collections.singletonList(templateAEPart));
                newCorporate.addTemplateAccountEntry(templateAccountEntry);
            }
            newCorporate.addValues(indexFromAddInfos);
            newCorporate.setStatus(AThirdPart.STATUS_CORPORATE.ACTIVE);
            newCorporate.setPartType(thirdPartType.getId());
            this.thirdPartService.addUpdateThirdPart(newCorporate, buyer, user, newCorporate.getTemplateAccountEntry());
        });
        return null;
    }

    /**
     * References in the buyer's third-party templates are removed before the account itself. An
     * unknown ID does nothing, and a missing buyer still lets the account be deleted.
     */
    public void deleteAccount(String idAccount) {
        if (idAccount == null || idAccount.isEmpty()) return;
        Account account = accountDAO.getByID(idAccount);
        if (account != null) {
            Buyer buyer = buyerService.getBuyerByID(account.getBuyerID());
            if (buyer != null) {
                this.thirdPartService.deleteAccountFromTemplate(buyer.getId(), idAccount);
            }
            this.accountDAO.delete(idAccount);
        }
    }

    public <T> Iterable<T> getByType(Class<T> type) {
        return accountDAO.getByType(type);
    }

    public Iterable<Account> getAccountsByBuyerID(String pBuyerID) {
        return this.accountDAO.getAccountsByBuyerID(pBuyerID);
    }

    /**
     * Returns the personal account of the first line whose number resolves for the entry's buyer.
     * Returns null when no line resolves or when the entry or its lines are null.
     */
    public PersonalAccount getPersonnalAccount(AccountEntry accountEntry) {
        if (accountEntry == null || accountEntry.getLineAccountEntries() == null) return null;

        for (AccountEntryLine line : accountEntry.getLineAccountEntries()) {
            PersonalAccount personnal = this.accountDAO.getPersonalAccountByAccountNumber(line.getAccountNumber(), accountEntry.getBuyerID(), true);
            if (personnal != null) return personnal;
        }
        return null;
    }


    /**
     * Every account number used by the buyer's personal accounts marks the simple accounts with
     * that number as collective. The personal accounts' ventilable state is then refreshed from
     * them. A buyer without personal accounts is left untouched.
     */
    public void refreshCollectiveAccount(String buyerID) {
        List<PersonalAccount> pAccounts = Lists.newArrayList(this.accountDAO.getPersonalAccounts(buyerID));
        List<String> collectiveNumber = pAccounts.stream().map(Account::getAccountNumber).distinct().collect(Collectors.toList());
        if (!collectiveNumber.isEmpty()) {
            this.accountDAO.setSimpleAccountToCollective(buyerID, collectiveNumber);
            this.accountDAO.refreshPersonalAccountVentilableFromCollective(buyerID);
        }
    }

    public Iterable<SimpleAccount> getCollectiveAccounts(String pBuyerID) {
        // A null or empty buyer ID returns an empty list without querying.
        if (pBuyerID == null || pBuyerID.isEmpty()) return Collections.emptyList();
        return this.accountDAO.getCollectiveAccounts(pBuyerID);
    }

    public Iterable<AdditionalInformation> getAccountAdditionalInformationID() {
        return this.accountDAO.getAccountAdditionalInformationsID();
    }
}
