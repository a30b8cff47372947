/*
 * Turns a captured document into accounting entries. The two build overloads assemble an
 * AEBuilderParams context from DAOs and services: third party, buyer, analytical breakdown,
 * template, transcoding, template parts, indexes, user and merged configuration.
 * generateAccountEntry then turns that context into one AccountEntry per template part. For each
 * entry, lines come first from ordered accounts bound to document indexes, then from transcoding
 * account links and discount rates. After that, debit/credit meanings may be flipped, custom
 * display columns are filled, and analytical ventilation is applied. Callers are expected to run a
 * build overload first and pass its result to generateAccountEntry.
 */
package com.drarotro.easycapture.core.services.accounting;

import com.google.inject.Inject;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.common.utils.DateUtil;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.Ledger;
import com.drarotro.easycapture.core.accounting.accounts.IndexAccount;
import com.drarotro.easycapture.core.accounting.accounts.VATAccount;
import com.drarotro.easycapture.core.accounting.accounts.ordered.BindingAccount;
import com.drarotro.easycapture.core.accounting.accounts.ordered.DiscountRateAccount;
import com.drarotro.easycapture.core.accounting.accounts.ordered.GeneratedAccount;
import com.drarotro.easycapture.core.accounting.accounts.ordered.OrderedAccount;
import com.drarotro.easycapture.core.accounting.accounts.personal.PersonalAccount;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AVentilateGrid;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.IVentilated;
import com.drarotro.easycapture.core.accounting.configuration.AccountingTypeConfig;
import com.drarotro.easycapture.core.accounting.configuration.GeneralAccountingConfiguration;
import com.drarotro.easycapture.core.accounting.configuration.LabelLine;
import com.drarotro.easycapture.core.accounting.configuration.ScriptLabelParameters;
import com.drarotro.easycapture.core.accounting.display.ColumnToDisplay;
import com.drarotro.easycapture.core.accounting.display.ColumnsToDisplay;
import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.accounting.entries.AccountEntryLine;
import com.drarotro.easycapture.core.accounting.entries.DivisionLineByPeriod;
import com.drarotro.easycapture.core.accounting.entries.GenerationType;
import com.drarotro.easycapture.core.accounting.entries.Meaning;
import com.drarotro.easycapture.core.accounting.entries.TemplateAEPart;
import com.drarotro.easycapture.core.accounting.entries.TemplateAccountEntry;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;
import com.drarotro.easycapture.core.business.document.builder.DocIndexGroupedExtractor;
import com.drarotro.easycapture.core.business.document.builder.SimpleDocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.transcoder.ATranscodValue;
import com.drarotro.easycapture.core.business.document.builder.transcoder.TranscodTransport;
import com.drarotro.easycapture.core.business.document.builder.transcoder.override.ArticleValueTranscoder;
import com.drarotro.easycapture.core.business.document.builder.transcoder.override.OverrideTranscodValue;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.business.flatDetections.index.AIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.DecimalIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;
import com.drarotro.easycapture.core.dao.accounting.AccountDAO;
import com.drarotro.easycapture.core.dao.accounting.AnalyticalBreakdownDAO;
import com.drarotro.easycapture.core.dao.accounting.LedgerTypeDAO;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.dao.bean.DocumentTypeDAO;
import com.drarotro.easycapture.core.dao.corporate.BuyerDAO;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAO;
import com.drarotro.easycapture.core.model.accounting.LedgerType;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.services.scripting.ScriptService;
import com.drarotro.easycapture.core.services.template.AssociatedTemplateService;
import com.drarotro.easycapture.core.services.template.transcod.TranscodValueService;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.Template;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Keeps no per-document state in fields: every generation method receives its whole context
 * through the AEBuilderParams argument, and the eleven final fields are only collaborators set
 * once by the constructor.
 */
public class AccountEntryBuilderService {
    private final AssociatedTemplateService associatedTemplateService;
    private final TranscodValueService transcodValueService;
    private final AnalyticalBreakdownDAO analyticalBreakdownDAO;
    private final LedgerTypeDAO ledgerTypeDAO;
    private final ScriptService scriptService;
    private final BuyerDAO buyerDAO;
    private final ThirdPartDAO thirdPartDAO;
    private final DocumentBeanDao documentBeanDao;
    private final DocumentTypeDAO documentTypeDAO;
    private final AccountDAO accountDAO;
    private final AccountingConfigurationService accountingConfigurationService;

    /**
     * Guice constructor injection; each of the eleven collaborators is stored unchanged and none
     * is called here.
     */
    @Inject
    public AccountEntryBuilderService(AssociatedTemplateService pAssociatedTemplateService, TranscodValueService pTranscodValueService, AnalyticalBreakdownDAO pAnalyticalBreakdownDAO, LedgerTypeDAO pLedgerDAO, ScriptService pScriptService, BuyerDAO pBuyerDAO, ThirdPartDAO pThirdPartDAO, DocumentBeanDao pDocumentBeanDao, DocumentTypeDAO pDocumentTypeDao, AccountDAO pAccountDAO, AccountingConfigurationService pAccountingConfigurationService) {
        this.scriptService = pScriptService;
        this.associatedTemplateService = pAssociatedTemplateService;
        this.transcodValueService = pTranscodValueService;
        this.analyticalBreakdownDAO = pAnalyticalBreakdownDAO;
        this.ledgerTypeDAO = pLedgerDAO;

        this.buyerDAO = pBuyerDAO;
        this.thirdPartDAO = pThirdPartDAO;
        this.documentBeanDao = pDocumentBeanDao;
        this.documentTypeDAO = pDocumentTypeDao;
        this.accountDAO = pAccountDAO;
        this.accountingConfigurationService = pAccountingConfigurationService;
    }

    /**
     * Builds the context from raw ids. Each DAO lookup may yield null, and the later steps check
     * for that rather than failing. Template parts come from the explicit list when one is given,
     * otherwise from the third party's default account template, otherwise they stay unset. The
     * general configuration is set before mixConfiguration is called, so the merge has both the
     * template-related settings and the global ones to work with.
     */
    public AEBuilderParams build(String pIDDocument, FlatDocumentIndexes pFlatDocumentIndexes, String pBuyerID, String pThirdPartID, String templateParentID, List<TemplateAEPart> pTemplateAEPart, OBUser pUser) {
        AEBuilderParams params = new AEBuilderParams();

        params.setThirdPart(thirdPartDAO.getThirdPartByID(pThirdPartID));
        params.setBuyer(buyerDAO.getByID(pBuyerID));
        // The analytical breakdown is fetched only when the buyer id resolved to a buyer, so an
        // unknown buyer leaves the breakdown null and later ventilation steps return early.
        if(params.getBuyer()!=null)
            params.setAnalyticalBreakdown(analyticalBreakdownDAO.getAnalyticalBreakDownByBuyer(pBuyerID));
        // A null document id leaves the document bean unset, which generateAccountEntryPart and
        // the label script parameters later read.
        if (pIDDocument != null) {
            params.setDocumentBean(documentBeanDao.getById(pIDDocument));
        }

        params.setTemplateParentID(templateParentID);

        // The template is looked up by params.getTemplateID(), read after the parent id has been
        // set; the document type is only resolved when the template exists.
        if (params.getTemplateID() != null) {
            Template template = associatedTemplateService.getTemplateByID(params.getTemplateID());
            if (template != null) {
                params.setTemplate(template);
                params.setDocumentType(documentTypeDAO.getByID(template.getDocumentType()));
            }
        }

        // Transcoding values are loaded onto the template in the third party context when a third
        // party is known, and only otherwise in the buyer context; with neither, the template
        // keeps whatever transcoding it had.
        if (params.getTemplate() != null) {
            if (params.getThirdPart() != null) {
                transcodValueService.fillTranscodOnTemplate(params.getTemplate(), params.getThirdPart().getId(), ATranscodValue.CONTEXT_SOURCE.THIRDPART);
            } else if (params.getBuyer() != null) {
                transcodValueService.fillTranscodOnTemplate(params.getTemplate(), params.getBuyer().getId(), ATranscodValue.CONTEXT_SOURCE.BUYER);

            }
        }

        // An explicit part list, even an empty one, wins over the third party default; an empty
        // list later makes generateAccountEntry fall back to a single part-less entry.
        if (pTemplateAEPart != null) {
            params.setTemplateAEParts(pTemplateAEPart);
        } else if (params.getThirdPart() != null)
        {
            TemplateAccountEntry aEC = params.getThirdPart().getDefaultAccountTemplate();
            if(aEC!=null)
                params.setTemplateAEParts(aEC.getTemplateAEParts());
        }

        params.setFlatDocumentIndexes(pFlatDocumentIndexes);
        params.setUser(pUser);
        params.setGeneralAccountingConfiguration(accountingConfigurationService.getConfigOrDefault());
        // Must come after setGeneralAccountingConfiguration, because it works on the configuration
        // just stored together with the template-related settings above.
        params.mixConfiguration();

        return params;

    }

    /**
     * Finds the buyer's default ledger for the ledger type of the template's document type. It
     * returns null when buyer, template or document type is missing, and it reloads the document
     * type through the DAO rather than using the one cached in params.
     */
    private Ledger getLedgerFromType(AEBuilderParams params) {
        if (params.getBuyer() != null && params.getTemplate() != null) {
            DocumentType docType = documentTypeDAO.getByID(params.getTemplate().getDocumentType());
            if (docType != null) {
                return params.getBuyer().getDefaultLedger(docType.getLedgerTypeID());
            }
        }
        return null;
    }

    /**
     * Same assembly as the id-based overload, but starting from an existing bean; a null bean
     * returns null instead of an empty context. Third party and buyer are reloaded by id from
     * their DAOs instead of being taken from the bean. Template parts only come from the third
     * party's default template, and only when hasTemplateAccountEntry reports one.
     */
    public AEBuilderParams build(DocumentBean bean, OBUser pUser) {
        if (bean == null) {
            return null;
        }

        AEBuilderParams params = new AEBuilderParams();
        params.setDocumentBean(bean);

        if (bean.getThirdPart() != null) {
            params.setThirdPart(thirdPartDAO.getThirdPartByID(bean.getThirdPart().getId()));
        }

        if (bean.getBuyer() != null) {
            params.setBuyer(buyerDAO.getByID(bean.getBuyer().getId()));
        }

        // Uses the bean's buyer id for the breakdown lookup, but only after the DAO confirmed that
        // buyer exists.
        if(params.getBuyer()!=null)
            params.setAnalyticalBreakdown(analyticalBreakdownDAO.getAnalyticalBreakDownByBuyer(bean.getBuyer().getId()));

        params.setTemplateParentID(bean.getTemplateID());

        if (params.getTemplateID() != null) {
            Template template = associatedTemplateService.getTemplateByID(params.getTemplateID());
            if (template != null) {
                params.setTemplate(template);
                params.setDocumentType(documentTypeDAO.getByID(template.getDocumentType()));
            }
        }

        if (params.getTemplate() != null) {
            if (params.getThirdPart() != null) {
                transcodValueService.fillTranscodOnTemplate(params.getTemplate(), params.getThirdPart().getId(), ATranscodValue.CONTEXT_SOURCE.THIRDPART);
            } else if (params.getBuyer() != null) {
                transcodValueService.fillTranscodOnTemplate(params.getTemplate(), params.getBuyer().getId(), ATranscodValue.CONTEXT_SOURCE.BUYER);

            }
        }

        // No explicit part list exists on this path, so without a third party template the parts
        // stay unset.
        if(params.getThirdPart()!=null && params.getThirdPart().hasTemplateAccountEntry())
        {
            TemplateAccountEntry tpAc = params.getThirdPart().getDefaultAccountTemplate();
            if(tpAc!=null)
                params.setTemplateAEParts(tpAc.getTemplateAEParts());
        }

        params.setFlatDocumentIndexes(bean.getFlatDocumentIndexes());
        params.setUser(pUser);
        params.setGeneralAccountingConfiguration(accountingConfigurationService.getConfigOrDefault());
        params.mixConfiguration();

        return params;
    }

    /**
     * Returns an empty list when the context is missing, lacks required information, or has no
     * template. Otherwise it maps each template part to one entry, keeping the part order; for
     * example, three parts give three entries.
     */
    public List<AccountEntry> generateAccountEntry(AEBuilderParams pParams) {

        if(pParams==null || !pParams.hasEnoughtInformation() || pParams.getTemplate()==null)
            return Collections.emptyList();

        List<AccountEntry> accountEntryList = pParams.getTemplateAEParts().stream().map(part-> generateAccountEntryPart(pParams,part)).collect(Collectors.toList());

        // With no parts at all, one entry is still produced with a null part. buildBasicLines then
        // takes its index-only branch, and transcoding-link generation runs unconditionally.
        if(accountEntryList.isEmpty())
        {
            accountEntryList.add(generateAccountEntryPart(pParams,null));
        }

        return accountEntryList;
    }

    /**
     * Builds one entry in a fixed order. The date comes first because the financial period is
     * derived from it. The ledger is set before any line, because every label goes through
     * getLabelFromFormat, which keys on the entry's ledger type. Basic, transcoding and discount
     * lines all exist before switchAELines, so the meaning switch also covers discount lines.
     * Custom columns and ventilation run last, on the final set of lines.
     */
    private AccountEntry generateAccountEntryPart(AEBuilderParams pParams,TemplateAEPart part) {

        AccountEntry actualAccounEntry = new AccountEntry(pParams.getBuyer().getId(),
                pParams.getDocumentBean().getId(),
                getDateAEFromConfig(pParams));

        if(part!=null)
        {
            actualAccounEntry.setTemplateAEPartID(part.getId());
            actualAccounEntry.setOrder(part.getOrder());
        }

        // The part's own ledger wins when the buyer still has it; otherwise the document-type
        // default applies.
        actualAccounEntry.setLedger(getAELedger(part,pParams));

        // Depends on the date set in the constructor above, so a date taken from a document index
        // puts the entry in that index's financial period rather than the current one.
        actualAccounEntry.setFinancialPeriod(pParams.getBuyer().getFinancialPeriod(actualAccounEntry.getDate()));
        buildBasicLines(actualAccounEntry,part, pParams);
        addnonGeneratedTranscod(actualAccounEntry,part,pParams);
        switchAELines(pParams, actualAccounEntry);
        setAdditionalInformations(actualAccounEntry, pParams);
        // Automatic ventilation is tied to the same part flag that enables transcoding-link
        // generation, and it never runs for the part-less fallback entry.
        if (part!=null && part.getApplyIndexBindingGeneration())
            this.autoApplyAnalyticalBreakdown(actualAccounEntry, pParams);

        return actualAccounEntry;
    }

    /**
     * Chooses the ledger in priority order and returns null when no source gives one; a null
     * ledger later produces empty labels and skips the ledger-type inversion in
     * switchEntriesLines.
     */
    private Ledger getAELedger(TemplateAEPart part, AEBuilderParams pParams)
    {
        if(pParams==null)
            return null;

        //priority 1 : selected parameters.
        if(part!=null && pParams.getBuyer()!=null)
        {
            Ledger previousUsedLedger = part.getLedger();

            // A ledger stored on the part is trusted only when the buyer still lists it, so a
            // ledger removed from the buyer falls through to the document-type default.
            if(previousUsedLedger!=null && pParams.getBuyer().ledgerExist(previousUsedLedger))
                return previousUsedLedger;
        }

        // priority 2
        return getLedgerFromType(pParams);
    }

    /**
     * The entry date comes from the index configured as the financial-period binding for the
     * template's document type. When the configuration, template, type configuration or index
     * value is missing, the current date is used instead.
     */
    private Date getDateAEFromConfig(AEBuilderParams pParams) {
        if ((pParams.getGeneralAccountingConfiguration() != null) && (pParams.getTemplate() != null)) {
            AccountingTypeConfig typeConf = pParams.getGeneralAccountingConfiguration().getConfigFromDocType(pParams.getTemplate().getDocumentType());

            if (typeConf == null) {
                return new Date();
            }

            String dateValue = pParams.getFlatDocumentIndexes().getIndexInfoValueById(typeConf.getFinancialPeriodBinding());
            if (dateValue != null) {
                return DateUtil.formatStringToDate(dateValue, true);
            } else {
                return new Date();
            }
        } else {
            return new Date();
        }
    }

    /**
     * Combines two independent inversions per line. If the negative-value option already reported
     * an inversion for a line, the global switch is not applied to it as well. For example, with
     * shouldSwitchEntriesLines true, a line whose switchMeaningAndAmount returns true keeps its
     * meaning, while every other line gets the opposite meaning.
     */
    private void switchAELines(AEBuilderParams pParams, AccountEntry actualAccounEntry) {
        boolean shouldSwitchEntriesLines = switchEntriesLines(pParams, actualAccounEntry);

        actualAccounEntry.getLineAccountEntries().forEach(l -> {

            // Called for every line before the global switch is considered, so the negative-value
            // handling always gets the first chance to change the line.
            boolean inversionDone = applyNegativeValueOptionInAccountEntryLine(l, pParams.getGeneralAccountingConfiguration());

            if (!inversionDone && shouldSwitchEntriesLines) {
                l.setMeaning(l.getMeaning().getOpposite());
            }

        });
    }

    /**
     * Entry-level guard: only the first ventilable line is ventilated. Nothing happens without a
     * buyer breakdown, without a ventilable line, or when the entry already contains a breakdown.
     */
    public void autoApplyAnalyticalBreakdown(AccountEntry actualAccountEntry, AEBuilderParams pParams) {
        if (actualAccountEntry == null) {
            return;
        }
        AccountEntryLine ventilableLine = actualAccountEntry.getFirstVentilableLine();

        if (pParams.getAnalyticalBreakdown() == null || ventilableLine == null || actualAccountEntry.containABD()) {
            return;
        }

        autoApplyAnalyticalBreakdown(pParams,ventilableLine);
    }

    /**
     * Line-level ventilation, in priority order: the grid attached to the line's account first,
     * then every auto-ventilation grid merged in. The result is merged into any breakdown the line
     * already carries, in percent of the line amount. Lines without an amount are left untouched,
     * because every grid is computed from that amount.
     */
    public void autoApplyAnalyticalBreakdown(AEBuilderParams pParams,AccountEntryLine ventilableLine) {

        if(ventilableLine.getAmount()==null)
            return;

        // A line that carries only an account number is given its account object before the grid
        // lookup, and only when a buyer is known to scope the DAO search.
        if(ventilableLine.getAccount()==null && ventilableLine.getAccountNumber()!=null && pParams.getBuyer()!=null)
            ventilableLine.setAccount(accountDAO.getAccountByAccountNumber(ventilableLine.getAccountNumber(),pParams.getBuyer().getId(),true));

        //order by priority.
        IVentilated ventilation = autoApplyABAccountGrid(pParams, ventilableLine);

        ventilation = autoApplyABautoVentilation(pParams, ventilableLine, ventilation);

        ventilableLine.setAnalyticalBreakdown((ventilableLine.getAnalyticalBreakdown()!=null)?
                ventilableLine.getAnalyticalBreakdown().mergeInPercent(
                ventilableLine.getAmount().doubleValue(),
                ventilation,
                pParams.getGeneralAccountingConfiguration()
        ) : ventilation);
    }

    /**
     * Folds the auto-ventilation grids into one ventilation. The first grid becomes the base when
     * no account grid produced one, and each following grid is merged in percent of the line
     * amount. An empty grid list returns the incoming ventilation unchanged, which may be null.
     */
    private IVentilated autoApplyABautoVentilation(AEBuilderParams pParams,AccountEntryLine ventilableLine, IVentilated pVentilation) {
        IVentilated ventilation = pVentilation;
        List<AVentilateGrid> ventilateGrids = getVentilateGridForAutoVentilation(pParams);
        for (AVentilateGrid ventilateGrid : ventilateGrids) {
            if (ventilation == null)
                ventilation = ventilateGrid.createVentilated(ventilableLine.getAmount(), pParams.getAnalyticalBreakdown(),pParams.getGeneralAccountingConfiguration());
            else
                ventilation = ventilation.mergeInPercent(ventilableLine.getAmount(),
                        ventilateGrid.createVentilated(ventilableLine.getAmount(), pParams.getAnalyticalBreakdown(),pParams.getGeneralAccountingConfiguration()), pParams.getGeneralAccountingConfiguration());
        }
        return ventilation;
    }

    /**
     * Returns null when the line has no account grid, which lets the auto-ventilation fold start
     * from its first grid.
     */
    private IVentilated autoApplyABAccountGrid(AEBuilderParams pParams,AccountEntryLine ventilableLine) {
        IVentilated ventilation = null;
        AVentilateGrid ventilateGridAcccount = ventilableLine.getVentilableGridAccount();
        if(ventilateGridAcccount!=null)
            ventilation = ventilateGridAcccount.createVentilated(ventilableLine.getAmount(), pParams.getAnalyticalBreakdown(),pParams.getGeneralAccountingConfiguration());
        return ventilation;
    }

    /**
     * Collects grids from active extractors that have a value transcoder, from two sources in this
     * order. First, index values in equal-values sections are turned directly into grids by the
     * breakdown. Second, the transcoders' own grids are looked up per non-empty index occurrence.
     * It returns an empty list when no extractor qualifies or the document has no indexes.
     */
    private List<AVentilateGrid> getVentilateGridForAutoVentilation(AEBuilderParams pParams) {
        List<AVentilateGrid> ventilateGrids = new ArrayList<>();
        List<SimpleDocIndexExtractor> listFiltred = pParams.getTemplate().getAllSimpleDocIndexExtractor().stream()
                .filter(e -> e.getIsActivated() && e.getValueTranscoder() != null).collect(Collectors.toList());

        if (!listFiltred.isEmpty() && pParams.getFlatDocumentIndexes() != null)
        {
            //values
            if(listFiltred.stream().anyMatch(e -> e.getValueTranscoder().getActivateEqualValuesIndexSection()))
            {
                listFiltred.stream().filter(e -> e.getValueTranscoder().getActivateEqualValuesIndexSection())
                        .forEach(index->
                                pParams.getFlatDocumentIndexes().getAllIndexInfoValuesById(index.getId()).forEach(e->
                                {
                                    AVentilateGrid ventilateGrid = pParams.getAnalyticalBreakdown()
                                            .createVentilateGridFromIndexValue(e);
                                    if (ventilateGrid != null) {
                                        ventilateGrids.add(ventilateGrid);
                                    }
                                })
                        );
            }

            //grids
            listFiltred.stream().filter(e -> e.getValueTranscoder().containVentilateGrid())
                    .forEach(e -> pParams.getFlatDocumentIndexes().getIndexInfosByID(e.getId()).forEach(i -> {
                        // Empty or missing occurrence values are skipped because transcoder grids
                        // are looked up by the text value.
                        if (i.getValue() != null && i.getValue().getText() != null && !i.getValue().getText().isEmpty()) {
                            // Article transcoders also need the amount from the same unit as the
                            // value, so each article line uses its own amount rather than a
                            // document total.
                            if (e.getValueTranscoder() instanceof ArticleValueTranscoder) {
                                String amountID = ((ArticleValueTranscoder) e.getValueTranscoder()).getAmountID();
                                DocumentIndexInfo amountInfo = pParams.getFlatDocumentIndexes().getIndexInfoByID(amountID, i.getIdUnit());
                                // An amount whose formatted value is not a Double is ignored, so
                                // that article occurrence contributes no grid.
                                if (amountInfo != null && amountInfo.getFormattedValue() instanceof Double) {
                                    ventilateGrids.addAll(((ArticleValueTranscoder) e.getValueTranscoder()).getVentilateGrid(i.getValue().getText(), (Double) amountInfo.getFormattedValue()));
                                }
                            } else {
                                ventilateGrids.addAll(e.getValueTranscoder().getVentilateGrid(i.getValue().getText()));
                            }
                        }
                    }));
        }
        return ventilateGrids;
    }

    /**
     * Fills custom display columns. For each non-system column with a binding, the occurrences of
     * the bound index that have text are gathered and written onto every line of the entry. It
     * does nothing when lines, indexes, the type configuration or its column list is missing.
     */
    private void setAdditionalInformations(AccountEntry pAccountEntry, AEBuilderParams pParams) {

        if (pAccountEntry.getLineAccountEntries() != null && pParams.getFlatDocumentIndexes() != null
                && pParams.getFlatDocumentIndexes().getIndexInfos() != null && pParams.getAccountingTypeConfig() != null
                && pParams.getAccountingTypeConfig().getColumnsToDisplay() != null) {
            ColumnsToDisplay columnsToDisplay = pParams.getAccountingTypeConfig().getColumnsToDisplay();

            for (ColumnToDisplay col : columnsToDisplay.getColumnToDisplays()) {
                if (!col.getIsSystem() && col.getIdBinding() != null && !col.getIdBinding().isEmpty()) {
                    List<DocumentIndexInfo> infos = pParams.getFlatDocumentIndexes().getIndexInfosByID(col.getIdBinding()).stream().filter(i -> i.getValue() != null && i.getValue().getText() != null).collect(Collectors.toList());
                    setAdditionalInfoInAE(pAccountEntry, col, infos, pParams);
                }
            }
        }
    }

    /**
     * Writes one key/value pair per column key on each line. An existing pair with the same key is
     * overwritten, and a new one is appended otherwise, so running it twice never duplicates a
     * key. The value is computed per line, so lines may receive different values from the same
     * occurrences.
     */
    private void setAdditionalInfoInAE(AccountEntry pAccountEntry, ColumnToDisplay col, List<DocumentIndexInfo> infos, AEBuilderParams pParams) {
        for (AccountEntryLine entryLine : pAccountEntry.getLineAccountEntries()) {
            // Lines created without custom information get an empty list first, so the lookup and
            // add below never see null.
            if (entryLine.getCustomInformations() == null) {
                entryLine.setCustomInformations(new ArrayList<>());
            }
            OBPairValue<String, String> customInfo = ListOperationUtils.firstOrDefault(entryLine.getCustomInformations(), c -> c.getKey().equals(col.getKey()));

            String valueToSet = col.getValueFromIndexes(entryLine, pParams, infos);
            if (customInfo == null) {
                entryLine.getCustomInformations().add(new OBPairValue<>(col.getKey(), valueToSet));
            } else {
                customInfo.setValue(valueToSet);
            }
        }
    }

    /**
     * Decides whether all lines should take the opposite meaning. A switch rule matches when unit
     * 1 of the keyed index equals the rule value, and the first match stops the scan; blank keys
     * are skipped. The result is then negated for a ledger type marked non-positive. For example,
     * a matching rule on a negative ledger type gives false, because the two inversions cancel.
     */
    private boolean switchEntriesLines(AEBuilderParams pParams, AccountEntry pActualAccounEntry) {
        if(pParams.getAccountingTypeConfig()==null)
            return false ;

        boolean returnBool = false;

        for (OBPairValue<String, String> switcher : pParams.getAccountingTypeConfig().getSwitchEntryLine()) {
            if (switcher.getKey() == null || switcher.getKey().isEmpty()) {
                continue;
            }

            // Only the occurrence in unit 1 is compared, so values in later units never trigger a
            // switch.
            String indexValue = pParams.getFlatDocumentIndexes().getIndexInfoValueByID(switcher.getKey(), 1);
            if (indexValue != null && indexValue.equals(switcher.getValue())) {
                returnBool = true;
                break;
            }
        }

        if (pActualAccounEntry.getLedger() != null) {
            LedgerType ledgerType = ledgerTypeDAO.getByID(pActualAccounEntry.getLedger().getLedgerType());
            if (ledgerType != null && !ledgerType.getPositive()) {
                returnBool = !returnBool;
            }
        }

        return returnBool;
    }

    /**
     * The line is inverted only when negative values are disabled in the merged configuration; its
     * return value tells switchAELines whether that happened.
     */
    private boolean applyNegativeValueOptionInAccountEntryLine(AccountEntryLine line, GeneralAccountingConfiguration pMixedAccountingConfiguration) {
        if (!pMixedAccountingConfiguration.getEnableNegativeValue()) {
            return line.switchMeaningAndAmount();
        }
        return false;
    }

    /**
     * Produces the first lines of an entry. With ordered accounts, VAT accounts are rebuilt from
     * the document's VAT rate indexes and lines are generated account by account. With no ordered
     * accounts but with indexes, a single credit line carries the amount including VAT. Either
     * way, an entry still holding fewer than two lines gets default VAT and excluding-VAT lines
     * added.
     */
    private void buildBasicLines(AccountEntry pAccounEntry,TemplateAEPart part, AEBuilderParams pParams) {
        if (part!=null && (part.getListAccountOrdered() != null && !part.getListAccountOrdered().isEmpty())) {
            List<DecimalIndexInfo> vatRateIndexes = ListOperationUtils.filterAndCastList(
                    pParams.getFlatDocumentIndexes().getIndexInfosByID("VAT_RATE_INDEX"), DecimalIndexInfo.class);

            // Runs before generation because both generation methods read the part's ordered
            // accounts.
            part.reInitVATAccountFromVATRates(vatRateIndexes);

            accountEntriesSmartGeneration(pAccounEntry, part, pParams);
            // With at most one VAT rate and fewer than two lines that carry an amount, the result
            // is discarded and rebuilt by the other method. For example, one rate and a single
            // amount line lead to resetLines followed by accountEntriesIdiotGeneration.
            if (((vatRateIndexes.size() <= 1)) && pAccounEntry.getLineAccountEntries().stream().filter(l -> l.getAmount() != null).count() < 2) {
                pAccounEntry.resetLines();
                accountEntriesIdiotGeneration(pAccounEntry,part, pParams);
            }
        } else if (pParams.getFlatDocumentIndexes().getIndexInfos() != null) {
            DecimalIndexInfo ttcInfo = pParams.getFlatDocumentIndexes().getIndexInfoFromAllByID("AMOUNT_INCLUDING_VAT_INDEX", DecimalIndexInfo.class);
            if (ttcInfo != null) {
                // Unit -1 and GenerationType.NONE mark this as a document-level line that is not
                // tied to an article unit or a generation rule.
                pAccounEntry.addLine(new AccountEntryLine("", getLabelFromFormat(pAccounEntry, pParams, ttcInfo, false), ttcInfo.getFormattedValue(), Meaning.CREDIT, GenerationType.NONE, null, -1, ttcInfo));
            }
        }

        // Runs after both branches, so even a single credit line is completed with VAT and
        // excluding-VAT debit lines.
        if ((pParams.getFlatDocumentIndexes().getIndexInfos() != null) && pAccounEntry.getLineAccountEntries().size() < 2) {
            addDefaultLinesWithoutAccounts(pAccounEntry, pParams,part);
        }
    }

    /**
     * Adds two debit lines per VAT amount occurrence: the VAT amount itself and the excluding-VAT
     * amount from the same unit. Occurrences with no value, and those already bound by one of the
     * part's binding accounts, are skipped so no amount is posted twice. It returns without change
     * when the document has no VAT amount index.
     */
    private void addDefaultLinesWithoutAccounts(AccountEntry pAccounEntry, AEBuilderParams pParams,TemplateAEPart tmpAE) {
        List<DecimalIndexInfo> vatInfos = pParams.getFlatDocumentIndexes().getIndexInfosByID("VAT_AMOUNT_INDEX", DecimalIndexInfo.class);
        if (vatInfos == null) {
            return;
        }

        for (DecimalIndexInfo info : vatInfos) {
            // A null part skips the binding check, so every valued VAT occurrence is used.
            if (info.getValue() == null || (tmpAE!=null && tmpAE.getListAccountOrdered().stream().anyMatch(l -> l instanceof BindingAccount && ((BindingAccount) l).containIndex(info)))) {
                continue;
            }

            pAccounEntry.addLine(new AccountEntryLine("", getLabelFromFormat(pAccounEntry, pParams, info, false), info.getFormattedValue(), Meaning.DEBIT, GenerationType.NONE, null, -1, info));
            DecimalIndexInfo htInfo = pParams.getFlatDocumentIndexes().getIndexInfoByID("AMOUNT_EX_VAT_INDEX", info.getIdUnit(), DecimalIndexInfo.class);
            if (htInfo != null) {
                pAccounEntry.addLine(new AccountEntryLine("", getLabelFromFormat(pAccounEntry, pParams, info, false), htInfo.getFormattedValue(), Meaning.DEBIT, GenerationType.NONE, null, -1, info));
            }
        }
    }

    /**
     * Walks the ordered accounts in order. Each binding account yields one line, or its
     * period-divided lines, and each generated account appends its transcoding lines at the end
     * (position -1). The usedIndexID list is shared across all binding accounts of the part, so it
     * tracks which index units have already been consumed.
     */
    private void accountEntriesIdiotGeneration(AccountEntry pAccounEntry, TemplateAEPart part, AEBuilderParams pParams) {
        List<IndexAccount> usedIndexID = new ArrayList<>();
        if (part==null)
            return;

        for (OrderedAccount orderedAccount : part.getListAccountOrdered()) {
            if (orderedAccount instanceof BindingAccount) {
                BindingAccount bindingAccount = (BindingAccount) orderedAccount;

                AccountEntryLine line = generateAccountEntryLineIdiotMethodFromAccountEntry(pAccounEntry, pParams, usedIndexID, bindingAccount);

                if (orderedAccount.getDivisionLineByPeriod() == null) {
                    pAccounEntry.addLine(line);
                } else {
                    List<AccountEntryLine> dividedLines = getDivisionByLines(pAccounEntry,orderedAccount.getDivisionLineByPeriod(), line,pParams);
                    if (dividedLines != null) {
                        dividedLines.forEach(pAccounEntry::addLine);
                    }
                }
            } else if (orderedAccount instanceof GeneratedAccount) {
                GeneratedAccount generatedAccount = (GeneratedAccount) orderedAccount;
                generateAccountEntryFromIndexConf(pAccounEntry, generatedAccount, -1, pParams);
            }
        }
    }

    /**
     * With exactly one bound index, a single occurrence is taken from all indexes. It is added
     * only if no earlier binding account used the same index id with a different unit. For
     * example, after VAT_AMOUNT unit 1 has been used, a later account on VAT_AMOUNT unit 2 gets no
     * amount, while unit 1 again is allowed. With several bound indexes, every occurrence of each
     * is added to the line.
     */
    private AccountEntryLine generateAccountEntryLineIdiotMethodFromAccountEntry(AccountEntry pAccountEntry, AEBuilderParams pParams, List<IndexAccount> usedIndexID, BindingAccount bindingAccount) {
        AccountEntryLine entryLine = createNewAccountEntryLine(pAccountEntry, bindingAccount, pParams);

        if ((pParams.getFlatDocumentIndexes() != null) && (bindingAccount.getIndexAccounts() != null) && !bindingAccount.getIndexAccounts().isEmpty()) {
            if (bindingAccount.getIndexAccounts().size() == 1) {
                IndexAccount indexAccount = bindingAccount.getIndexAccounts().get(0);
                DecimalIndexInfo indexInfos = pParams.getFlatDocumentIndexes().getIndexInfoFromAllByID(indexAccount.getIndexID(), DecimalIndexInfo.class);
                if (indexInfos != null && usedIndexID.stream().allMatch(i -> !i.getIndexID().equals(indexAccount.getIndexID()) || (i.getIndexID().equals(indexAccount.getIndexID()) && i.getIdUnit() == indexAccount.getIdUnit()))) {
                    entryLine.addAmountInline(indexInfos);
                    usedIndexID.add(indexAccount);
                }
            } else {
                for (IndexAccount indexAccount : bindingAccount.getIndexAccounts()) {
                    pParams.getFlatDocumentIndexes().getIndexInfosFromAllByID(indexAccount.getIndexID(), DecimalIndexInfo.class).forEach(entryLine::addAmountInline);
                }
            }
        }
        return entryLine;
    }

    /**
     * Generates lines position-aware. Binding lines are appended in order, and nbOrdered counts
     * them, divided lines included. Each generated account remembers that count as its insertion
     * position and is put at the front of orderList, so positions are handled from last to first.
     * For example, [B1, G1, B2, G2] inserts G2 at 2 and then G1 at 1, giving B1, G1, B2, G2.
     * Inserting later positions first keeps earlier insert points valid.
     */
    private void accountEntriesSmartGeneration(AccountEntry actualAccounEntry,TemplateAEPart part, AEBuilderParams pParams) {
        if (part==null)
            return;

        List<OBPairValue<GeneratedAccount, Integer>> orderList = new ArrayList<>();

        int nbOrdered = 0;
        for (OrderedAccount orderedAccount : part.getListAccountOrdered()) {
            if (orderedAccount instanceof BindingAccount) {
                BindingAccount bindingAccount = (BindingAccount) orderedAccount;

                AccountEntryLine line = accountEntriesSmartGenerationBindingAccount(actualAccounEntry, bindingAccount,pParams);

                if (orderedAccount.getDivisionLineByPeriod() == null) {
                    actualAccounEntry.addLine(line);
                    nbOrdered++;
                } else {
                    List<AccountEntryLine> dividedLines = getDivisionByLines(actualAccounEntry, orderedAccount.getDivisionLineByPeriod(), line,pParams);
                    if (dividedLines != null) {
                        dividedLines.forEach(actualAccounEntry::addLine);
                        nbOrdered += dividedLines.size();
                    }
                }

            } else if (orderedAccount instanceof GeneratedAccount) {
                // Prepending reverses the order so that inserts at higher positions happen before
                // those at lower ones.
                orderList.add(0, new OBPairValue<>((GeneratedAccount) orderedAccount, nbOrdered));
            }
        }

        // Generated accounts are only applied when the binding accounts already produced entry
        // lines.
        if (actualAccounEntry.hasAccountEntries()) {
            for (OBPairValue<GeneratedAccount, Integer> obPairValue : orderList) {
                generateAccountEntryFromIndexConf(actualAccounEntry, obPairValue.getKey(), obPairValue.getValue(), pParams);
            }
        }
    }

    /**
     * Resolves the template extractor named by the generated account. It returns silently when
     * that extractor is missing, is not a SimpleDocIndexExtractor, or has no loaded transcoding.
     */
    private void generateAccountEntryFromIndexConf(AccountEntry actualAccounEntry, GeneratedAccount generatedAccount, int index, AEBuilderParams pParams) {
        if (generatedAccount == null) {
            return;
        }

        SimpleDocIndexExtractor aIndexTemplate = pParams.getTemplate().getExtractorByIdByClass(generatedAccount.getIndexGenerated(), SimpleDocIndexExtractor.class);
        if (aIndexTemplate == null) {
            return;
        }

        if (!aIndexTemplate.hasLoadedValueTranscod()) {
            return;
        }

        generateAccountEntryLineFromIndexTranscodAccountLink(actualAccounEntry, aIndexTemplate, index, generatedAccount.getDivisionLineByPeriod(), pParams);
    }

    /**
     * Creates lines from transcoding account links. For every occurrence of the extractor's index,
     * the matching transcodings are found, and each one carrying an account yields a line. That
     * line's amount is the linked amount index in the same unit, and its meaning and account come
     * from the transcoding account. Position -1 appends lines; any other value inserts them
     * starting at that position, advancing per line so they stay in occurrence order.
     */
    private void generateAccountEntryLineFromIndexTranscodAccountLink(AccountEntry actualAccounEntry, SimpleDocIndexExtractor indexTemplate, int index, DivisionLineByPeriod pDivisionLine, AEBuilderParams pParams) {
        if ((pParams.getFlatDocumentIndexes() == null) || (actualAccounEntry == null) || (actualAccounEntry.getLineAccountEntries() == null)
                || (indexTemplate == null) || (indexTemplate.getValueTranscoder() == null)) {
            return;
        }

        List<DocumentIndexInfo> indexesInfo = pParams.getFlatDocumentIndexes().getIndexInfosByID(indexTemplate.getId());

        // An index absent from the document produces nothing, even when the transcoder defines
        // links.
        if (indexesInfo.isEmpty()) {
            return;
        }

        List<TranscodTransport> transcodValues = indexTemplate.getValueTranscoder().getTranscodTransports();
        int countNbOcc = index;

        for (DocumentIndexInfo iF : indexesInfo) {
            List<TranscodTransport> matchingTranscod = transcodValues.stream().filter(tv -> tv.getTranscodValue().match(iF)).collect(Collectors.toList());

            if (matchingTranscod.isEmpty()) {
                // When no transcoding matches the occurrence, the loopOnOther entries act as a
                // catch-all for that occurrence.
                matchingTranscod = transcodValues.stream().filter(tv -> tv.getTranscodValue().loopOnOther()).collect(Collectors.toList());
            }

            List<OverrideTranscodValue> transcodToApply = matchingTranscod.stream()
                    .filter(tv -> tv != null && tv.getOverrideTranscodValue() != null && tv.getOverrideTranscodValue().getTranscodAccount() != null)
                    .map(TranscodTransport::getOverrideTranscodValue)
                    .collect(Collectors.toList());

            for (OverrideTranscodValue tv : transcodToApply) {
                // The amount is read from the same unit as the matched occurrence, which ties
                // article-level codes to their own article amount.
                DecimalIndexInfo indexesAmount = pParams.getFlatDocumentIndexes().getIndexInfoByID(tv.getTranscodAccount().getIndexAmount(), iF.getIdUnit(), DecimalIndexInfo.class);
                if (indexesAmount != null) {
                    // Marks the label as article-specific when the amount index belongs to an
                    // article line in the template.
                    boolean parentArticle = pParams.getTemplate().isChildOfAnArticleLine(indexesAmount.getId());

                    AccountEntryLine entryLine = new AccountEntryLine("", getLabelFromFormat(actualAccounEntry, pParams, indexesAmount, parentArticle), null, tv.getTranscodAccount().getMeaning(), GenerationType.INDEX_BINDING, indexTemplate.getId(), indexesAmount.getIdUnit(), indexesAmount);
                    if (tv.getTranscodAccount() != null) {
                        entryLine.setAccount(tv.getTranscodAccount().getAccount());
                    }

                    entryLine.addAmountInline(indexesAmount);
                    applyVentilationOnGeneratedArticles(iF, tv, indexesAmount, entryLine, pParams);

                    if (pDivisionLine == null) {

                        boolean addValueInAccountTab = true;

                        // With same-account merging enabled, a new line whose account number
                        // matches an existing line is folded into it: amounts are added and
                        // rounded, and breakdowns are merged. For example, 120.50 plus 30.25 gives
                        // one line of 150.75. A merged line neither adds a row nor advances the
                        // insertion counter.
                        if (pParams.getGeneralAccountingConfiguration() != null && pParams.getGeneralAccountingConfiguration().getMergeSameAccount()) {
                            for (AccountEntryLine l : actualAccounEntry.getLineAccountEntries()) {
                                if (l.getAccountNumber() != null && l.getAccountNumber().equals(entryLine.getAccountNumber())) {

                                    // A missing amount counts as zero on either side of the sum.
                                    double amountL = l.getAmount() != null ? l.getAmount().doubleValue() : 0;
                                    double amountEntryLine = entryLine.getAmount() != null ? entryLine.getAmount().doubleValue() : 0;
                                    l.setAmount(DataUtil.amountRounded(amountL + amountEntryLine));
                                    if (entryLine.getAnalyticalBreakdown() != null) {
                                        l.setAnalyticalBreakdown(entryLine.getAnalyticalBreakdown().merge(l.getAnalyticalBreakdown()));
                                    }
                                    addValueInAccountTab = false;
                                    break;
                                }
                            }
                        }
                        if (addValueInAccountTab) {
                            if (index == -1) {
                                actualAccounEntry.addLine(entryLine);
                            } else {
                                actualAccounEntry.insertLine(countNbOcc, entryLine);
                            }
                            // The counter advances only for added rows, so the next line lands
                            // right after this one.
                            countNbOcc++;
                        }
                    } else {
                        // Divided lines bypass same-account merging, and the counter advances by
                        // the number of pieces.
                        List<AccountEntryLine> dividedLines = getDivisionByLines(actualAccounEntry, pDivisionLine, entryLine,pParams);
                        if (index == -1) {
                            dividedLines.forEach(actualAccounEntry::addLine);
                        } else {
                            for (AccountEntryLine l : dividedLines) {
                                actualAccounEntry.insertLine(countNbOcc, l);
                            }
                        }
                        countNbOcc += dividedLines.size();
                    }
                }
            }
        }
    }

    /**
     * Ventilates a generated line. The transcoding's own grid is applied first. Then, within the
     * template group that contains the amount index, the other extractors with transcoders are
     * read in the same unit. Equal-value sections give a grid built from the value, and those
     * extractors' other transcodings with a non-empty grid add theirs. Each grid is merged in
     * percent of the line amount, and nothing happens without a buyer breakdown.
     */
    private void applyVentilationOnGeneratedArticles(IndexInfo iF, OverrideTranscodValue tv, DecimalIndexInfo idx, AccountEntryLine entryLine, AEBuilderParams pParams) {
        if (pParams.getAnalyticalBreakdown() == null) {
            return;
        }

        if (tv.hasGrid()) {
            IVentilated ventilatedGrid = tv.getGrid().createVentilated(entryLine.getAmount(), pParams.getAnalyticalBreakdown(), pParams.getGeneralAccountingConfiguration());
            entryLine.setAnalyticalBreakdown((entryLine.getAnalyticalBreakdown() != null) ? entryLine.getAnalyticalBreakdown().mergeInPercent(entryLine.getAmount().doubleValue(), ventilatedGrid, pParams.getGeneralAccountingConfiguration()) : ventilatedGrid);
        }

        DocIndexGroupedExtractor group = pParams.getTemplate().getParentExtractorByID(idx.getId());

        if (group != null) {
            // The amount index itself is excluded, so only sibling columns of the same group, such
            // as other article fields, contribute.
            List<SimpleDocIndexExtractor> indexesTranscodAnalytical = group.getDocIndexExtractors().stream().filter(ex -> ex.getValueTranscoder() != null && ex.getId() != null && !ex.getId().equals(idx.getId())).collect(Collectors.toList());
            for (SimpleDocIndexExtractor indexTemplateAnalytical : indexesTranscodAnalytical) {
                DocumentIndexInfo matchIndexInfo = pParams.getFlatDocumentIndexes().getIndexInfoByID(indexTemplateAnalytical.getId(), iF.getIdUnit());
                if (matchIndexInfo != null) {

                    if (indexTemplateAnalytical.getValueTranscoder().getActivateEqualValuesIndexSection() && matchIndexInfo.getValue() != null) {
                        AVentilateGrid ventilation = pParams.getAnalyticalBreakdown().createVentilateGridFromIndexValue(matchIndexInfo.getValue().getText());
                        if (ventilation != null) {
                            IVentilated ventilatedGrid = ventilation.createVentilated(entryLine.getAmount(), pParams.getAnalyticalBreakdown(), pParams.getGeneralAccountingConfiguration());
                            entryLine.setAnalyticalBreakdown((entryLine.getAnalyticalBreakdown() != null) ? entryLine.getAnalyticalBreakdown().mergeInPercent(entryLine.getAmount().doubleValue(), ventilatedGrid, pParams.getGeneralAccountingConfiguration()) : ventilatedGrid);
                        }
                    }


                        // The transcoding that produced the line is filtered out, so its grid,
                        // already applied above, is not added twice.
                        List<OverrideTranscodValue> transcods = indexTemplateAnalytical.getValueTranscoder().getOverrideTranscodValueFromIndex(matchIndexInfo)
                                .stream().filter(transcod -> !transcod.equals(tv))
                                .collect(Collectors.toList());

                        for (OverrideTranscodValue transcod : transcods) {
                            if (transcod != null && transcod.getGrid() != null && !transcod.getGrid().isEmpty()) {
                                IVentilated ventilatedGrid = transcod.getGrid().createVentilated(entryLine.getAmount(), pParams.getAnalyticalBreakdown(), pParams.getGeneralAccountingConfiguration());
                                entryLine.setAnalyticalBreakdown((entryLine.getAnalyticalBreakdown() != null) ? entryLine.getAnalyticalBreakdown().mergeInPercent(entryLine.getAmount().doubleValue(), ventilatedGrid, pParams.getGeneralAccountingConfiguration()) : ventilatedGrid);
                            }
                        }


                }
            }
        }
    }

    /**
     * Fills a binding account line. An index account flagged as total adds every occurrence of its
     * index, while any other adds only the occurrence in its configured unit, scaled by its
     * multiplier. Empty bindings or missing indexes leave the line without an amount.
     */
    private AccountEntryLine accountEntriesSmartGenerationBindingAccount(AccountEntry pAccountEntry, BindingAccount bindingAccount, AEBuilderParams pParams) {
        AccountEntryLine entryLine = createNewAccountEntryLine(pAccountEntry, bindingAccount, pParams);

        if ((pParams.getFlatDocumentIndexes() != null) && !bindingAccount.isEmptyBinding()) {
            for (IndexAccount indexAccount : bindingAccount.getIndexAccounts()) {
                if (indexAccount.getTotal()) {
                    pParams.getFlatDocumentIndexes().getIndexInfosByID(indexAccount.getIndexID(), DecimalIndexInfo.class).forEach(entryLine::addAmountInline);
                } else {
                    DecimalIndexInfo indexInfo = pParams.getFlatDocumentIndexes().getIndexInfoByID(indexAccount.getIndexID(), indexAccount.getIdUnit(), DecimalIndexInfo.class);
                    entryLine.addAmountInline(indexInfo, indexAccount.getMultiplier());
                }
            }
        }

        return entryLine;
    }

    /**
     * Starts a line with the account's meaning and account, no amount and no index, and a label
     * built without index context. Callers then add amounts through addAmountInline.
     */
    private AccountEntryLine createNewAccountEntryLine(AccountEntry pAccountEntry, BindingAccount pOrderedAccount, AEBuilderParams pParams) {
        AccountEntryLine entryLine = new AccountEntryLine("", getLabelFromFormat(pAccountEntry, pParams), null, pOrderedAccount.getMeaning(), GenerationType.NONE, null, -1, null);
        entryLine.setAccount(pOrderedAccount.getAccount());
        return entryLine;
    }

    /**
     * Splits a line by period, then relabels each piece with that piece's period dates and
     * generation id. Pieces whose index belongs to an article line get article labels. A null
     * result from divideLine is passed on unchanged.
     */
    private List<AccountEntryLine> getDivisionByLines(AccountEntry pAccountEntry, DivisionLineByPeriod pDivisionLine, AccountEntryLine pLine, AEBuilderParams pParams) {
        List<AccountEntryLine> lines = pDivisionLine.divideLine(pLine, pParams.getFlatDocumentIndexes());

        if (lines != null) {
            lines.forEach(l -> {
                boolean parentArticle = l.getIndexInfo() != null && pParams.getTemplate().isChildOfAnArticleLine(l.getIndexInfo().getId());
                l.setLabelLine(getLabelFromFormat(pAccountEntry, pParams, l.getIndexInfo(), parentArticle, l.getStartDateUsedForPeriod(), l.getEndDateUsedForPeriod(), l.getIdGenerationForPeriod(), false));
            });
        }
        return lines;
    }

    /**
     * Adds transcoding-link lines when there is no part or the part enables binding generation.
     * Extractors that already produced lines are skipped, so smart generation and this pass never
     * duplicate an index. Discount rate lines come afterwards, so they are computed over all lines
     * built so far.
     */
    private void addnonGeneratedTranscod(AccountEntry pActualAccounEntry,TemplateAEPart part, AEBuilderParams pParams) {
        if (part==null || part.getApplyIndexBindingGeneration())
        {
            List<SimpleDocIndexExtractor> indexTemplate = pParams.getTemplate().getAllIndexInfosWithAccountLink();

            indexTemplate.forEach(idx ->
            {

                if (!pActualAccounEntry.containLineGeneratedByID(idx.getId())) {
                    generateAccountEntryLineFromIndexTranscodAccountLink(pActualAccounEntry, idx, -1, null, pParams);
                }
            });
        }

        if(part!=null && part.getApplyDiscountRate())
        {
            generateDiscountRateLines(pActualAccounEntry,part,pParams);
        }
    }


    /**
     * Adds discount lines for the entry's personal account rate. Each non-zero line yields a line
     * of rate percent of its amount, in the opposite meaning, and the signed total is tracked as
     * balance. For example, at rate 2, a debit of 100 and a credit of 120 give lines of 2.00 and
     * 2.40 and a balance of -0.40. That balance becomes a 0.40 credit gap line. All new lines are
     * collected and added only after the loop, which keeps them out of the iteration.
     */
    private void generateDiscountRateLines(AccountEntry pAccountEntry,TemplateAEPart part,AEBuilderParams pParams)
    {
        if(pAccountEntry==null)
            return;

        List<AccountEntryLine> lines = pAccountEntry.getLineAccountEntries();
        if(lines==null)
            lines = new ArrayList<>();

        PersonalAccount personalAccount = pAccountEntry.getPersonalAccount();

        // Nothing is generated without a personal account or with a rate of zero or less.
        if((personalAccount==null) || (personalAccount.getDiscountRate() <= 0))
            return;

        double balance =0.0;

        List<AccountEntryLine> discountRateLines = new ArrayList<>();
        double discountRate = personalAccount.getDiscountRate();

        List<OrderedAccount> alreadyUsedAccount = new ArrayList<>();

        for(AccountEntryLine line : lines)
        {
            // Null and near-zero amounts are skipped, so they produce neither a discount line nor
            // a balance change.
            if((line.getAmount()==null) || DataUtil.almostZero(line.getAmount().doubleValue()))
                continue;

            // For example, 100 at rate 2 gives amountRounded(200 / 100), which is 2.00.
            double calculatedAmount = DataUtil.amountRounded((line.getAmount().doubleValue() * discountRate) / 100);

            balance = (line.getMeaning()==Meaning.DEBIT)?balance+calculatedAmount:balance-calculatedAmount;

            AccountEntryLine lineGenerated = new AccountEntryLine("",getLabelFromFormat(pAccountEntry,pParams,null,false,null,null,-1,true), calculatedAmount,line.getMeaning().getOpposite(), GenerationType.DISCOUNT_RATE,null,-1,null);

            if(part!=null && part.getListAccountOrdered()!=null)
            {
                // The discount account is the first one whose source matches the line's account.
                // If none matches, VAT and personal account lines reuse their own account, and
                // other lines stay without an account.
                DiscountRateAccount selectAccount = (DiscountRateAccount)ListOperationUtils.firstOrDefault(part.getListAccountOrdered(),lO->lO instanceof DiscountRateAccount && ((DiscountRateAccount)lO).isSameAccount(line.getAccount()));

                if(selectAccount!=null)
                {
                    lineGenerated.setAccount(selectAccount.getDiscountRateAccount());
                    alreadyUsedAccount.add(selectAccount);

                }
                else if (line.getAccount() instanceof VATAccount || line.getAccount() instanceof PersonalAccount)
                {
                    lineGenerated.setAccount(line.getAccount());
                }
            }

            discountRateLines.add(lineGenerated);
        }

        boolean isAddedBalance = false;
        balance = DataUtil.amountRounded(balance);

        if(!DataUtil.almostZero(balance))
        {
            AccountEntryLine lineGenerated;
            lineGenerated = new AccountEntryLine("",getLabelFromFormat(pAccountEntry,pParams,null,false,null,null,-1,true), Math.abs(balance),(balance<0.0)?Meaning.CREDIT:Meaning.DEBIT, GenerationType.DISCOUNT_RATE_GAP,null,-1,null);

            if(part!=null && part.getListAccountOrdered()!=null)
            {
                // The gap line goes to the discount account whose source is the balancing marker;
                // without one it has no account.
                DiscountRateAccount selectAccount = (DiscountRateAccount)ListOperationUtils.firstOrDefault(part.getListAccountOrdered(),lO->lO instanceof DiscountRateAccount && "BALANCED_SOURCE_ACCOUNT".equals(((DiscountRateAccount)lO).getSourceAccount()));
                if(selectAccount!=null)
                {
                        lineGenerated.setAccount(selectAccount.getDiscountRateAccount());
                        alreadyUsedAccount.add(selectAccount);
                }
            }

            discountRateLines.add(lineGenerated);
            isAddedBalance = true;
        }

        // Copied into an effectively final variable because the lambda below cannot read a
        // reassigned local.
        boolean balanceFinal = isAddedBalance;
        if(part!=null && part.getListAccountOrdered()!=null)
        {
            // Each discount account not used above still gets an empty debit line, so every
            // configured discount account appears in the entry.
            part.getListAccountOrdered().stream().filter(lO-> lO instanceof DiscountRateAccount && !alreadyUsedAccount.contains(lO)).forEach((aO)->{
                AccountEntryLine aEL = new AccountEntryLine("",getLabelFromFormat(pAccountEntry,pParams,null,false,null,null,-1,true),null, Meaning.DEBIT, GenerationType.DISCOUNT_RATE,null,-1,null);
                aEL.setAccount(((DiscountRateAccount)aO).getDiscountRateAccount());
                if(balanceFinal)
                {
                    // When a gap line exists it stays last, and the empty lines are inserted just
                    // before it.
                    discountRateLines.add(discountRateLines.size()-1,aEL);
                }
                else
                {
                    discountRateLines.add(aEL);
                }
            });
        }

        discountRateLines.forEach(pAccountEntry::addLine);
    }

    /**
     * Label with no index context, used for lines that are built before an amount index is
     * attached.
     */
    private String getLabelFromFormat(AccountEntry pAccountEntry, AEBuilderParams pParams) {
        return getLabelFromFormat(pAccountEntry, pParams, null, false);
    }

    private String getLabelFromFormat(AccountEntry pAccountEntry, AEBuilderParams pParams, AIndexInfo currentIndex, boolean includeArticle) {
        return getLabelFromFormat(pAccountEntry, pParams, currentIndex, includeArticle, null, null, -1, false);
    }

    /**
     * Reads the ledger from the entry, which may still be null; in that case the final overload
     * returns an empty label.
     */
    private String getLabelFromFormat(AccountEntry pAccountEntry, AEBuilderParams pParams, AIndexInfo currentIndex, boolean includeArticle, Date dateStartPeriodDivision, Date dateEndPeriodDivision, int idGenerationDivision, boolean isDiscountRateGeneration) {

        Ledger ledger = (pAccountEntry != null) ? pAccountEntry.getLedger() : null;
        return getLabelFromFormat(pParams,ledger, currentIndex, includeArticle, dateStartPeriodDivision, dateEndPeriodDivision, idGenerationDivision, isDiscountRateGeneration);
    }

    /**
     * Returns an empty string unless the general configuration has a non-empty label format for
     * the ledger's type. Otherwise it fills script parameters from the context and generates the
     * label through the script service, then cuts it to the configured maximum. For example, with
     * a maximum of 30, a 42-character label keeps its first 30 characters. Callers pass a ledger
     * directly or through an entry.
     */
    public String getLabelFromFormat(AEBuilderParams pParams,Ledger pLedger, AIndexInfo currentIndex, boolean includeArticle, Date dateStartPeriodDivision, Date dateEndPeriodDivision, int idGenerationDivision, boolean isDiscountRateGeneration) {
        String finalString = "";

        String ledgerType = (pLedger!=null)?pLedger.getLedgerType():null;

        if (pParams.getGeneralAccountingConfiguration() != null &&
                pParams.getGeneralAccountingConfiguration().getFormatLabelEntry() != null &&
                ledgerType != null &&
                pParams.getGeneralAccountingConfiguration().getFormatLabelEntry().containsKey(ledgerType)) {
            LabelLine formatLabel = pParams.getGeneralAccountingConfiguration().getFormatLabelEntry().get(ledgerType);

            if (formatLabel != null && formatLabel.getLabel() != null && !formatLabel.getLabel().isEmpty()) {
                ScriptLabelParameters labelParameters = new ScriptLabelParameters();

                labelParameters.setThirdPart(pParams.getThirdPart());
                labelParameters.setBuyer(pParams.getBuyer());
                // Reads the document bean and indexes without null checks, so a format configured
                // for the ledger type requires both to be present in params.
                labelParameters.setIndexInfos(pParams.getFlatDocumentIndexes().getIndexInfos());
                labelParameters.setIdInvoice(pParams.getDocumentBean().getDocumentNumber());
                labelParameters.setUser(pParams.getUser());
                labelParameters.setDocumentState(pParams.getDocumentBean().getState());
                labelParameters.setArticle(includeArticle);
                labelParameters.setCurrentIndex(currentIndex);
                labelParameters.setDateStartPeriodDivision(dateStartPeriodDivision);
                labelParameters.setDateEndPeriodDivision(dateEndPeriodDivision);
                labelParameters.setIdGenerationDivision(idGenerationDivision);
                // Callers pass -1 when no division applies; only positive generation ids, as set
                // on period-divided lines, mark the label as a repartition.
                labelParameters.setRepartition(idGenerationDivision > 0);
                labelParameters.setDiscountRateGeneration(isDiscountRateGeneration);
                labelParameters.setBeanID(pParams.getDocumentBean().getId());
                labelParameters.setIdDMS(pParams.getDocumentBean().getDocumentOutputs().getIDDMS());
                labelParameters.setTemplate(pParams.getTemplate());
                labelParameters.setDocumentType(pParams.getDocumentType());

                finalString = formatLabel.generateLabel(labelParameters, scriptService);

                int maxLenght = pParams.getGeneralAccountingConfiguration().getMaxLabelEntryLenght();
                // A null script result is returned as null, because the length check only runs on
                // a non-null string.
                if (finalString != null && finalString.length() > maxLenght) {
                    finalString = finalString.substring(0, maxLenght);
                }
            }
        }
        return finalString;
    }

}
