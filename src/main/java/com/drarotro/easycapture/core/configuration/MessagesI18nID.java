/*
 * Gathers, as String constants, the message keys that MessagesI18n.getMessage looks up in the Play
 * message bundle for the configured language, so callers name a key by constant rather than by
 * literal. MessagesI18n implements this interface and so sees every constant unqualified; other
 * classes can reach them as MessagesI18nID.NAME. No constant holds display text itself: each value
 * is a dotted key that has to match an entry in the messages file exactly, and the wording comes
 * from that entry.
 */
package com.drarotro.easycapture.core.configuration;

/**
 * Fields of an interface are implicitly public, static and final, so the modifiers written on each
 * line change nothing. Being compile-time constants, their values are copied into each class that
 * reads them, so editing a value means recompiling those classes too.
 */
public interface MessagesI18nID {
    /**
     * These two values carry no dotted namespace, so a lookup uses the bare words validated and
     * rejected as its keys.
     */
    public static final String VALIDATED = "validated";
    public static final String REJECTED = "rejected";

    //THIRDPART TYPE
    public static final String THIRPART_TYPE_INVOICE = "app.thirdpart.type.invoice";
    /**
     * Third-party types differ only in the last key segment, app.thirdpart.type.invoice against
     * app.thirdpart.type.salesinvoice; two constants sharing one value would resolve to the same
     * text.
     */
    public static final String THIRPART_TYPE_SALESINVOICE = "app.thirdpart.type.salesinvoice";

    //LEDGER TYPE
    public static final String LEDGER_TYPE_PURCHASE_NAME = "app.ledger.type.purchase";
    /**
     * Ledger-type keys follow the same app.<entity>.type.<kind> pattern as the third-party keys,
     * with purchase and sales as the kinds.
     */
    public static final String LEDGER_TYPE_SALES_NAME = "app.ledger.type.sales";

    // DOCUMENT TYPE
    public static final String DOC_TYPE_INVOICE = "app.document.type.invoice"; // FACTURE
    /**
     * Document types repeat the invoice and salesinvoice split under app.document.type, so a
     * document type and a third-party type of the same kind still have separate keys.
     */
    public static final String DOC_TYPE_SALESINVOICE = "app.document.type.salesinvoice"; // FACTURE DE VENTE

    /**
     * This key sits under accounting.configuration, like BEGINNING_FORMAT_LABEL, rather than under
     * app., so changing either prefix means renaming the matching messages entries as well.
     */
    public static final String DEFAULT_TYPEDOC_VALUE = "accounting.configuration.mapping.typedoc.value";

    // LOGS
    public static final String BEGINNING_FORMAT_LABEL = "accounting.configuration.beginning.format.label";
    /**
     * Not every constant in this block is a log text: this one and the two folder keys below carry
     * no log. prefix.
     */
    public static final String MAPPING_BUYER_NAME = "mapping.buyer.name";
    public static final String ERROR_FOLDER = "folder.error";
    public static final String PROCESS_FOLDER = "folder.process";
    public static final String LOG_DOCUMENT_END_INTERPRET = "log.message.document.end.interpret";
    public static final String LOG_DOCUMENT_REINTERPRET = "log.message.document.reinterprete";
    public static final String LOG_DOCUMENT_ABSORPTION_DMS = "log.message.document.absorption.dms";
    /**
     * The type keys use camelCase segments such as documentType, ledgerType and thirdPartType, and
     * keys are matched as exact strings, so the messages file must use the same casing.
     */
    public static final String LOG_DOCUMENT_TYPE_DELETE = "log.message.documentType.delete";
    public static final String LOG_DOCUMENT_TYPE_CREATION = "log.message.documentType.creation";
    public static final String LOG_DOCUMENT_TYPE_UPDATE = "log.message.documentType.update";
    public static final String LOG_LEDGER_TYPE_DELETE = "log.message.ledgerType.delete";
    public static final String LOG_LEDGER_TYPE_CREATION = "log.message.ledgerType.creation";
    public static final String LOG_LEDGER_TYPE_UPDATE = "log.message.ledgerType.update";
    public static final String LOG_THIRDPART_TYPE_UPDATE = "log.message.thirdPartType.update";
    public static final String LOG_THIRDPART_TYPE_CREATION = "log.message.thirdPartType.creation";
    public static final String LOG_THIRDPART_TYPE_DELETE = "log.message.thirdPartType.delete";
    /**
     * Send keys combine a mode and a target, automatically or manually followed by dms, folder or
     * script; for example LOG_DOCUMENT_SEND_MANUALLY_FOLDER holds
     * log.message.document.send.manually.folder.
     */
    public static final String LOG_DOCUMENT_SEND_AUTOMATICALLY_DMS = "log.message.document.send.automatically.dms";
    public static final String LOG_DOCUMENT_SEND_AUTOMATICALLY_FOLDER = "log.message.document.send.automatically.folder";
    public static final String LOG_DOCUMENT_SEND_MANUALLY_DMS = "log.message.document.send.manually.dms";
    public static final String LOG_DOCUMENT_SEND_MANUALLY_FOLDER = "log.message.document.send.manually.folder";
    public static final String LOG_DOCUMENT_SEND_MANUALLY_SCRIPT = "log.message.document.send.manually.script";
    public static final String LOG_DOCUMENT_SEND_UNKNOW_MANUALLY_DMS = "log.message.document.send.unknown.manually.dms";
    /**
     * Failure keys append .failed to the matching manual send key:
     * log.message.document.send.manually.dms plus .failed gives this value, and the folder and
     * script variants follow the same rule.
     */
    public static final String LOG_DOCUMENT_SEND_FAILED_DMS = "log.message.document.send.manually.dms.failed";
    public static final String LOG_DOCUMENT_SEND_FAILED_FOLDER = "log.message.document.send.manually.folder.failed";
    public static final String LOG_DOCUMENT_SEND_FAILED_SCRIPT = "log.message.document.send.manually.script.failed";
    public static final String LOG_DOCUMENT_SEND_GROUP_FOLDER = "log.message.document.send.group.folder";
    public static final String LOG_DOCUMENT_SPLIT = "log.message.document.split";
    public static final String LOG_DOCUMENT_CREATE = "log.message.document.create";
    public static final String LOG_DOCUMENT_MERGE = "log.message.document.merge";
    /**
     * The one-click key is this key with .oneclic appended; although one is a prefix of the other,
     * each is looked up as its own exact key.
     */
    public static final String LOG_DOCUMENT_VALIDATE ="log.message.document.validate";
    public static final String LOG_DOCUMENT_VALIDATE_ONECLICL ="log.message.document.validate.oneclic";
    public static final String LOG_DOCUMENT_SAVE = "log.message.document.save";
    public static final String LOG_DOCUMENT_DELETE = "log.message.document.delete";
    /**
     * Account-entry and analytical-breakdown validation also extend log.message.document.validate;
     * the underscore in analytical_breakdown is an ordinary character inside the key.
     */
    public static final String LOG_DOCUMENT_VALIDATE_ACCOUNT_ENTRY = "log.message.document.validate.account.entry";
    public static final String LOG_DOCUMENT_VALIDATE_ANALYTICAL_BREAKDOWN = "log.message.document.validate.analytical_breakdown";
    public static final String LOG_THIRD_PART_ADD = "log.message.thirdPart.add";
    public static final String LOG_THIRD_PART_UPDATE = "log.message.thirdPart.update";
    public static final String LOG_THIRD_PART_DELETE = "log.message.thirdPart.delete";
    /**
     * Extends the plain third-party delete key with .finally, giving a separate text from
     * LOG_THIRD_PART_DELETE.
     */
    public static final String LOG_THIRD_PART_DELETE_FINALLY = "log.message.thirdPart.delete.finally";
    /**
     * Reset keys come in pairs for third parties and buyers, told apart by an extra one. segment:
     * log.message.thirdPart.one.index.zone.reset against log.message.thirdPart.index.zone.reset.
     */
    public static final String LOG_THIRD_PART_INDEX_ZONE_RESET = "log.message.thirdPart.index.zone.reset";
    public static final String LOG_THIRD_PART_ONE_INDEX_ZONE_RESET = "log.message.thirdPart.one.index.zone.reset";
    public static final String LOG_BUYER_ADD = "log.message.buyer.add";
    public static final String LOG_BUYER_DELETE = "log.message.buyer.delete";
    public static final String LOG_BUYER_UPDATE = "log.message.buyer.update";
    public static final String LOG_BUYER_EDIT = "log.message.buyer.edit";
    public static final String LOG_BUYER_ADD_TEMPLATE = "log.message.buyer.add.template";
    public static final String LOG_BUYER_ONE_INDEX_ZONE_RESET = "log.message.buyer.one.index.zone.reset";
    public static final String LOG_BUYER_INDEX_ZONE_RESET = "log.message.buyer.index.zone.reset";
    public static final String LOG_GROUP_ADD = "log.message.group.add";
    public static final String LOG_GROUP_UPDATE = "log.message.group.update";
    public static final String LOG_GROUP_DELETE = "log.message.group.delete";
    public static final String LOG_USER_ADD = "log.message.user.add";
    public static final String LOG_USER_UPDATE = "log.message.user.update";
    public static final String LOG_USER_DELETE = "log.message.user.delete";
    public static final String LOG_ADD_GROUP_TO_USER = "log.message.add.group.to.user";
    public static final String LOG_REMOVE_GROUP_FROM_USER = "log.message.remove.user.from.group";
    /**
     * Activation and deactivation of each setting get separate keys, so each state change is
     * logged with its own text.
     */
    public static final String LOG_AUTHENTICATION_ACTIVATED = "log.message.authentication.activated";
    public static final String LOG_AUTHENTICATION_DEACTIVATED = "log.message.authentication.deactivated";
    public static final String LOG_KEEP_CONNEXION_ACTIVATED = "log.message.keepConnexion.activated";
    public static final String LOG_KEEP_CONNEXION_DEACTIVATED = "log.message.keepConnexion.deactivated";
    public static final String LOG_INDEX_CUSTOM = "log.message.index.custom";
    public static final String LOG_ADD_LICENCE = "log.message.licence.add";
    public static final String LOG_CHANGE_STANDARD_INPUT = "log.message.change.standard.input";
    public static final String LOG_TEMPLATE_FIELD_UPDATE_BUYER = "log.message.template.field.update.buyer";
    public static final String LOG_TEMPLATE_UPDATE = "log.message.template.update";
    public static final String LOG_TEMPLATE_CREATE = "log.message.template.create";
    public static final String LOG_THIRDPART_TEMPLATE_UPDATE_INDEX = "log.message.thirdpart.template.update.index";

    // ACCOUNTING
    public static final String LOG_UPDATE_IMPORT_ACCOUNTS = "log.message.update.import.accounts";
    /**
     * Most accounting keys sit under log.message.accounting., but the account keys here and the
     * import and export account keys use log.message.update., log.message.add. or
     * log.message.delete. directly, so the prefix alone does not mark an accounting message.
     */
    public static final String LOG_UPDATE_ACCOUNT = "log.message.update.account";
    public static final String LOG_ADD_ACCOUNT = "log.message.add.account";
    public static final String LOG_DELETE_ACCOUNTS = "log.message.delete.accounts";
    /**
     * Singular and plural delete keys differ only by a trailing s: log.message.delete.account
     * against log.message.delete.accounts.
     */
    public static final String LOG_DELETE_ACCOUNT = "log.message.delete.account";
    public static final String LOG_ACCOUNTING_CONFIGURATION_CHANGE = "log.message.accounting.change.configuration";
    public static final String LOG_ACCOUNTING_EXPORT_BUNDLE = "log.message.accounting.export.bundle";
    public static final String LOG_ACCOUNTING_CREATE_BUNDLE = "log.message.accounting.create.bundle";
    public static final String LOG_UPDATE_BUNDLE = "log.message.accounting.update.bundle";
    public static final String LOG_DELETE_BUNDLE = "log.message.accounting.delete.bundle";
    /**
     * Here failed comes before bundle, unlike the document send keys, which end in .failed.
     */
    public static final String LOG_FAILED_EXPORT_BUNDLE = "log.message.accounting.export.failed.bundle";
    public static final String LOG_ACCOUNTING_UPDATE_ACCOUNTENTRY = "log.message.accounting.update.accountentry";
    public static final String LOG_ACCOUNTING_EXPORT_ACCOUNTENTRY = "log.message.accounting.export.accountentry";
    public static final String LOG_ACCOUNTING_ADD_ACCOUNTENTRY = "log.message.accounting.add.accountentry";
    public static final String LOG_DELETE_ACCOUNT_ENTRY = "log.message.accounting.delete.accountentry";
    public static final String LOG_UPDATE_EXPORT_ACCOUNTS = "log.message.update.export.accounts";
    public static final String LOG_DELETE_EXPORT_TEMPLATE = "log.message.accounting.delete.export.template";
    public static final String LOG_DELETE_IMPORT_TEMPLATE = "log.message.accounting.delete.import.template";

    //OUTPUTCONNECTOR
    public static final String LOG_OUTPUT_UPDATE_CONNECTOR = "log.message.output.connector.update";
    /**
     * Both connector keys share log.message.output.connector.; the ADD constant maps to the word
     * create.
     */
    public static final String LOG_OUTPUT_ADD_CONNECTOR = "log.message.output.connector.create";

    // INDEX FIELDNAME
    public static final String INDEX_TEMPLATE_TYPE_VALUE_INVOICE = "index.template.type.value.invoice";
    /**
     * The type-value keys sit under index.template.type.value, while the field-name keys below sit
     * under index.template.name.
     */
    public static final String INDEX_TEMPLATE_TYPE_VALUE_CREDITNOTE = "index.template.type.value.creditnote";
    public static final String INDEX_TEMPLATE_NAME_EX_VAT = "index.template.name.ex_vat";
    public static final String INDEX_TEMPLATE_NAME_VAT_RATE = "index.template.name.vat_rate";
    public static final String INDEX_TEMPLATE_NAME_VAT_AMOUNT = "index.template.name.vat_amount";
    public static final String INDEX_TEMPLATE_NAME_SERVICE = "index.template.name.service_index";
    /**
     * Multi-word field names use underscores in the last segment, as in due_date and
     * invoice_number, but the sub-amount key splits into sub.amount, and the service key ends in
     * service_index.
     */
    public static final String INDEX_TEMPLATE_NAME_AMOUNT_INCLUDING_VAT = "index.template.name.amount_including_vat";
    public static final String INDEX_TEMPLATE_NAME_DATE = "index.template.name.date";
    public static final String INDEX_TEMPLATE_NAME_INVOICE_NUMBER = "index.template.name.invoice_number";
    public static final String INDEX_TEMPLATE_NAME_CURRENCY = "index.template.name.currency";
    public static final String INDEX_TEMPLATE_NAME_TYPEDOC = "index.template.name.typedoc";
    public static final String INDEX_TEMPLATE_NAME_DUE_DATE = "index.template.name.due_date";
    public static final String INDEX_TEMPLATE_NAME_NUM_ENGAGEMENT = "index.template.name.num_engagement";
    public static final String INDEX_TEMPLATE_NAME_BUDGET = "index.template.name.budget";
    public static final String INDEX_TEMPLATE_NAME_PROCEDURE = "index.template.name.procedure";
    public static final String INDEX_TEMPLATE_NAME_SUB_AMOUNT = "index.template.name.sub.amount";
    /**
     * The third-party field keys use the segment tiers, while the constant names say TIER; lookups
     * go by the key string.
     */
    public static final String INDEX_TEMPLATE_TIER_KEYWORD = "index.template.tiers.keyword";
    public static final String INDEX_TEMPLATE_TIER_PHONE = "index.template.tiers.phone";
    public static final String INDEX_TEMPLATE_TIER_FAX = "index.template.tiers.fax";
    public static final String INDEX_TEMPLATE_TIER_VAT_NUMBER = "index.template.tiers.vat_number";
    public static final String INDEX_TEMPLATE_TIER_MAIL = "index.template.tiers.mail";
    public static final String INDEX_TEMPLATE_TIER_SIRET = "index.template.tiers.siret";

    /**
     * The buyer has a single template key here, under index.template.buyer rather than the tiers
     * group.
     */
    public static final String INDEX_TEMPLATE_BUYER_NAME = "index.template.buyer.name";

    // TEMPLATE NAME
    public static final String TITLE_TEMPLATE_INVOICE = "template.title.invoice";
    /**
     * Template titles write sales_invoice with an underscore, whereas the document and third-party
     * type keys write salesinvoice as one word; each key must be spelled exactly as its constant
     * holds it.
     */
    public static final String TITLE_TEMPLATE_SALES_INVOICE = "template.title.sales_invoice";

    //ACCOUNT
    public static final String NEW_TEMPLATE_ACCOUNT_NAME = "template.account.name.default";

    /**
     * The DMS folder keys sit apart from the main log block but keep its log.message. prefix.
     */
    public static final String LOG_DMS_FOLDER_CREATED = "log.message.dms.folder.created";
    public static final String LOG_DMS_FOLDER_RENAMED = "log.message.dms.folder.renamed";

    // DEFINE AUTOMATIC RULES
    public static final String INDEX_RULE_SUBAMOUNT_ALIGNMENT = "index.rule.subamount.alignment";
    /**
     * Rule keys live under index.rule.; most separate words with dots, but the
     * not-equal-to-VAT-amount rule packs them into one segment, notequaltovatamount.
     */
    public static final String INDEX_RULE_PAGE_CONSTRAINT = "index.rule.page.constraint";
    public static final String INDEX_RULE_ZONE_DIFFERENT = "index.rule.zone.different";
    public static final String INDEX_RULE_ZONE_DIFFERENT_DATE = "index.rule.zone.different.date";
    public static final String INDEX_RULE_NOT_EQUAL_TO_VAT_AMOUNT = "index.rule.notequaltovatamount";
    public static final String INDEX_RULE_DEFAULT_DUE_DATE = "index.rule.default.due.date";
    public static final String INDEX_RULE_GREATER_THAN_DATE = "index.rule.greater.than.date";
    public static final String INDEX_RULE_GREATER_THAN_TODAY = "index.rule.greater.than.today";
    public static final String INDEX_RULE_EXVAT_NOT_ZERO = "index.rule.exvat.not.zero";
    /**
     * The ex-VAT amount has two calcul keys, calcul.exvat.amount and
     * calcul.exvat.from.includingvat, each a separate entry with its own text.
     */
    public static final String INDEX_RULE_CALCUL_EXVAT_AMOUNT = "index.rule.calcul.exvat.amount";
    public static final String INDEX_RULE_CALCUL_EXVAT_FROM_INCLUDING_VAT = "index.rule.calcul.exvat.from.includingvat";
    public static final String INDEX_RULE_CALCUL_VATRATE = "index.rule.calcul.vatrate";
    public static final String INDEX_RULE_CALCUL_VATAMOUNT = "index.rule.calcul.vatamount";
    public static final String INDEX_RULE_CALCUL_INCLUDING_VAT = "index.rule.calcul.includingvat";

    //Columns to display
    public static final String COLUMNTODISPLAY_COLUMN_INDEX_ACCOUNT_NUMBER_NAME = "log.message.ColumnsToDisplay.COLUMN_INDEX_ACCOUNT_NUMBER.label";
    /**
     * Column label keys keep an upper-case COLUMN_INDEX_ segment inside a mixed-case key under
     * log.message.ColumnsToDisplay., so the messages entry must repeat that casing exactly.
     */
    public static final String COLUMNTODISPLAY_COLUMN_INDEX_LABEL_NAME = "log.message.ColumnsToDisplay.COLUMN_INDEX_LABEL.label";
    public static final String COLUMNTODISPLAY_COLUMN_INDEX_MEANING_DEBIT_NAME = "log.message.ColumnsToDisplay.COLUMN_INDEX_MEANING_DEBIT.label";
    public static final String COLUMNTODISPLAY_COLUMN_INDEX_MEANING_CREDIT_NAME = "log.message.ColumnsToDisplay.COLUMN_INDEX_MEANING_CREDIT.label";
    public static final String COLUMNTODISPLAY_COLUMN_INDEX_ENTRY_DATE = "log.message.ColumnsToDisplay.COLUMN_INDEX_ENTRY_DATE.label";

    /**
     * These template update keys use log.update. without the message segment that most log keys
     * carry.
     */
    public static final String LOG_UPDATE_TEMPLATE_GENERAL = "log.update.template.general";
    /**
     * General and index updates of a template each get a key under log.update.template, distinct
     * from LOG_TEMPLATE_UPDATE's log.message.template.update.
     */
    public static final String LOG_UPDATE_TEMPLATE_INDEX = "log.update.template.index";

    //JOB
    public static final String LOG_TASK_EXECUTE = "log.task.execute";

}
