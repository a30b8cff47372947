/*
 * Reads, builds defaults for, and saves the general accounting configuration. getDefaultConfig
 * builds one in memory from the branding, the ledger types and the document types, without saving
 * it. getConfig loads the stored one, fills missing column layouts with a five-column default, and
 * saves only if it changed something. getConfigOrDefault chooses between the two.
 */
package com.drarotro.easycapture.core.services.accounting;

import com.google.inject.Inject;
import com.drarotro.common.utils.IOBConfiguration;
import com.drarotro.easycapture.core.accounting.configuration.AccountingTypeConfig;
import com.drarotro.easycapture.core.accounting.configuration.AnalyticalBreakDownValidation;
import com.drarotro.easycapture.core.accounting.configuration.GeneralAccountingConfiguration;
import com.drarotro.easycapture.core.accounting.configuration.LabelLine;
import com.drarotro.easycapture.core.accounting.display.ColumnProperties;
import com.drarotro.easycapture.core.accounting.display.ColumnToDisplay;
import com.drarotro.easycapture.core.accounting.display.ColumnsToDisplay;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;
import com.drarotro.easycapture.core.configuration.MessagesI18n;
import com.drarotro.easycapture.core.dao.accounting.GeneralAccountingConfigurationDAO;
import com.drarotro.easycapture.core.dao.accounting.LedgerTypeDAO;
import com.drarotro.easycapture.core.dao.bean.DocumentTypeDAO;
import com.drarotro.easycapture.core.services.General.AppService;
import com.drarotro.easycapture.core.template.DocumentType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AccountingConfigurationService {

    private final MessagesI18n messagesI18n;
    private final GeneralAccountingConfigurationDAO generalAccountingConfigurationDAO;
    /**
     * Read for the "app.application.branding" key, which selects the Sage sizes and label pattern.
     */
    private final IOBConfiguration configuration;
    private final LedgerTypeDAO ledgerTypeDAO;
    private final DocumentTypeDAO documentTypeDAO;

    @Inject
    public AccountingConfigurationService(MessagesI18n messagesI18n,
                                          IOBConfiguration configuration,
                                          GeneralAccountingConfigurationDAO generalAccountingConfigurationDAO,
                                          LedgerTypeDAO ledgerTypeDAO,
                                          DocumentTypeDAO documentTypeDAO
                                          ) {
        this.messagesI18n = messagesI18n;
        this.configuration = configuration;
        this.generalAccountingConfigurationDAO = generalAccountingConfigurationDAO;
        this.ledgerTypeDAO = ledgerTypeDAO;
        this.documentTypeDAO = documentTypeDAO;
    }

    /**
     * Builds an unsaved configuration with one label format per ledger type and one accounting
     * type config per document type. Every type config uses the same switch-entry line, the
     * financial-period binding "DATE_INDEX", and WARNING checking.
     */
    public GeneralAccountingConfiguration getDefaultConfig() {
        List<OBPairValue<String, String>> defaultSwitchEntryLine = new ArrayList<>();
        if (!this.configuration.getString("app.application.branding").equals(AppService.BL_BRANDING)) {
        }
        // The only switch-entry line maps TYPEDOC_INDEX to a localized value.
        defaultSwitchEntryLine.add(new OBPairValue<>("TYPEDOC_INDEX", messagesI18n.getMessage("accounting.configuration.mapping.typedoc.value")));

        // These are the defaults for brandings other than Sage: account numbers of 6, personal
        // account numbers of 10, and labels of at most 30 characters, with negative values and
        // same-account merging both off.
        int personalAccountNumberSize = 10;

        HashMap<String, LabelLine> formatsLabel = new HashMap<>();
        boolean enableNegativeValue = false;
        boolean mergeSameAccount = false;
        String financialPeriodBinding = "DATE_INDEX";
        int accountNumberSize = 6;
        String defaultLabel;
        int maxLabelSize = 30;

        // With Sage branding the sizes become 7, 17 and 35, and the label is the localized prefix
        // followed by the invoice number index and the third-part variable, separated by spaces.
        // Other brandings join the prefix, the current date variable and the invoice id variable
        // with underscores.
        if (configuration.getString("app.application.branding").equals(AppService.SAGE_BRANDING)) {
            accountNumberSize = 7;
            defaultLabel = messagesI18n.getMessage("accounting.configuration.beginning.format.label")
                    + " <INVOICE_NUMBER_INDEX> <THIRDPART_VARIABLE>";
            maxLabelSize = 35;
            personalAccountNumberSize = 17;
        } else {
            defaultLabel = messagesI18n.getMessage("accounting.configuration.beginning.format.label")
                    + "_<CURRENT_DATE_VARIABLE>_<ID_INVOICE_VARIABLE>";
        }
        // Each ledger type gets the same label pattern with the flag false, keyed by ledger id; a
        // repeated id overwrites the earlier entry.
        this.ledgerTypeDAO.getAll().forEach(ledgerType -> {
            LabelLine line = formatsLabel.put(ledgerType.getId(), new LabelLine(defaultLabel, false));
        });

        // Accounting Type Config
        Iterable<DocumentType> docTypes = this.documentTypeDAO.getAll();
        List<AccountingTypeConfig> accountingTypeConfigs = new ArrayList<>();
        // One config per stored document type; with no document types, the list is empty.
        for (DocumentType docType : docTypes) {
            accountingTypeConfigs.add(new AccountingTypeConfig(docType.getId(),
                    financialPeriodBinding, defaultSwitchEntryLine, null, false, null, AccountingTypeConfig.CheckingType.WARNING));
        }

        GeneralAccountingConfiguration conf = new GeneralAccountingConfiguration(null,
                formatsLabel,
                enableNegativeValue,
                maxLabelSize,
                accountNumberSize,
                personalAccountNumberSize,
                AnalyticalBreakDownValidation.getDefault(),
                mergeSameAccount,
                accountingTypeConfigs,
                false);
        return conf;
    }

    /**
     * Default layout of five columns: entry date, account number, label, debit and credit, at
     * positions 0 to 4 in both the bundle management and videocodage views. Entry date is the only
     * column flagged false, and only in videocodage. Each call builds new lists, so type configs
     * filled from it do not share a list.
     */
    private List<ColumnToDisplay> getDefaultColumnsToDisplay() {
        //--------------------Columns To Display ------------------------------------------
        List<ColumnToDisplay> columns = new ArrayList<>();

        ArrayList<ColumnProperties> colDisplayEntryDate = new ArrayList<>();
        colDisplayEntryDate.add(new ColumnProperties(ColumnProperties.DISPLAY_PART.MANAGE_BUNDLE, 0, true));
        colDisplayEntryDate.add(new ColumnProperties(ColumnProperties.DISPLAY_PART.VIDEOCODAGE, 0, false));
        columns.add(new ColumnToDisplay("COLUMN_INDEX_ENTRY_DATE",
                this.messagesI18n.getMessage("log.message.ColumnsToDisplay.COLUMN_INDEX_ENTRY_DATE.label"),
                null, colDisplayEntryDate, true, null));

        ArrayList<ColumnProperties> colDisplayAccountNumber = new ArrayList<>();
        colDisplayAccountNumber.add(new ColumnProperties(ColumnProperties.DISPLAY_PART.MANAGE_BUNDLE, 1, true));
        colDisplayAccountNumber.add(new ColumnProperties(ColumnProperties.DISPLAY_PART.VIDEOCODAGE, 1, true));
        columns.add(new ColumnToDisplay("COLUMN_INDEX_ACCOUNT_NUMBER",
                this.messagesI18n.getMessage("log.message.ColumnsToDisplay.COLUMN_INDEX_ACCOUNT_NUMBER.label"),
                null, colDisplayAccountNumber, true, null));

        ArrayList<ColumnProperties> colDisplayLabel = new ArrayList<>();
        colDisplayLabel.add(new ColumnProperties(ColumnProperties.DISPLAY_PART.MANAGE_BUNDLE, 2, true));
        colDisplayLabel.add(new ColumnProperties(ColumnProperties.DISPLAY_PART.VIDEOCODAGE, 2, true));
        columns.add(new ColumnToDisplay("COLUMN_INDEX_LABEL",
                this.messagesI18n.getMessage("log.message.ColumnsToDisplay.COLUMN_INDEX_LABEL.label"),
                null, colDisplayLabel, true, null));

        ArrayList<ColumnProperties> colDisplayDebit = new ArrayList<>();
        colDisplayDebit.add(new ColumnProperties(ColumnProperties.DISPLAY_PART.MANAGE_BUNDLE, 3, true));
        colDisplayDebit.add(new ColumnProperties(ColumnProperties.DISPLAY_PART.VIDEOCODAGE, 3, true));
        columns.add(new ColumnToDisplay("COLUMN_INDEX_MEANING_DEBIT",
                this.messagesI18n.getMessage("log.message.ColumnsToDisplay.COLUMN_INDEX_MEANING_DEBIT.label"),
                null, colDisplayDebit, true, null));

        ArrayList<ColumnProperties> colDisplayCredit = new ArrayList<>();
        colDisplayCredit.add(new ColumnProperties(ColumnProperties.DISPLAY_PART.MANAGE_BUNDLE, 4, true));
        colDisplayCredit.add(new ColumnProperties(ColumnProperties.DISPLAY_PART.VIDEOCODAGE, 4, true));
        columns.add(new ColumnToDisplay("COLUMN_INDEX_MEANING_CREDIT",
                this.messagesI18n.getMessage("log.message.ColumnsToDisplay.COLUMN_INDEX_MEANING_CREDIT.label"),
                null, colDisplayCredit, true, null));
        return columns;
    }

    /**
     * Returns null when nothing is stored, so callers that need a value should use
     * getConfigOrDefault. Any type config whose columns are null, lack a column list or have an
     * empty one gets the default layout. The whole configuration is then saved once if at least
     * one was filled, so a read can write to the database.
     */
    public GeneralAccountingConfiguration getConfig() {
        GeneralAccountingConfiguration config = this.generalAccountingConfigurationDAO.getOne();

        if (config == null) {
            return null;
        }

        // Fill in default columns for type configs that have none, and persist if anything changed
        boolean SAVE_NEED = false;
        // A null list of type configs is left as is and triggers no save.
        if (config.getAccountingTypeConfigs() != null) {
            for (AccountingTypeConfig c : config.getAccountingTypeConfigs()) {
                if (c.getColumnsToDisplay() == null
                        || c.getColumnsToDisplay().getColumnToDisplays() == null
                        || c.getColumnsToDisplay().getColumnToDisplays().isEmpty()) {
                    c.setColumnsToDisplay(new ColumnsToDisplay(this.getDefaultColumnsToDisplay()));
                    SAVE_NEED = true;
                }
            }
        }

        if (SAVE_NEED) {
            this.save(config);
        }

        return config;
    }

    /**
     * @return the saved configuration, or the default one where none was ever saved
     */
    public GeneralAccountingConfiguration getConfigOrDefault() {
        // getConfig may save when it fills columns, while the default built here is returned
        // unsaved. Each call with nothing stored therefore rebuilds the default from the current
        // ledger and document types.
        GeneralAccountingConfiguration config = getConfig();
        return config != null ? config : getDefaultConfig();
    }

    /**
     * Also used by getConfig to persist the column defaults it fills in.
     */
    public void save(GeneralAccountingConfiguration generalAccountingConfiguration) {
        this.generalAccountingConfigurationDAO.save(generalAccountingConfiguration);
    }

}
