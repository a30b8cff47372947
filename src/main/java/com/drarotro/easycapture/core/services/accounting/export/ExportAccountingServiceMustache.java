/*
 * Renders one accounting entry bundle into export text by filling a Mustache template supplied as
 * a string. export resets per-call state and loads the buyer's accounts and the VAT accounts. It
 * then builds one scope map: bundle-level variables at the top level, one map per exported entry
 * line (with nested analytical breakdown lists), and lists of personal, VAT and simple accounts.
 * Each ExportVariable is resolved by its bound id, passed through its own format, and stored under
 * its name. The piece-number counter and the template cache are instance fields shared between
 * export and the helpers, so getAccountEntries relies on export having reset them first.
 */
package com.drarotro.easycapture.core.services.accounting.export;

import com.github.mustachejava.DefaultMustacheFactory;
import com.github.mustachejava.Mustache;
import com.github.mustachejava.MustacheFactory;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.accounts.SimpleAccount;
import com.drarotro.easycapture.core.accounting.accounts.VATAccount;
import com.drarotro.easycapture.core.accounting.accounts.personal.ClientAccount;
import com.drarotro.easycapture.core.accounting.accounts.personal.PersonalAccount;
import com.drarotro.easycapture.core.accounting.accounts.personal.SupplierAccount;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.IVentilated;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.IVentilatedLine;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.Section;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan.SingleVentilatedLine;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan.VentilatedByPlan;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan.VentilatedPlan;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.section.GroupSectionDetails;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.section.MultipleVentilatedLine;
import com.drarotro.easycapture.core.accounting.bundle.AccountEntryBundle;
import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.accounting.entries.AccountEntryLine;
import com.drarotro.easycapture.core.accounting.entries.Meaning;
import com.drarotro.easycapture.core.accounting.template.export.AccountingExportTemplateTxtCSV;
import com.drarotro.easycapture.core.accounting.template.export.ExportVariable;
import com.drarotro.easycapture.core.accounting.template.export.ExportVariableModel;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.dao.accounting.LedgerTypeDAO;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.dao.bean.DocumentTypeDAO;
import com.drarotro.easycapture.core.model.accounting.LedgerType;
import com.drarotro.easycapture.core.model.bean.AdditionalInformation;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutputDMS;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.services.accounting.AccountService;
import com.drarotro.easycapture.core.services.corporate.BuyerService;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.Template;
import com.drarotro.easycapture.core.template.TemplateDao;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Holds per-export state in mutable fields, so one instance serves one export call at a time.
 */
public class ExportAccountingServiceMustache {

    private final DocumentBeanDao documentBeanDao;
    private final AccountService accountService;
    private final TemplateDao templateDao;
    private final BuyerService buyerService;
    private final DocumentTypeDAO documentTypeDAO;
    private final LedgerTypeDAO ledgerTypeDAO;
    /**
     * Piece number written for PIECE_NUMBER_ENTRY_VARIABLE. It is set from the export argument and
     * incremented once per bundle entry by getAccountEntries, so every line of one entry shares
     * the same number.
     */
    private int nbStartPieceNumber = 0;
    /**
     * Per-export cache of document templates matched by document type, filled lazily by
     * getTemplate. It is reset in export so templates from a previous export are not reused.
     */
    private List<Template> templates;
    /**
     * All VAT accounts returned by the account service, not only the buyer's. getValue uses them
     * to look up VAT_RATE_VARIABLE by account number.
     */
    private ArrayList<VATAccount> listVATAccounts;

    @Inject
    public ExportAccountingServiceMustache(BuyerService buyerService, DocumentBeanDao pDocumentBeanDao, LedgerTypeDAO ledgerTypeDAO,
                                           DocumentTypeDAO documentTypeDAO, AccountService pAccountService, TemplateDao pTemplateDao) {
        this.buyerService = buyerService;
        this.documentBeanDao = pDocumentBeanDao;
        this.accountService = pAccountService;
        this.ledgerTypeDAO = ledgerTypeDAO;
        this.documentTypeDAO = documentTypeDAO;
        this.templateDao = pTemplateDao;
    }

    /**
     * Gère la construction export Mustache
     *
     * @param exportTemplate     modèle de l'export
     * @param bundle             les écritures sélectionnées pour l'export
     * @param pStartPieceNumber  Numéro de la première pièce
     * @return une chaîne de caractères représentant l'export sous forme de texte
     * @throws IOException exception levée en cas d'erreur d'écriture de l'export
     */
    public String export(AccountingExportTemplateTxtCSV exportTemplate, AccountEntryBundle bundle, int pStartPieceNumber) throws IOException {

        // Reset the per-call state before any helper reads it: the template cache, the starting
        // piece number and the VAT account list.
        this.templates = new ArrayList<>();
        this.nbStartPieceNumber = pStartPieceNumber;
        this.listVATAccounts = Lists.newArrayList(accountService.getByType(VATAccount.class));
        // The buyer's accounts feed both the per-line account matching and the three account lists
        // below.
        ArrayList<Account> accounts = Lists.newArrayList(accountService.getAccountsByBuyerID(bundle.getBuyerID()));


        MustacheFactory mf = new DefaultMustacheFactory();
        // The template text is compiled again on every call; the name only labels the compiled
        // template.
        Mustache mustache = mf.compile(new StringReader(exportTemplate.getTemplate()), "template");

        Buyer buyer = buyerService.getBuyerByID(bundle.getBuyerID());

        // Bundle variables go in first, so a bundle variable named accountEntries,
        // personalAccounts, vatAccounts or simpleAccounts is replaced by the list put after it.
        HashMap<String, Object> scopes = new HashMap<>();
        scopes.putAll(getBundleInformation(exportTemplate, bundle, buyer));
        scopes.put("accountEntries", getAccountEntries(exportTemplate, bundle, buyer, accounts));
        scopes.put("personalAccounts", getPersonalAccounts(exportTemplate, accounts, bundle));
        scopes.put("vatAccounts", getVATAccounts(exportTemplate, accounts, bundle));
        scopes.put("simpleAccounts", getSimpleAccounts(exportTemplate, accounts, bundle));

        StringWriter writer = new StringWriter();
        // Mustache repeats a section for each element of a list value and uses each map as that
        // element's context. The writer is flushed so all output is in the StringWriter before it
        // is read.
        mustache.execute(writer, scopes).flush();

        return writer.toString();
    }

    /**
     * Builds the top-level scope: bundleCreationDate as a raw value, plus one key per export
     * variable. Branches are tested in order, and a bound id whose extra condition fails (no
     * financial period, no date, no ledger) falls through to the last branch. That branch looks
     * the id up in the buyer's additional information and stores it only when the formatted result
     * is non-empty. For example, FINANCIAL_PERIOD_STARTDATE on a bundle without a period is stored
     * only if the buyer has additional information with that id.
     */
    private HashMap<String, Object> getBundleInformation(AccountingExportTemplateTxtCSV exportTemplate, AccountEntryBundle bundle, Buyer pBuyer) {

        HashMap<String, Object> bundleInformation = new HashMap<>();
        bundleInformation.put("bundleCreationDate", bundle.getDateCreation());

        for (ExportVariable exportVariable : exportTemplate.getExportVariableList()) {

            if (exportVariable.getIdToBind().equals("BUYER_VARIABLE")) {
                bundleInformation.put(exportVariable.getName(), exportVariable.format(pBuyer.getName()));
            }

            else if (exportVariable.getIdToBind().equals("FINANCIAL_PERIOD_STARTDATE") && bundle.getFinancialPeriod() != null && bundle.getFinancialPeriod().getStartDate() != null) {
                // Dates are written with a two-digit day and month and a four-digit year,
                // separated by slashes.
                final SimpleDateFormat toFormat = new SimpleDateFormat("dd/MM/yyyy");
                toFormat.setLenient(false);
                bundleInformation.put(exportVariable.getName(), exportVariable.format(toFormat.format(bundle.getFinancialPeriod().getStartDate())));
            }

            else if (exportVariable.getIdToBind().equals("FINANCIAL_PERIOD_ENDDATE") && bundle.getFinancialPeriod() != null && bundle.getFinancialPeriod().getEndDate() != null) {
                final SimpleDateFormat toFormat = new SimpleDateFormat("dd/MM/yyyy");
                toFormat.setLenient(false);
                bundleInformation.put(exportVariable.getName(), exportVariable.format(toFormat.format(bundle.getFinancialPeriod().getEndDate())));
            }

            else if (exportVariable.getIdToBind().equals("EXPORT_DATE_VARIABLE") && bundle.getDateExport() != null) {
                final SimpleDateFormat toFormat = new SimpleDateFormat("dd/MM/yyyy");
                toFormat.setLenient(false);
                bundleInformation.put(exportVariable.getName(), exportVariable.format(toFormat.format(bundle.getDateExport())));
            }

            else if (exportVariable.getIdToBind().equals("LEDGER_TYPE") && bundle.getLedger() != null) {
                final LedgerType ledgerType = ledgerTypeDAO.getByID(bundle.getLedger().getLedgerType());
                // A missing ledger type or type value still stores the variable, with an empty
                // string; otherwise the enum constant name is written as is.
                final String ledgerStr = ledgerType != null && ledgerType.getLedgertype() != null ? ledgerType.getLedgertype().name() : "";
                bundleInformation.put(exportVariable.getName(), exportVariable.format(ledgerStr));
            }

            else if (exportVariable.getIdToBind().equals("LEDGER_NAME") && bundle.getLedger() != null) {
                bundleInformation.put(exportVariable.getName(), exportVariable.format(bundle.getLedger().getName()));
            }

            else if (exportVariable.getIdToBind().equals("LEDGER_CODE") && bundle.getLedger() != null) {
                bundleInformation.put(exportVariable.getName(), exportVariable.format(bundle.getLedger().getCode()));
            }

            else {
                // Every remaining bound id, including entry-level ids such as DEBIT_VARIABLE, is
                // resolved against the buyer's additional information. An empty result leaves the
                // key absent, so the template sees it as missing.
                final String val = exportVariable.format(getBuyerAdditionalInformation(exportVariable, pBuyer));

                if (!val.isEmpty()) {
                    bundleInformation.put(exportVariable.getName(), val);
                }
            }
        }

        return bundleInformation;
    }

    /**
     * Returns the generic index template for a document type, caching each one found for the rest
     * of the export. A null type returns null without a lookup. A type with no default template is
     * not cached, so the DAO is asked again for each document of that type.
     */
    private Template getTemplate(String pDocumentType) {

        if (pDocumentType == null) {
            return null;
        }

        for (Template template : templates) {
            if (pDocumentType.equals(template.getDocumentType())) {
                return template;
            }
        }

        Template newTemplate = templateDao.getDefaultGenericIndexesTemplateByType(pDocumentType);

        if (newTemplate != null) {
            templates.add(newTemplate);
        }

        return newTemplate;
    }

    /**
     * Builds one map per line of each exported entry, in bundle order. For each line, every export
     * variable is resolved through getValue and its first value is stored under the variable name.
     * When the document's template places that index inside a group, every value is also stored
     * under name_1, name_2 and so on. Breakdown nodes, line-kind flags and the matched account's
     * variables are added afterwards, and later puts overwrite earlier keys.
     */
    private List<HashMap<String, Object>> getAccountEntries(AccountingExportTemplateTxtCSV exportTemplate,
                                                            AccountEntryBundle bundle,
                                                            Buyer pBuyer,
                                                            List<Account> accounts) {
        ArrayList<HashMap<String, Object>> accountEntries = new ArrayList<>();

        if (bundle.getListAccountEntries() != null) {
            for (AccountEntry accountEntry: bundle.getListAccountEntries()) {

                boolean isFirstAccountEntryLine = true;
                // The document may be absent; doc then stays null and getValue falls back on line,
                // entry and buyer data only.
                final DocumentBean doc = documentBeanDao.getByIdWithoutRPages(accountEntry.getDocumentBeanId());
                final Template documentTemplate = doc != null ? getTemplate(doc.getDocumentType()) : null;

                // Entries not flagged for export, or with no lines, add no maps but still advance
                // the piece number below.
                if (accountEntry.isExport() && accountEntry.getLineAccountEntries() != null) {

                    for (AccountEntryLine accountEntryLine:accountEntry.getLineAccountEntries()) {

                        final boolean isLastAccountEntryLine = accountEntry.getLineAccountEntries().indexOf(accountEntryLine) == accountEntry.getLineAccountEntries().size() - 1;
                        final HashMap<String, Object> line = new HashMap<>();

                        for (ExportVariable exportVariable:exportTemplate.getExportVariableList()) {

                            // getValue returns an empty list only for a variable with no bound id,
                            // so such variables are left out of the line map.
                            final List<String> values = getValue(exportVariable, doc, accountEntryLine, accountEntry, pBuyer);

                            if (!values.isEmpty()) {
                                line.put(exportVariable.getName(), values.get(0));

                                // Example: an index with values A and B inside a group gives
                                // NAME=A, NAME_1=A and NAME_2=B; outside a group only NAME=A is
                                // stored.
                                if (documentTemplate != null && documentTemplate.isIndexInsideGroup(exportVariable.getIdToBind())) {
                                    for (int i = 0; i<values.size(); i++) {
                                        line.put(exportVariable.getName() + "_" + (i+1), values.get(i));
                                    }
                                }
                            }
                        }

                        // Runs before the account flags are added, so the breakdown copies of this
                        // map carry the variable values but not isVATLine or the other flags
                        // below.
                        buildAnalyticalBreakdownNodes(exportTemplate, accountEntryLine, line);

                        // The first buyer account whose number matches the line's account or
                        // generic number. It is null when none matches, which makes every
                        // instanceof flag false and adds no account variables.
                        Account account = accounts.stream()
                                                  .filter(a -> a.isSameAccountNumber(accountEntryLine.getAccountNumber(), accountEntryLine.getGenericAccountNumber()))
                                                  .findFirst()
                                                  .orElse(null);

                        // These flags are Booleans, while the account-level flags from
                        // getAccountsVariables are the string "1" and are absent when false.
                        line.put("isFirstAccountEntryLine", isFirstAccountEntryLine);
                        line.put("isLastAccountEntryLine", isLastAccountEntryLine);
                        line.put("isVATLine", account instanceof VATAccount);
                        line.put("isPersonalLine", account instanceof PersonalAccount);
                        line.put("isClientLine", account instanceof ClientAccount);
                        line.put("isSupplierLine", account instanceof SupplierAccount);
                        line.put("isChargeLine", account instanceof SimpleAccount);

                        // Account variables are merged after the line variables. A variable bound
                        // to ACCOUNT_NUMBER or ACCOUNT_LABEL first gets getValue's fallback value,
                        // which the account's value then replaces when it is non-empty.
                        HashMap<String, Object> accountInformation = getVariablesUndefinedAccount(exportTemplate, account, bundle);
                        accountInformation.forEach(line::put);
                        // The line's associated VAT account gets the same treatment with keys
                        // prefixed VAT_. For example, a variable NUM bound to ACCOUNT_NUMBER
                        // yields NUM from the line's account and VAT_NUM from its VAT account.
                        HashMap<String, Object> vatInformation = getVariablesUndefinedAccount(exportTemplate, accountEntryLine.getVatAccountAssociated(), bundle);
                        vatInformation.forEach((k, v) -> line.put("VAT_" + k, v));

                        accountEntries.add(line);
                        isFirstAccountEntryLine = false;
                    }
                }

                // One piece number per bundle entry, exported or not. Starting at 10 with three
                // entries whose second is not exported, the first entry's lines get 10 and the
                // third's get 12.
                nbStartPieceNumber++;
            }
        }

        return accountEntries;
    }

    /**
     * Adds the breakdown list under analyticalBreakDownLines and each element again under
     * analyticalBreakDownLines_1, _2 and so on, so templates can iterate over the splits or
     * address one directly. Nothing is added when the line has no breakdown or its list of splits
     * is null.
     */
    private void buildAnalyticalBreakdownNodes(AccountingExportTemplateTxtCSV exportTemplate, AccountEntryLine accountEntryLine, HashMap<String, Object> line) {
        IVentilated iVentilated = accountEntryLine.getAnalyticalBreakdown();

        if (iVentilated != null && iVentilated.getVentilatedLines() != null) {
            ArrayList<HashMap<String, Object>> analyticalBreakDownLines = getAnalyticalBreakDown(accountEntryLine, line, exportTemplate.getExportVariableList());
            line.put("analyticalBreakDownLines", analyticalBreakDownLines);
            // Stores the number of splits, or null when the list is empty so a Mustache section on
            // HasAnalyticalBreakdown renders nothing; three splits store 3.
            line.put("HasAnalyticalBreakdown",  (!iVentilated.getVentilatedLines().isEmpty() ? iVentilated.getVentilatedLines().size() : null));

            for (int i = 0; i<analyticalBreakDownLines.size(); i++) {
                line.put("analyticalBreakDownLines_" + (i+1), analyticalBreakDownLines.get(i));
            }
        }
    }

    /**
     * Returns one map per split, each a shallow copy of the entry line map as built so far. Each
     * copy also gets the values of every export variable whose context is ANALYTICALBREAKDOWN, so
     * a breakdown row can print both line and split data. A null variable list or a missing
     * breakdown yields an empty list.
     */
    private ArrayList<HashMap<String, Object>> getAnalyticalBreakDown(AccountEntryLine accountEntryLine,
                                                                      HashMap<String, Object> lines,
                                                                      List<ExportVariable> exportVariables) {

        ArrayList<HashMap<String, Object>> result = new ArrayList<>();

        if (exportVariables != null) {
            final IVentilated iVentilated = accountEntryLine.getAnalyticalBreakdown();

            if (iVentilated != null && iVentilated.getVentilatedLines() != null) {
                for (IVentilatedLine line:iVentilated.getVentilatedLines()) {
                    HashMap<String, Object> ventilatedLine = new HashMap<>(lines);

                    for (ExportVariable e:exportVariables) {
                        if (e.getContext() == ExportVariableModel.CONTEXT_VARIABLE.ANALYTICALBREAKDOWN) {
                            // Split values are put into the copy last, so they overwrite line keys
                            // of the same name.
                            ventilatedLine.putAll(getAnalyticalBreakDownLineValue(line, e, iVentilated, accountEntryLine.getAmount()));
                        }
                    }

                    result.add(ventilatedLine);
                }
            }
        }

        return result;
    }

    /**
     * Resolves one analytic variable for one split into a map from name to formatted value. An
     * unrecognised bound id or any null argument gives an empty map. Section and group variables
     * store the first item under the name and each non-null item under name_1, name_2 and so on.
     */
    private HashMap<String, Object> getAnalyticalBreakDownLineValue(IVentilatedLine ventilatedLine, ExportVariable e, IVentilated iVentilated, double lineAmount) {
        HashMap<String, Object> result = new HashMap<>();

        if (ventilatedLine != null && e != null && iVentilated != null) {
            switch (e.getIdToBind()) {
                case "ANALYTIC_AMOUNT" :
                    result.put(e.getName(), e.format(ventilatedLine.getAllocatedAmount() + ""));
                    break;

                case "ANALYTIC_PERCENT":
                    // Share of the line amount in percent, rounded by DataUtil.amountRounded: an
                    // allocation of 25 on a line of 200 gives 25*100/200 = 12.5. The division is
                    // on doubles, so a zero line amount gives a non-finite value rather than an
                    // exception.
                    result.put(e.getName(), e.format(DataUtil.amountRounded((ventilatedLine.getAllocatedAmount()*100)/lineAmount) + ""));
                    break;

                case "ANALYTIC_PLAN_CODE":
                    // Plan code and name exist only for a single-section split of a breakdown by
                    // plan; otherwise nothing is stored.
                    VentilatedPlan ventilatedPlan = getAnalytialVentilatedPlan(ventilatedLine, iVentilated);
                    if (ventilatedPlan != null) {
                        result.put(e.getName(), e.format(ventilatedPlan.getPlan().getCode()));
                    }
                    break;

                case "ANALYTIC_PLAN_NAME":
                    ventilatedPlan = getAnalytialVentilatedPlan(ventilatedLine, iVentilated);
                    if (ventilatedPlan != null) {
                        result.put(e.getName(), e.format(ventilatedPlan.getPlan().getName()));
                    }
                    break;

                case "ANALYTIC_SECTION_CODE":
                    List<Section> ventilatedSections = getAnalytialVentilatedSection(ventilatedLine);
                    // The check on the first element covers a single-section split whose section
                    // is null, which getAnalytialVentilatedSection wraps in a one-element list.
                    if (ventilatedSections != null && !ventilatedSections.isEmpty() && ventilatedSections.get(0) != null) {
                        result.put(e.getName(), e.format(ventilatedSections.get(0).getCode()));
                        for (int i = 0; i<ventilatedSections.size(); i++) {
                            if (ventilatedSections.get(i) != null) {
                                result.put(e.getName() + "_" + (i+1), e.format(ventilatedSections.get(i).getCode()));
                            }
                        }
                    }
                    break;

                case "ANALYTIC_SECTION_NAME":
                    ventilatedSections = getAnalytialVentilatedSection(ventilatedLine);
                    if (ventilatedSections != null && !ventilatedSections.isEmpty() && ventilatedSections.get(0) != null) {
                        result.put(e.getName(), e.format(ventilatedSections.get(0).getName()));
                        for (int i = 0; i<ventilatedSections.size(); i++) {
                            if (ventilatedSections.get(i) != null) {
                                result.put(e.getName() + "_" + (i+1), e.format(ventilatedSections.get(i).getName()));
                            }
                        }
                    }
                    break;

                case "ANALYTIC_SECTION_GROUP_NAME":
                    // Group names come only from multi-section splits; other split types store
                    // nothing.
                    if (ventilatedLine instanceof MultipleVentilatedLine) {
                        List<GroupSectionDetails> groupSectionDetails = ((MultipleVentilatedLine) ventilatedLine).getGroupSectionDetails();
                        if (!groupSectionDetails.isEmpty() && groupSectionDetails.get(0) != null) {
                            result.put(e.getName(), e.format(groupSectionDetails.get(0).getName()));
                            for (int i = 0; i<groupSectionDetails.size(); i++) {
                                if (groupSectionDetails.get(i) != null) {
                                    result.put(e.getName() + "_" + (i+1), e.format(groupSectionDetails.get(i).getName()));
                                }
                            }
                        }
                    }
                    break;
            }

            return result;
        }

        return result;
    }

    /**
     * Returns the sections of a split. A single split gives a one-element list whose element may
     * be null, a multiple split gives its own list, which may be null, and any other or null split
     * gives an empty list.
     */
    private List<Section> getAnalytialVentilatedSection(IVentilatedLine ventilatedLine) {

        if (ventilatedLine != null) {
            if (ventilatedLine instanceof SingleVentilatedLine) {
                SingleVentilatedLine singleVentilatedLine = (SingleVentilatedLine) ventilatedLine;
                return Collections.singletonList(singleVentilatedLine.getSection());
            }

            else if (ventilatedLine instanceof MultipleVentilatedLine) {
                MultipleVentilatedLine multipleVentilatedLine = (MultipleVentilatedLine) ventilatedLine;
                return multipleVentilatedLine.getSections();
            }
        }

        return Collections.emptyList();
    }

    /**
     * Finds the plan that a single-section split belongs to by asking the by-plan breakdown; any
     * other combination of split and breakdown type gives null.
     */
    private VentilatedPlan getAnalytialVentilatedPlan(IVentilatedLine ventilatedLine, IVentilated iVentilated) {

        if (ventilatedLine != null && iVentilated != null) {
            if (ventilatedLine instanceof SingleVentilatedLine && iVentilated instanceof VentilatedByPlan) {
                SingleVentilatedLine singleVentilatedLine = (SingleVentilatedLine) ventilatedLine;
                VentilatedByPlan ventilatedByPlan = (VentilatedByPlan) iVentilated;

                return ventilatedByPlan.getVentilatedPlanFromLine(singleVentilatedLine);
            }
        }

        return null;
    }

    private FlatDocumentIndexes getFlatIndexes(DocumentBean doc) {
        if (doc != null) {
            return doc.getFlatDocumentIndexes();
        }

        return null;
    }

    /**
     * Values recorded for one index id in the document's flat indexes, possibly several for
     * grouped indexes; empty when the document has none.
     */
    private List<String> getValueFromFlatDocumentIndexes(DocumentBean pDocument, String pIndexID) {
        final FlatDocumentIndexes flatIndex = getFlatIndexes(pDocument);

        if (flatIndex != null) {
            return flatIndex.getIndexInfoValuesById(pIndexID);
        }

        return Collections.<String>emptyList();
    }

    /**
     * Resolves one export variable for one entry line into one or more formatted strings. Ids are
     * tested in order, and when an id's extra condition fails, as with DEBIT_VARIABLE on a credit
     * line, no later id matches. The final branch then looks the id up as custom line information,
     * then in the document's flat indexes, then in the buyer's additional information. An empty
     * result is padded with one empty string, so the list is empty only when the bound id is null.
     */
    private List<String> getValue(ExportVariable exportVariable, DocumentBean doc, AccountEntryLine accountEntryLine, AccountEntry accountEntry, Buyer pBuyer) {
        List<String> value = new ArrayList<>();

        if (exportVariable.getIdToBind() == null) {
            return value;
        }

        if (exportVariable.getIdToBind().equals("ENTRY_DATE_VARIABLE")) {
            final SimpleDateFormat toFormat = new SimpleDateFormat("dd/MM/yyyy");
            toFormat.setLenient(false);
            // The entry date uses the same day/month/year pattern as the bundle dates.
            value.add(toFormat.format(accountEntry.getDate()));
        }

        else if (exportVariable.getIdToBind().equals("ID_DMS_VARIABLE")) {
            if (doc != null) {
                // The DMS document id is written only when the document has a DMS output;
                // otherwise the padded empty string is used.
                final DocumentOutputDMS invoiceDMSOutput = doc.getDocumentOutputs().getDMSOutput();

                if (invoiceDMSOutput != null) {
                    value.add(invoiceDMSOutput.getIdDMSDocument() + "");
                }
            }
        }

        else if (exportVariable.getIdToBind().equals("ID_DOCUMENT")) {
            if (doc != null) {
                value.add(doc.getDocumentNumber() + "");
            }
        }

        else if (exportVariable.getIdToBind().equals("FINANCIAL_PERIOD_STARTDATE") && accountEntry.getFinancialPeriod() != null && accountEntry.getFinancialPeriod().getStartDate() != null) {
            final SimpleDateFormat toFormat = new SimpleDateFormat("dd/MM/yyyy");
            toFormat.setLenient(false);
            value.add(toFormat.format(accountEntry.getFinancialPeriod().getStartDate()));
        }

        else if (exportVariable.getIdToBind().equals("FINANCIAL_PERIOD_ENDDATE") && accountEntry.getFinancialPeriod() != null && accountEntry.getFinancialPeriod().getEndDate() != null) {
            final SimpleDateFormat toFormat = new SimpleDateFormat("dd/MM/yyyy");
            toFormat.setLenient(false);
            value.add(toFormat.format(accountEntry.getFinancialPeriod().getEndDate()));
        }

        else if (exportVariable.getIdToBind().equals("LEDGER_TYPE") && accountEntry.getLedger() != null) {
            final LedgerType ledgerType = ledgerTypeDAO.getByID(accountEntry.getLedger().getLedgerType());
            // A missing ledger type gives an empty string, as at bundle level.
            value.add(ledgerType != null && ledgerType.getLedgertype() != null ? ledgerType.getLedgertype().name() : "");
        }

        else if (exportVariable.getIdToBind().equals("LEDGER_NAME") && accountEntry.getLedger() != null) {
            value.add(accountEntry.getLedger().getName());
        }

        else if (exportVariable.getIdToBind().equals("LEDGER_CODE") && accountEntry.getLedger() != null) {
            value.add(accountEntry.getLedger().getCode());
        }

        else if (exportVariable.getIdToBind().equals("DEBIT_VARIABLE") && accountEntryLine.getMeaning().equals(Meaning.DEBIT)) {
            // Debit and credit each print the amount only on a line of the matching direction;
            // DEBIT_OR_CREDIT_VARIABLE prints it on every line.
            value.add(accountEntryLine.getAmount() + "");
        }

        else if (exportVariable.getIdToBind().equals("CREDIT_VARIABLE") && accountEntryLine.getMeaning().equals(Meaning.CREDIT)) {
            value.add(accountEntryLine.getAmount() + "");
        }

        else if (exportVariable.getIdToBind().equals("LABEL_VARIABLE")) {
            value.add(accountEntryLine.getLabelLine());
        }

        else if (exportVariable.getIdToBind().equals("PERSONAL_ACCOUNT_VARIABLE")) {
            // Example: a line with account number C001 and generic number 401000 gives C001 here
            // and 401000 for ACCOUNT_VARIABLE. A line with no generic number gives an empty value
            // here and its own account number for ACCOUNT_VARIABLE.
            if (!(accountEntryLine.getGenericAccountNumber() == null || accountEntryLine.getGenericAccountNumber().equals(""))) {
                value.add(accountEntryLine.getAccountNumber());
            }
        }

        else if (exportVariable.getIdToBind().equals("ACCOUNT_VARIABLE")) {
            if (accountEntryLine.getGenericAccountNumber() == null || accountEntryLine.getGenericAccountNumber().equals("")) {
                value.add(accountEntryLine.getAccountNumber());
            } else {
                value.add(accountEntryLine.getGenericAccountNumber());
            }
        }
        else if (exportVariable.getIdToBind().equals("PERSONALACCOUNT_OR_ACCOUNT_VARIABLE")) {
            // The line's own account number, whether it is personal or general.
            value.add(accountEntryLine.getAccountNumber());
        }
        else if (exportVariable.getIdToBind().equals("LABEL_DEBIT_CREDIT_VARIABLE")) {
            value.add(accountEntryLine.getMeaning().name());
        }
        else if (exportVariable.getIdToBind().equals("DOCUMENT_TYPE")) {
            final DocumentType documentType = doc != null ? documentTypeDAO.getByID(doc.getDocumentType()) : null;
            value.add(documentType != null ? documentType.getName() : "");
        }
        else if (exportVariable.getIdToBind().equals("DEBIT_OR_CREDIT_VARIABLE")) {
            value.add(accountEntryLine.getAmount() + "");
        }
        else if (exportVariable.getIdToBind().equals("PIECE_NUMBER_ENTRY_VARIABLE")) {
            // Current counter value, which getAccountEntries advances after each entry, so it
            // equals the starting number plus the entry's zero-based position in the bundle.
            value.add(nbStartPieceNumber + "");
        }
        else if (exportVariable.getIdToBind().equals("LINE_NUMBER_IN_ENTRY")) {
            // One-based position of the line within its entry; the third line gives 3.
            value.add(Integer.toString(accountEntry.getLineAccountEntries().indexOf(accountEntryLine) + 1));
        }
        else if (exportVariable.getIdToBind().equals("VAT_RATE_VARIABLE")) {
            // Case-insensitive match of the line's account number against all VAT accounts. The
            // first match wins, and no match leaves the padded empty string.
            for (VATAccount vatAccount:listVATAccounts) {
                if (vatAccount.getAccountNumber().equalsIgnoreCase(accountEntryLine.getAccountNumber())) {
                    value.add(vatAccount.getVatRate() + "");
                    break;
                }
            }
        }
        else if (exportVariable.getIdToBind().equals("THIRDPART_VARIABLE")) {
            if (doc != null && doc.getThirdPart() != null) {
                value.add(doc.getThirdPart().getName());
            }
        }

        else if (exportVariable.getIdToBind().equals("DOCUMENT_GENERAL_ACCOUNT_NUMBER")) {
            if (accountEntry != null) {
                // Both document account ids come from the entry's personal account as returned by
                // the account service: the general number here, the personal number in the next
                // branch.
                PersonalAccount personalAccount = accountService.getPersonnalAccount(accountEntry);

                if (personalAccount != null) {
                    value.add(personalAccount.getAccountNumber());
                }
            }
        }

        else if (exportVariable.getIdToBind().equals("DOCUMENT_PERSONAL_ACCOUNT_NUMBER")) {
            if (accountEntry != null) {
                PersonalAccount personalAccount = accountService.getPersonnalAccount(accountEntry);

                if (personalAccount != null) {
                    value.add(personalAccount.getPersonalAccountNumber());
                }
            }
        }

        else if (exportVariable.getIdToBind().equals("BUYER_VARIABLE")) {
            // Taken from the document's buyer, not the bundle buyer used at the top level.
            if (doc != null && doc.getBuyer() != null) {
                value.add(doc.getBuyer().getName());
            }
        }

        else {
            // Fallback chain for any other id. Custom line information comes first, then document
            // indexes, which may add several values for grouped indexes. Buyer additional
            // information comes last and adds an empty string when absent.
            final String result = accountEntryLine.getCustomInformation(exportVariable.getIdToBind());

            if (result != null && !result.isEmpty()) {
                value.add(result);
            }

            if (value.isEmpty() && doc != null) {
                value.addAll(getValueFromFlatDocumentIndexes(doc, exportVariable.getIdToBind()));
            }

            if(value.isEmpty()) {
                value.add(getBuyerAdditionalInformation(exportVariable, pBuyer));
            }
        }

        if (value.isEmpty()) {
            value.add("");
        }

        // Every value, including the padding, passes through the variable's format.
        return value.stream()
                    .map(exportVariable::format)
                    .collect(Collectors.toList());
    }

    /**
     * Value of the buyer's first additional information whose id equals the variable's bound id;
     * an empty string when there is no list or no match.
     */
    private String getBuyerAdditionalInformation(ExportVariable exportVariable, Buyer buyer) {
        String value = "";

        List<AdditionalInformation> additionalInformations = buyer.getAdditionalInformations();
        if (additionalInformations != null) {
            for (AdditionalInformation additionalInformation : additionalInformations) {

                if (exportVariable.getIdToBind().equals(additionalInformation.getId())) {
                    value = additionalInformation.getValue();
                    break;
                }
            }
        }
        return value;
    }

    /**
     * The account lists keep the account service's order, and each account becomes one map for a
     * template section.
     */
    private List<HashMap<String, Object>> getVATAccounts(AccountingExportTemplateTxtCSV exportTemplate, ArrayList<Account> pAccounts, AccountEntryBundle pBundle) {
        return pAccounts.stream()
                        .filter(a -> a instanceof VATAccount)
                        .map(a -> getAccountsVariables(exportTemplate, a, pBundle))
                        .collect(Collectors.toList());
    }

    private List<HashMap<String, Object>> getSimpleAccounts(AccountingExportTemplateTxtCSV exportTemplate, ArrayList<Account> pAccounts, AccountEntryBundle pBundle) {
        return pAccounts.stream()
                        .filter(a -> a instanceof SimpleAccount)
                        .map(a -> getAccountsVariables(exportTemplate, a, pBundle))
                        .collect(Collectors.toList());
    }

    /**
     * Personal accounts also get their PERSONAL_ACCOUNT_NUMBER variables.
     */
    private List<HashMap<String, Object>> getPersonalAccounts(AccountingExportTemplateTxtCSV exportTemplate, ArrayList<Account> pAccounts, AccountEntryBundle pBundle) {
        return pAccounts.stream()
                        .filter(a -> a instanceof PersonalAccount)
                        .map(a -> getPersonalAccountsVariables(exportTemplate, (PersonalAccount) a, pBundle))
                        .collect(Collectors.toList());
    }

    /**
     * Starts from the general account variables and adds each variable bound to
     * PERSONAL_ACCOUNT_NUMBER. It is skipped when its formatted value is blank after trimming, a
     * stricter test than the empty check used for the other account variables.
     */
    private HashMap<String, Object> getPersonalAccountsVariables(AccountingExportTemplateTxtCSV exportTemplate, PersonalAccount pAccount, AccountEntryBundle pBundle) {

        HashMap<String, Object> accountVariables = new HashMap<>(getAccountsVariables(exportTemplate, pAccount, pBundle));

        if (exportTemplate.getExportVariableList() != null) {
            exportTemplate.getExportVariableList()
                          .stream()
                          .filter(p -> p.getIdToBind() != null && p.getIdToBind().equals("PERSONAL_ACCOUNT_NUMBER"))
                          .forEach(p -> {
                              String value = pAccount.getPersonalAccountNumber();
                              value = p.format(value);
                              if (!value.trim().isEmpty()) {
                                  accountVariables.put(p.getName(), value);
                              }
                          });
        }

        return accountVariables;
    }

    /**
     * Builds the map for one account: number, label and additional information variables when
     * their formatted values are non-empty. The flags isImported, isClient, isSupplier and
     * isReferenced follow, set to "1" only when true, so a Mustache section on an absent flag
     * renders nothing.
     */
    private HashMap<String, Object> getAccountsVariables(AccountingExportTemplateTxtCSV exportTemplate, Account pAccount, AccountEntryBundle pBundle) {

        HashMap<String, Object> accountVariables = new HashMap<>();

        for (ExportVariable exportVariable : exportTemplate.getExportVariableList()) {
            if(exportVariable.getIdToBind() != null) {
                if (exportVariable.getIdToBind().equals("ACCOUNT_NUMBER")) {
                    String value = exportVariable.format(pAccount.getAccountNumber());

                    if (!value.isEmpty()) {
                        accountVariables.put(exportVariable.getName(), value);
                    }
                }

                if (exportVariable.getIdToBind().equals("ACCOUNT_LABEL")) {
                    String value = exportVariable.format(pAccount.getLabel());

                    if (!value.isEmpty()) {
                        accountVariables.put(exportVariable.getName(), value);
                    }
                }

                // Each additional information item gets its own key, the variable name plus _ plus
                // the item id: a variable INFO with items of ids a and b gives INFO_a and INFO_b.
                if (exportVariable.getIdToBind().equals("ACCOUNT_ADDITIONAL_INFORMATION") && pAccount.getAdditionnalInfos() != null) {
                    pAccount.getAdditionnalInfos().forEach(ai -> {
                        String value = exportVariable.format(ai.getValue());

                        if (!value.isEmpty()) {
                            accountVariables.put(exportVariable.getName() + "_" + ai.getId(), value);
                        }
                    });
                }
            }
        }

        if (pAccount.getIsImported()) {
            accountVariables.put("isImported", "1");
        }

        if (pAccount instanceof ClientAccount) {
            accountVariables.put("isClient", "1");
        }

        if (pAccount instanceof SupplierAccount) {
            accountVariables.put("isSupplier", "1");
        }

        // isReferenced marks accounts used by at least one line of an exported entry in the
        // bundle; the bundle is scanned once per account.
        if (pBundle.getListAccountEntries() != null && pBundle.getListAccountEntries().stream().anyMatch(ae -> ae.isExport() && ae.getLineAccountEntries().stream().anyMatch(l -> l.matchAccount(pAccount)))) {
            accountVariables.put("isReferenced", "1");
        }

        return accountVariables;
    }

    /**
     * Dispatches to the personal or general variable builder by account type. A null account
     * yields an empty map, as happens when getAccountEntries finds no matching account.
     */
    private HashMap<String, Object> getVariablesUndefinedAccount(AccountingExportTemplateTxtCSV pExportTemplate, Account pAccount, AccountEntryBundle pBundle) {

        if (pAccount == null) {
            return new HashMap<>();
        }

        if (pAccount instanceof PersonalAccount) {
            return getPersonalAccountsVariables(pExportTemplate, (PersonalAccount) pAccount, pBundle);
        }

        return getAccountsVariables(pExportTemplate, pAccount, pBundle);
    }
}
